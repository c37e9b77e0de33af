/* Stand-in for the Newland ME reader SDK (no reader here): the reader's keys; the cardholder types the PIN of standin.CardSetting. */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;

import java.util.concurrent.TimeUnit;

import standin.CardSetting;

public class KeyBoard {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void readPwd(DispType dispType, String msg, String title, int displayTime, int minLen, int maxLen,
            TimeUnit timeUnit, DeviceEventListener listener) {
        String pin = CardSetting.pin();
        listener.onEvent(pin.isEmpty() ? new KeyBoardReadingEvent<String>(AbstractProcessDeviceEvent.USER_CANCELED, null)
                : new KeyBoardReadingEvent<String>(AbstractProcessDeviceEvent.SUCCESS, pin), null);
    }

    public void cancelLastReading() {
    }
}
