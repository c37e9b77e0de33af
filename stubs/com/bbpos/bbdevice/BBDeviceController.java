/*
 * Stand-in for the BBPOS BBDevice reader SDK's controller: only the nested value types and the
 * listener that com.bbpos.listener.DeviceEventRelay and com.bbpos.emv.ParamConverter use. No
 * reader stands behind it; whoever drives the listener plays the reader.
 */
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;

import java.util.Hashtable;
import java.util.List;

public class BBDeviceController {

    public enum AutoConfigError { PHONE_NOT_SUPPORTED, INTERRUPTED }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT }

    public enum CheckCardResult { NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED }

    public enum DisplayText {
        AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED,
        ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT,
        PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN,
        REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED,
        PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY,
        INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING,
        INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED
    }

    public enum Error {
        CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY,
        FAIL_TO_START_AUDIO, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FIRMWARE_NOT_SUPPORTED, ILLEGAL_STATE,
        INPUT_INVALID, INVALID_FUNCTION_IN_CURRENT_MODE, TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED,
        WAITING_FOR_DEVICE, BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL
    }

    public enum TransactionResult {
        APPROVED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, TERMINATED,
        ICC_CARD_REMOVED, APPLICATION_BLOCKED, CARD_BLOCKED, NOT_ACCEPTED
    }

    public enum EmvOption { START, START_WITH_FORCE_ONLINE }

    public enum EncryptionKeySource {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
    }

    public enum EncryptionKeyUsage { TEK, TAK, TPK }

    public enum EncryptionMethod {
        TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
    }

    public enum EncryptionPaddingMethod { ZERO_PADDING, PKCS7 }

    public enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }

    /** Named by the listener only; the project reads none of their values. */
    public enum PhoneEntryResult { }

    /**
     * Like PhoneEntryResult, this enum and the ones after it have no constants in this stub, so
     * null is the only value a listener here can be given, whereas the SDK's own enums define
     * their results.
     */
    public enum PinEntryResult { }

    public enum PinEntrySource { }

    public enum PrinterResult { }

    public enum ProductionTestItem { }

    public enum ProductionTestResult { }

    public enum TerminalSettingStatus { }

    public interface BBDeviceControllerListener {
        void onAutoConfigCompleted(boolean isDefaultSettings, String message);
        void onAutoConfigError(AutoConfigError error);
        void onAutoConfigProgressUpdate(double percentage);
        void onBTv2Connected();
        void onBTv2DeviceListRefresh(List<BluetoothDevice> allDevices);
        void onBTv2Disconnected();
        void onBTv2ScanStopped();
        void onBTv2ScanTimeout();
        void onBTv4Connected();
        void onBTv4DeviceListRefresh(List<BluetoothDevice> allDevices);
        void onBTv4Disconnected();
        void onBTv4ScanStopped();
        void onBTv4ScanTimeout();
        void onBatchDataDetected();
        void onBatteryLow(BatteryStatus status);
        void onDeviceHere(boolean isHere);
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onError(Error errorState);
        void onNoDeviceDetected();
        void onOnlineProcessDataDetected();
        void onPrinterOperationEnd();
        void onProductionTest(ProductionTestItem item, String data);
        void onProductionTestResult(ProductionTestItem item, ProductionTestResult result, String data);
        void onRequestClearDisplay();
        void onRequestDisplayAsterix(int dataLength);
        void onRequestDisplayText(DisplayText displayText);
        void onRequestFinalConfirm();
        void onRequestOnlineProcess(String tlv);
        void onRequestPinEntry(PinEntrySource entrySource);
        void onRequestPrinterData(int index, boolean isContinuePreviousPrinting);
        void onRequestSelectApplication(List<String> appList, boolean isRetry);
        void onRequestSetAmount();
        void onRequestTerminalTime();
        void onRequestVerifyID(String id);
        void onReturnAmount(Hashtable<String, String> amounts);
        void onReturnAmountConfirmResult(boolean confirmed);
        void onReturnApduResult(boolean isSuccess, Hashtable<String, String> apduResultTable);
        void onReturnBatchData(String tlv);
        void onReturnCAPKDetail(CAPK capkDetail);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKLocation(String capkLocation);
        void onReturnCancelCheckCardResult(boolean isNoCardDetected);
        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> cardData);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnEmvCardBalance(boolean success, String tlv);
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEmvLoadLog(String[] currentLog);
        void onReturnEmvReport(String tlv);
        void onReturnEmvReportList(Hashtable<String, String> tlvList);
        void onReturnEmvTransactionLog(String[] currentLog);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> encryptedData);
        void onReturnEncryptPinResult(Hashtable<String, String> result);
        void onReturnKsn(Hashtable<String, String> result);
        void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber);
        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
        void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> data);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnPowerOnIccResult(boolean isSuccess, Hashtable<String, String> result);
        void onReturnPrinterResult(PrinterResult result);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String terminalSetting);
        void onReturnReversalData(String tlv);
        void onReturnTransactionResult(TransactionResult result);
        void onReturnUpdateCAPKResult(boolean updateResult);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> result);
        void onReturnViposExchangeApduResult(String result);
        void onReversalDataDetected();
        void onSerialConnected();
        void onSerialDisconnected();
        void onWaitingForCard(CheckCardMode checkCardMode);
    }
}
