/*
 * Stand-in for the BBPOS audio-jack EMV swipe reader SDK's controller: a plain reader with the
 * card chosen in standin.CardSetting in front of it. It answers the code's listener on the main
 * thread, as the reader does; it encrypts nothing. Called members only.
 * Batch data (onReturnBatchData) is the card's chip TLV plus these stand-in tags, which decodeTlv
 * names: C0 batchKsn, C2 encBatchMessage (the chip TLV), C4 maskedPAN (ASCII), C7 encTrack2Eq,
 * C8 encTrack2EqRandomNumber.
 */
package com.bbpos.emvswipe;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import standin.CardSetting;
import standin.ReaderOutput;

public class EmvSwipeController {

    public enum CheckCardMode { SWIPE_OR_INSERT }

    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2, USE_ICC_CARD }

    public enum EmvOption { START }

    public enum TransactionType { GOODS }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR,
        CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED
    }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR
    }

    public enum NfcDataExchangeStatus { }

    public enum DisplayText { }

    public enum TerminalSettingStatus { }

    public enum AutoConfigError { }

    public enum BatteryStatus { }

    public enum StartEmvResult { }

    public interface EmvSwipeControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnPowerOnIccResult(boolean b, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean b);
        void onReturnApduResult(boolean b, String apdu, int apduLength);
        void onReturnPowerOnNfcResult(boolean b, String ksn, int i);
        void onReturnPowerOffNfcResult(boolean b);
        void onReturnNfcDataResult(NfcDataExchangeStatus status, String s, int i);
        void onReturnViposExchangeApduResult(String s);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);
        void onRequestSelectApplication(ArrayList<String> apps);
        void onRequestSetAmount();
        void onRequestPinEntry();
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestReferProcess(String msgCenter);
        void onRequestCheckServerConnectivity();
        void onRequestAdviceProcess(String tlv);
        void onRequestFinalConfirm();
        void onReturnKsn(Hashtable<String, String> info);
        void onReturnReversalData(String tlv);
        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);
        void onRequestVerifyID(String reason);
        void onRequestDisplayText(DisplayText displayText);
        void onReturnEmvReport(String emvReport);
        void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);
        void onReturnTransactionResult(TransactionResult result);
        void onReturnTransactionLog(String tlv);
        void onReturnEmvLoadLog(String[] tlv);
        void onReturnEmvTransactionLog(String[] tlv);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEmvReportList(Hashtable<String, String> list);
        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
        void onReturnEmvCardBalance(boolean isSuccess, String balance);
        void onBatchDataDetected();
        void onReversalDataDetected();
        void onOnlineProcessDataDetected();
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnEncryptDataResult(String ksn, String encData);
        void onReturnBatchData(String tlv);
        void onReturnDeviceInfo(Hashtable<String, String> info);
        void onReturnCAPKLocation(String info);
        void onReturnCAPKList(List<CAPK> list);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnEncryptPinResult(Hashtable<String, String> data);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String tlv);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onDeviceHere(boolean isHere);
        void onError(Error error);
        void onPowerDown();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onRequestClearDisplay();
        void onReturnApduResultWithPkcs7Padding(boolean b, String apdu);
        void onAutoConfigCompleted(boolean isDefaultSettings, String settings);
        void onAutoConfigError(AutoConfigError error);
        void onAutoConfigProgressUpdate(double percentage);
        void onBatteryLow(BatteryStatus status);
        void onNoDeviceDetected();
        void onReturnStartEmvResult(StartEmvResult result, String ksn);
    }

    private final EmvSwipeControllerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean audio;
    private boolean configCancelled;
    /** Audio settings in use; auto-config finds them for this phone model. */
    private String settings = "";

    private EmvSwipeController(EmvSwipeControllerListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and each call builds a new controller with its own listener.
     */
    public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
        return new EmvSwipeController(listener);
    }

    /** Every command answers on the main thread; with audio stopped the reader is not heard. */
    private void answer(Runnable r) {
        main.post(audio ? r : new Runnable() {
            public void run() {
                listener.onNoDeviceDetected();
            }
        });
    }

    public void startAudio() {
        audio = true;
    }

    public void stopAudio() {
        audio = false;
    }

    public void resetEmvSwipeController() {
        settings = "";
    }

    public void setAutoConfig(String settings) {
        this.settings = settings;
    }

    public void getKsn() {
        final Hashtable<String, String> info = new Hashtable<String, String>();
        for (String key : new String[]{"csn", "trackKsn", "pinKsn", "emvKsn"}) {
            info.put(key, CardSetting.serial());
        }
        answer(new Runnable() {
            public void run() {
                listener.onReturnKsn(info);
            }
        });
    }

    /** A chip card is inserted, a stripe card swiped; no card at all times out. */
    public void checkCard() {
        answer(new Runnable() {
            public void run() {
                listener.onWaitingForCard(CheckCardMode.SWIPE_OR_INSERT);
                if (CardSetting.isChip()) {
                    listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
                } else if (CardSetting.track2().isEmpty()) {
                    listener.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>());
                } else {
                    // This stub answers at once with data from CardSetting, and no card is ever
                    // waited for.
                    listener.onReturnCheckCardResult(CheckCardResult.MCR, swipeData());
                }
            }
        });
    }

    private static Hashtable<String, String> swipeData() {
        String track2 = ReaderOutput.track(CardSetting.track2());
        String track3 = ReaderOutput.track(CardSetting.track3());
        Hashtable<String, String> d = new Hashtable<String, String>();
        d.put("maskedPAN", ReaderOutput.maskedPan());
        d.put("expiryDate", CardSetting.expiry());
        d.put("cardholderName", CardSetting.holder());
        d.put("ksn", CardSetting.serial());
        d.put("track1Length", "0");
        d.put("track2Length", String.valueOf(CardSetting.track2().length()));
        d.put("track3Length", String.valueOf(CardSetting.track3().length()));
        d.put("encTrack2", track2);
        d.put("encTracks", track2 + track3);
        d.put("randomNumber", ReaderOutput.random(8));
        return d;
    }

    public void startEmv(EmvOption option) {
        answer(new Runnable() {
            public void run() {
                listener.onRequestSetAmount();
            }
        });
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        answer(new Runnable() {
            public void run() {
                listener.onRequestPinEntry();
            }
        });
    }

    /**
     * The PIN is ignored, and final confirmation is always requested next.
     */
    public void sendPinEntryResult(String pin) {
        answer(new Runnable() {
            public void run() {
                listener.onRequestFinalConfirm();
            }
        });
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        answer(new Runnable() {
            public void run() {
                if (confirmed) {
                    listener.onRequestOnlineProcess(CardSetting.icc());
                } else {
                    listener.onReturnTransactionResult(TransactionResult.CANCEL, new Hashtable<String, String>());
                }
            }
        });
    }

    /** The issuer's answer (tag 8A "00" approves) ends the chip transaction. */
    public void sendOnlineProcessResult(String tlv) {
        // Only tag 8A is read, with value hex "3030" meaning approved; any other or missing value
        // declines. The stub checks no MAC or other field of the issuer's answer.
        final boolean approved = "3030".equals(ReaderOutput.tlv(tlv).get("8a"));
        answer(new Runnable() {
            public void run() {
                if (approved) {
                    listener.onReturnBatchData(CardSetting.icc()
                            + ReaderOutput.item("C0", CardSetting.serial())
                            + ReaderOutput.item("C2", CardSetting.icc())
                            + ReaderOutput.item("C4", ReaderOutput.hex(ReaderOutput.maskedPan().getBytes()))
                            + ReaderOutput.item("C7", ReaderOutput.track(CardSetting.track2()))
                            + ReaderOutput.item("C8", ReaderOutput.random(8)));
                }
                listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED,
                        new Hashtable<String, String>());
            }
        });
    }

    /** Tags as lowercase hex, with the reader's own tags under their names. */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> d = ReaderOutput.tlv(tlv);
        String[][] names = {{"c0", "batchKsn"}, {"c2", "encBatchMessage"}, {"c7", "encTrack2Eq"},
                {"c8", "encTrack2EqRandomNumber"}};
        for (String[] n : names) {
            if (d.containsKey(n[0])) {
                d.put(n[1], d.get(n[0]));
            }
        }
        if (d.containsKey("c4")) {
            d.put("maskedPAN", new String(ReaderOutput.bytes(d.get("c4"))));
        }
        return d;
    }

    /**
     * Tries the audio settings on this phone; the default ones suit the stand-in unless the card
     * setting has autoConfig=custom, when it finds custom ones.
     */
    public void startAutoConfig() {
        configCancelled = false;
        // Posts five progress updates, at 0, 25, 50, 75 and 100, then completion, all on the main
        // looper. If cancelAutoConfig runs before a post runs, that update is dropped.
        for (int p = 0; p <= 100; p += 25) {
            final double percentage = p;
            answer(new Runnable() {
                public void run() {
                    if (!configCancelled) {
                        listener.onAutoConfigProgressUpdate(percentage);
                    }
                }
            });
        }
        answer(new Runnable() {
            public void run() {
                if (!configCancelled) {
                    settings = "model=" + Build.MODEL;
                    listener.onAutoConfigCompleted(!"custom".equals(CardSetting.get("autoConfig")), settings);
                }
            }
        });
    }

    public void cancelAutoConfig() {
        configCancelled = true;
    }
}
