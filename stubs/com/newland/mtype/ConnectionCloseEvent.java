/* Stand-in for the Newland ME reader SDK (no reader here): the link to the reader closed. */
package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
    public ConnectionCloseEvent(int state, Throwable exception) {
        super(state, exception);
    }
}
