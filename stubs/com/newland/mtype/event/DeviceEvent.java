/* Stand-in for the Newland ME reader SDK (no reader here): an event from the reader. */
package com.newland.mtype.event;

public interface DeviceEvent {
}
