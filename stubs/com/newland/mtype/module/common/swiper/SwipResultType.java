/* Stand-in for the Newland ME reader SDK (no reader here): outcome of a track read. */
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
    SUCCESS, READ_TRACK_FAILED
}
