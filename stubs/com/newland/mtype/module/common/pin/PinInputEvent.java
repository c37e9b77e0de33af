/* Stand-in for the Newland ME reader SDK (no reader here): the PIN the cardholder entered. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {
    private final byte[] encrypPin;

    public PinInputEvent(int state, byte[] encrypPin) {
        super(state, null);
        this.encrypPin = encrypPin;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }
}
