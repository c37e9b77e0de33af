/* Stand-in for the Newland ME reader SDK (no reader here): track padding before encryption. */
package com.newland.mtype.module.common.swiper;

public enum TrackSecurityPaddingType {
    STANDARD_MODEL
}
