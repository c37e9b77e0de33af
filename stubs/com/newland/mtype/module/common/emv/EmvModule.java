/*
 * Stand-in for the Newland ME reader SDK (no reader here): the EMV kernel's parameters and
 * transactions. The stand-in kernel keeps no AIDs or CA keys: the card's icc data stands for them.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinInput;

public class EmvModule {
    private final PinInput pinInput;
    private OnlinePinConfig pinConfig = new OnlinePinConfig();

    public EmvModule(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    public void addAID(AIDConfig aid) {
    }

    public void addCAPublicKey(byte[] rid, CAPublicKey key) {
    }

    public void setOnlinePinConfig(OnlinePinConfig config) {
        pinConfig = config;
    }

    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(listener, pinConfig, pinInput);
    }
}
