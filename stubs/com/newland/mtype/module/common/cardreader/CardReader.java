/*
 * Stand-in for the Newland ME reader SDK (no reader here): waits for the card in
 * standin.CardSetting. A chip card goes to the chip slot when it is offered, else it is swiped;
 * with no card the wait ends in a timeout.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.CardSetting;

public class CardReader {

    public void openCardReader(String msg, ModuleType[] types, long timeout, TimeUnit timeUnit,
            DeviceEventListener<OpenCardReaderEvent> listener) {
        OpenCardReaderEvent event;
        if (CardSetting.pan().isEmpty()) {
            event = new OpenCardReaderEvent(AbstractProcessDeviceEvent.FAILED,
                    new DeviceRTException(1003, "no card within " + timeUnit.toSeconds(timeout) + "s"), null);
        } else {
            boolean chip = CardSetting.isChip() && Arrays.asList(types).contains(ModuleType.COMMON_ICCARD);
            event = new OpenCardReaderEvent(AbstractProcessDeviceEvent.SUCCESS, null,
                    new ModuleType[] {chip ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER});
        }
        listener.onEvent(event, null);
    }

    public void closeCardReader() {
    }

    public void cancelCardRead() {
    }
}
