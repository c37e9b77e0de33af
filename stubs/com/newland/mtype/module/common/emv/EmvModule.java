/* Stand-in for the Newland ME reader SDK (no reader here): the EMV kernel's parameters and transactions. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinInput;

import java.util.ArrayList;
import java.util.List;

public class EmvModule {
    private final PinInput pinInput;
    private final List<AIDConfig> aids = new ArrayList<AIDConfig>();
    private final List<CAPublicKey> caKeys = new ArrayList<CAPublicKey>();
    private OnlinePinConfig pinConfig = new OnlinePinConfig();

    public EmvModule(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    public void addAID(AIDConfig aid) {
        aids.add(aid);
    }

    public void addCAPublicKey(byte[] rid, CAPublicKey key) {
        caKeys.add(key);
    }

    public void setOnlinePinConfig(OnlinePinConfig config) {
        pinConfig = config;
    }

    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(listener, pinConfig, pinInput);
    }
}
