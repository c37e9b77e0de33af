/*
 * Drives DeviceEventRelay through the SDK listener methods it implements. An anonymous
 * ReaderCallback appends every translated callback argument to one list, in order of arrival. The
 * list is cleared between groups of calls, so each assertion sees only its own group. The static
 * ReaderCallback.audioRunning and progress fields are set by the test before the relay reads or
 * updates them.
 */
package com.bbpos.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bbpos.bbdevice.BBDeviceController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class DeviceEventRelayTest {

    @Test
    public void sdkEventsReachTheCallbackTranslated() {
        final List<Object> calls = new ArrayList<Object>();
        // Each override records its arguments, so the list shows which callbacks fired, in which
        // order and with what values.
        DeviceEventRelay relay = new DeviceEventRelay(new ReaderCallback() {
            @Override
            void checkCardResult(ReaderEvents.CardCheckResult result, Hashtable<String, String> cardData) {
                calls.add(result);
                calls.add(cardData);
            }

            @Override
            void transactionResult(ReaderEvents.TransactionOutcome outcome, Hashtable<String, String> data) {
                calls.add(outcome);
            }

            @Override
            void readerError(ReaderEvents.ReaderError error) {
                calls.add(error);
                // Recording audioRunning at callback time shows whether the relay changed it
                // before calling back.
                calls.add(audioRunning);
            }

            @Override
            void displayMessage(ReaderEvents.DisplayMessage message) {
                calls.add(message);
            }

            @Override
            void autoConfigProgress(double percentage) {
                calls.add(percentage);
            }
        });
        Hashtable<String, String> cardData = new Hashtable<String, String>();
        cardData.put("maskedPAN", "622202******1234");

        // NO_CARD is translated to NONE. The same Hashtable instance is passed along, not a copy
        // of it.
        relay.onReturnCheckCardResult(BBDeviceController.CheckCardResult.NO_CARD, cardData);
        relay.onReturnCheckCardResult(BBDeviceController.CheckCardResult.MCR, cardData);
        assertEquals(ReaderEvents.CardCheckResult.NONE, calls.get(0));
        assertSame(cardData, calls.get(1));
        assertEquals(ReaderEvents.CardCheckResult.MCR, calls.get(2));
        calls.clear();

        // NOT_ACCEPTED is reported as DECLINED, and SELECT_APP_FAIL produces no callback at all,
        // which leaves exactly two entries.
        relay.onReturnTransactionResult(BBDeviceController.TransactionResult.APPROVED);
        relay.onReturnTransactionResult(BBDeviceController.TransactionResult.NOT_ACCEPTED);
        relay.onReturnTransactionResult(BBDeviceController.TransactionResult.SELECT_APP_FAIL);
        assertEquals(List.of(ReaderEvents.TransactionOutcome.APPROVED, ReaderEvents.TransactionOutcome.DECLINED), calls);
        calls.clear();

        // WAITING_FOR_DEVICE becomes DEVICE_BUSY with audioRunning still true. FAIL_TO_START_AUDIO
        // is passed through only after audioRunning has been set to false.
        ReaderCallback.audioRunning = true;
        relay.onError(BBDeviceController.Error.WAITING_FOR_DEVICE);
        relay.onError(BBDeviceController.Error.FAIL_TO_START_AUDIO);
        assertEquals(List.of(ReaderEvents.ReaderError.DEVICE_BUSY, true,
                ReaderEvents.ReaderError.FAIL_TO_START_AUDIO, false), calls);
        calls.clear();

        // The display request keeps its name in the app's own enum.
        relay.onRequestDisplayText(BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD);
        assertEquals(List.of(ReaderEvents.DisplayMessage.INSERT_OR_SWIPE_CARD), calls);
        calls.clear();

        // a report that falls behind the last one advances the shown progress by one instead
        ReaderCallback.progress = 0;
        relay.onAutoConfigProgressUpdate(40);
        relay.onAutoConfigProgressUpdate(60);
        relay.onAutoConfigProgressUpdate(30);
        // Reports of 40 and 60 pass through as doubles. The 30 falls below the last shown value of
        // 60, so 61 is shown instead.
        assertEquals(List.of(40.0, 60.0, 61.0), calls);
    }
}
