/*
 * Stand-in for the BBPOS WisePad reader SDK (no reader here): a Bluetooth reader with keypad that
 * answers on its own thread, in order. It reads the card in standin.CardSetting: a stripe card
 * gives its tracks 3DES-encrypted under the data key of checkCard, the PIN typed on the keypad
 * gives an ISO 9564 format 0 block under the PIN key; a chip card runs EMV and goes online with
 * the card's icc data. Each key of checkCard is 24 bytes in hex: the 16-byte key (taken as loaded,
 * the stand-in has no master key) and its 8-byte check value (its encryption of zeros).
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.CardSetting;
import standin.KeyCipher;
import standin.ReaderOutput;

public class WisePadController {
    public enum BatteryStatus { LOW, CRITICALLY_LOW }
    public enum CheckCardMode { SWIPE, INSERT, SWIPE_OR_INSERT }
    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED }
    public enum ConnectionMode { NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4 }
    public enum DisplayText { }
    public enum EmvOption { START }
    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2,
        FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED,
        BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED
    }
    public enum PhoneEntryResult { }
    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN }
    public enum PinEntrySource { PHONE, KEYPAD }
    public enum PrinterResult { }
    public enum StartEmvResult { SUCCESS }
    public enum TerminalSettingStatus { }
    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR,
        APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED, CONDITION_NOT_SATISFIED,
        INVALID_ICC_DATA, MISSING_MANDATORY_DATA, NO_EMV_APPS
    }
    public enum TransactionType { GOODS }

    public interface WisePadControllerListener {
        void onAudioDeviceNotFound();
        void onBTv2Connected(BluetoothDevice device);
        void onBTv2Detected();
        void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);
        void onBTv2DeviceNotFound();
        void onBTv2Disconnected();
        void onBTv2ScanStopped();
        void onBTv2ScanTimeout();
        void onBTv4Connected();
        void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);
        void onBTv4Disconnected();
        void onBTv4ScanStopped();
        void onBTv4ScanTimeout();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onError(Error error);
        void onPrinterOperationEnd();
        void onRequestAdviceProcess(String advice);
        void onRequestCheckServerConnectivity();
        void onRequestClearDisplay();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestFinalConfirm();
        void onRequestInsertCard();
        void onRequestOnlineProcess(String tlv);
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestPrinterData(int index, boolean isEnd);
        void onRequestReferProcess(String referenceNo);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestTerminalTime();
        void onRequestVerifyID(String verifyIDReportString);
        void onReturnAmount(Hashtable<String, String> result);
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnBatchData(String tlv);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnEmvCardBalance(boolean isSuccess, String result);
        void onReturnEmvCardDataResult(boolean isSuccess, String emvCardData);
        void onReturnEmvCardNumber(String result);
        void onReturnEmvLoadLog(String[] result);
        void onReturnEmvTransactionLog(String[] result);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> encryptedData);
        void onReturnInjectSessionKeyResult(boolean isSuccess);
        void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String result);
        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData);
        void onReturnPrinterResult(PrinterResult printerResult);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String result);
        void onReturnReversalData(String tlv);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
        void onReturnTransactionLog(String tlv);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);
        void onReturnViposExchangeApduResult(String apdu);
        void onWaitingForCard(CheckCardMode checkCardMode);
    }

    /** Private tags of the online message and the names decodeTlv gives them (text values). */
    private static final List<String> NAMED_TAGS = Arrays.asList("C0", "C1", "C2", "C3", "C4", "C5");
    private static final List<String> NAMES = Arrays.asList("onlineMessageKsn", "encOnlineMessage", "maskedPAN",
            "encTrack2Eq", "encPAN", "encTrack2EqRandomNumber");

    private static WisePadController instance;
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private WisePadControllerListener listener;
    private volatile ConnectionMode mode = ConnectionMode.NONE;
    private byte[] pinKey, dataKey;
    private String amount = "", terminalTime = "", phonePin;
    /** Online messages sent so far: the counter after the serial in each message's KSN. */
    private int onlineMessages;

    /**
     * The context argument is not used by this stub, and each call replaces the listener on the
     * one shared instance, so an earlier listener gets no further callbacks.
     */
    public static synchronized WisePadController getInstance(Context context, WisePadControllerListener listener) {
        if (instance == null) {
            instance = new WisePadController();
        }
        instance.listener = listener;
        return instance;
    }

    private void answer(Runnable r) {
        reader.execute(r);
    }

    /**
     * Only a null device fails here; any other device is reported connected at once, with no
     * Bluetooth link opened to a reader.
     */
    public void startBTv2(final BluetoothDevice device) {
        answer(new Runnable() {
            public void run() {
                if (device == null) {
                    listener.onError(Error.FAIL_TO_START_BTV2);
                } else {
                    mode = ConnectionMode.BLUETOOTH_2;
                    listener.onBTv2Connected(device);
                }
            }
        });
    }

    /**
     * As with startBTv2, no Bluetooth LE link is made: a non-null device is enough to set
     * BLUETOOTH_4 and report it connected.
     */
    public void connectBTv4(final BluetoothDevice device) {
        answer(new Runnable() {
            public void run() {
                if (device == null) {
                    listener.onError(Error.FAIL_TO_START_BTV4);
                } else {
                    mode = ConnectionMode.BLUETOOTH_4;
                    listener.onBTv4Connected();
                }
            }
        });
    }

    public ConnectionMode getConnectionMode() {
        return mode;
    }

    public void stopBTv2() {
        mode = ConnectionMode.NONE;
        answer(new Runnable() {
            public void run() {
                listener.onBTv2Disconnected();
            }
        });
    }

    public void disconnectBTv4() {
        mode = ConnectionMode.NONE;
        answer(new Runnable() {
            public void run() {
                listener.onBTv4Disconnected();
            }
        });
    }

    public void stopAudio() {
        mode = ConnectionMode.NONE;
    }

    /** Runs on the reader's thread; a reader that is not connected answers COMM_LINK_UNINITIALIZED. */
    private void connected(final Runnable r) {
        answer(new Runnable() {
            public void run() {
                if (mode == ConnectionMode.NONE) {
                    listener.onError(Error.COMM_LINK_UNINITIALIZED);
                } else {
                    r.run();
                }
            }
        });
    }

    public void getDeviceInfo() {
        connected(new Runnable() {
            public void run() {
                Hashtable<String, String> info = new Hashtable<String, String>();
                info.put("csn", CardSetting.serial());
                info.put("trackKsn", CardSetting.serial());
                info.put("pinKsn", CardSetting.serial());
                info.put("emvKsn", CardSetting.serial());
                listener.onReturnDeviceInfo(info);
            }
        });
    }

    /**
     * No card is waited for: onWaitingForCard is followed at once by the result for whatever card
     * CardSetting holds. The MAC key is checked but not kept. A missing key, one that is not 48
     * hex characters or one that fails its check value gives INPUT_INVALID and leaves the keys
     * from the last good call in place.
     */
    public void checkCard(final Hashtable<String, Object> params) {
        connected(new Runnable() {
            public void run() {
                byte[] pin = key((String) params.get("encPinKey"));
                byte[] mac = key((String) params.get("encMacKey"));
                byte[] data = key((String) params.get("encDataKey"));
                if (pin == null || mac == null || data == null) {
                    listener.onError(Error.INPUT_INVALID);
                    return;
                }
                pinKey = pin;
                dataKey = data;
                amount = String.valueOf(params.get("amount"));
                listener.onWaitingForCard(CheckCardMode.SWIPE_OR_INSERT);
                if (CardSetting.pan().isEmpty()) {
                    listener.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>());
                } else if (CardSetting.isChip()) {
                    listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
                } else {
                    listener.onReturnCheckCardResult(CheckCardResult.MCR, stripe());
                }
            }
        });
    }

    /** The 16-byte key when its check value matches, else null. */
    private static byte[] key(String hex) {
        if (hex == null || hex.length() != 48) {
            return null;
        }
        byte[] both = ReaderOutput.bytes(hex);
        byte[] key = Arrays.copyOf(both, 16);
        return Arrays.equals(KeyCipher.checkValue(key), Arrays.copyOfRange(both, 16, 24)) ? key : null;
    }

    private Hashtable<String, String> stripe() {
        String track2 = CardSetting.track2();
        String pan = CardSetting.pan();
        String afterSep = track2.substring(track2.indexOf('=') + 1);
        Hashtable<String, String> d = new Hashtable<String, String>();
        d.put("formatID", "38");
        d.put("PAN", pan);
        d.put("maskedPAN", masked(pan));
        d.put("expiryDate", CardSetting.expiry());
        d.put("cardholderName", CardSetting.holder());
        d.put("ksn", CardSetting.serial());
        d.put("serviceCode", afterSep.substring(4, 7));
        d.put("track2Length", String.valueOf(track2.length()));
        d.put("track3Length", String.valueOf(CardSetting.track3().length()));
        d.put("encTrack2", ReaderOutput.hex(KeyCipher.encrypt(dataKey, KeyCipher.trackBcd(track2))));
        if (!CardSetting.track3().isEmpty()) {
            d.put("encTrack3", ReaderOutput.hex(KeyCipher.encrypt(dataKey, KeyCipher.trackBcd(CardSetting.track3()))));
        }
        d.put("randomNumber", ReaderOutput.random(8));
        return d;
    }

    /**
     * The params are ignored and nothing is typed: the PIN comes from CardSetting and is encrypted
     * under the pinKey of the last good checkCard, and an empty PIN is answered as CANCEL.
     */
    public void startPinEntry(Hashtable<String, Object> params) {
        connected(new Runnable() {
            public void run() {
                Hashtable<String, String> d = new Hashtable<String, String>();
                String pin = CardSetting.pin();
                if (pin.isEmpty()) {
                    listener.onReturnPinEntryResult(PinEntryResult.CANCEL, d);
                    return;
                }
                d.put("epb", ReaderOutput.hex(KeyCipher.encrypt(pinKey, KeyCipher.pinBlock(pin, CardSetting.pan()))));
                d.put("ksn", CardSetting.serial());
                d.put("randomNumber", ReaderOutput.random(8));
                listener.onReturnPinEntryResult(PinEntryResult.ENTERED, d);
            }
        });
    }

    /** EMV: terminal time, amount, PIN on the keypad, final confirm, then online. */
    public void startEmv(Hashtable<String, Object> params) {
        connected(new Runnable() {
            public void run() {
                listener.onReturnStartEmvResult(StartEmvResult.SUCCESS, CardSetting.serial());
                listener.onRequestTerminalTime();
            }
        });
    }

    public void sendTerminalTime(final String time) {
        connected(new Runnable() {
            public void run() {
                terminalTime = time;
                listener.onRequestSetAmount();
            }
        });
    }

    /**
     * Only the amount is used; the cashback, currency and transaction type arguments are ignored.
     * With keypad entry no PIN is collected here: the final confirm is asked for straight after
     * the PIN request.
     */
    public void setAmount(final String amount, String cashbackAmount, String currencyCode,
            TransactionType transactionType, Object[] currencyCharacters) {
        connected(new Runnable() {
            public void run() {
                WisePadController.this.amount = amount;
                phonePin = null;
                if ("phone".equals(CardSetting.get("pinEntry"))) {
                    listener.onRequestPinEntry(PinEntrySource.PHONE);
                    return;
                }
                listener.onRequestPinEntry(PinEntrySource.KEYPAD);
                listener.onRequestFinalConfirm();
            }
        });
    }

    /** The PIN the phone gives when the reader asked for it there (card setting pinEntry=phone). */
    public void sendPinEntryResult(final String pin) {
        connected(new Runnable() {
            public void run() {
                phonePin = pin;
                listener.onRequestFinalConfirm();
            }
        });
    }

    public void cancelPinEntry() {
        connected(new Runnable() {
            public void run() {
                listener.onReturnPinEntryResult(PinEntryResult.CANCEL, new Hashtable<String, String>());
            }
        });
    }

    public void sendFinalConfirmResult(final boolean isConfirmed) {
        connected(new Runnable() {
            public void run() {
                if (!isConfirmed) {
                    listener.onReturnTransactionResult(TransactionResult.CANCEL, new Hashtable<String, String>());
                    return;
                }
                String pan = CardSetting.pan();
                String fen = new BigDecimal(amount).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
                String icc = CardSetting.icc() + ReaderOutput.item("9A", terminalTime.substring(0, 6))
                        + ReaderOutput.item("9F02", ("000000000000" + fen).substring(fen.length()));
                StringBuilder tlv = new StringBuilder(icc);
                String pin = phonePin != null ? phonePin : CardSetting.pin();
                tlv.append(tlv("99", KeyCipher.encrypt(pinKey, KeyCipher.pinBlock(pin, pan))));
                String[] named = {CardSetting.serial() + String.format("%08d", ++onlineMessages),
                        ReaderOutput.hex(KeyCipher.encrypt(dataKey, ReaderOutput.bytes(icc))), masked(pan),
                        ReaderOutput.hex(KeyCipher.encrypt(dataKey, KeyCipher.trackBcd(CardSetting.track2()))),
                        ReaderOutput.hex(KeyCipher.encrypt(dataKey, KeyCipher.trackBcd(pan))), ReaderOutput.random(8)};
                for (int i = 0; i < named.length; i++) {
                    tlv.append(tlv(NAMED_TAGS.get(i), named[i].getBytes()));
                }
                listener.onRequestOnlineProcess(tlv.toString());
            }
        });
    }

    /** The issuer's answer as TLV; 8A "00" approves. */
    public void sendOnlineProcessResult(final String tlv) {
        connected(new Runnable() {
            public void run() {
                String code = decodeTlv(tlv).get("8A");
                listener.onReturnTransactionResult("3030".equals(code) ? TransactionResult.APPROVED
                        : TransactionResult.DECLINED, new Hashtable<String, String>());
            }
        });
    }

    /** Tag (hex) to value (hex); the reader's private tags also under their names, as text. */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = new Hashtable<String, String>();
        for (Map.Entry<String, String> e : ReaderOutput.tlv(tlv).entrySet()) {
            String tag = e.getKey().toUpperCase();
            out.put(tag, e.getValue().toUpperCase());
            int named = NAMED_TAGS.indexOf(tag);
            if (named >= 0) {
                out.put(NAMES.get(named), new String(ReaderOutput.bytes(e.getValue())));
            }
        }
        return out;
    }

    private static String tlv(String tag, byte[] v) {
        return ReaderOutput.item(tag, ReaderOutput.hex(v));
    }

    private static String masked(String pan) {
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }
}
