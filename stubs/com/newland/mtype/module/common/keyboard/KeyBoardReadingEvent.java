/* Stand-in for the Newland ME reader SDK (no reader here): what was typed on the reader's keys. */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class KeyBoardReadingEvent<T> extends AbstractProcessDeviceEvent {
    private final T rslt;

    public KeyBoardReadingEvent(int state, T rslt) {
        super(state, null);
        this.rslt = rslt;
    }

    public T getRslt() {
        return rslt;
    }
}
