/* Stand-in for the Newland ME reader SDK (no reader here): which card slot saw a card. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
    private final ModuleType[] openedCardReaders;

    public OpenCardReaderEvent(int state, Throwable exception, ModuleType[] openedCardReaders) {
        super(state, exception);
        this.openedCardReaders = openedCardReaders;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }
}
