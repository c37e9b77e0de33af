/* Stand-in for the Newland ME reader SDK (no reader here): how the EMV kernel asks for the online PIN. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

public class OnlinePinConfig {
    WorkingKey workingKey;
    PinManageType pinManageType;
    int inputMaxLen;
    boolean enterEnabled;
    int timeout;
    String displayContent;

    public void setWorkingKey(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }

    public void setPinManageType(PinManageType pinManageType) {
        this.pinManageType = pinManageType;
    }

    public void setInputMaxLen(int inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public void setEnterEnabled(boolean enterEnabled) {
        this.enterEnabled = enterEnabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }
}
