/*
 * Adapts the card reader SDK's listener interface to the app's ReaderCallback. Each SDK event is
 * either forwarded to one callback method or dropped. When forwarded, SDK enums become
 * ReaderEvents values of the same or a close name, CAPK objects become CapkRecord through
 * ParamConverter, and result tables are passed on or unpacked into plain arguments. The relay
 * keeps one field of its own, deviceStateChanged, which plug and unplug events set. It also writes
 * two static fields of ReaderCallback: progress during auto-configuration, and audioRunning when
 * audio fails to start. Several switches list only some SDK values, and any value they leave out
 * produces no callback.
 */
package com.bbpos.listener;

import android.bluetooth.BluetoothDevice;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.BBDeviceController.AutoConfigError;
import com.bbpos.bbdevice.BBDeviceController.BatteryStatus;
import com.bbpos.bbdevice.BBDeviceController.CheckCardMode;
import com.bbpos.bbdevice.BBDeviceController.CheckCardResult;
import com.bbpos.bbdevice.BBDeviceController.DisplayText;
import com.bbpos.bbdevice.BBDeviceController.Error;
import com.bbpos.bbdevice.BBDeviceController.PhoneEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntrySource;
import com.bbpos.bbdevice.BBDeviceController.PrinterResult;
import com.bbpos.bbdevice.BBDeviceController.ProductionTestItem;
import com.bbpos.bbdevice.BBDeviceController.ProductionTestResult;
import com.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus;
import com.bbpos.bbdevice.BBDeviceController.TransactionResult;
import com.bbpos.bbdevice.CAPK;
import com.bbpos.emv.CapkRecord;
import com.bbpos.emv.ParamConverter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds no transaction state of its own, so the outcome of any event depends only on its
 * arguments, the deviceStateChanged flag and the static progress value in ReaderCallback.
 */
final class DeviceEventRelay implements BBDeviceController.BBDeviceControllerListener {

    /**
     * Set when the reader has been plugged or unplugged.
     */
    protected boolean deviceStateChanged;

    /**
     * Receives every forwarded event. The constructor stores it without a check, so a null
     * callback only fails, with a NullPointerException, when the first forwarding handler runs.
     */
    private ReaderCallback callback;

    protected DeviceEventRelay(ReaderCallback callback) {
        deviceStateChanged = false;
        this.callback = callback;
    }

    /**
     * The message is recorded in ConfigLog only when the reader reports non-default settings. The
     * callback gets both arguments in either case, so it can tell the two outcomes apart itself.
     */
    @Override
    public void onAutoConfigCompleted(boolean isDefaultSettings, String message) {
        if (isDefaultSettings == false) {
            ConfigLog.record(message);
        }
        callback.autoConfigCompleted(isDefaultSettings, message);
    }

    /**
     * Only INTERRUPTED and PHONE_NOT_SUPPORTED are mapped. With no default branch, any other
     * AutoConfigError value ends the method without telling the callback that auto-configuration
     * failed.
     */
    @Override
    public void onAutoConfigError(AutoConfigError error) {
        switch (error) {
        case INTERRUPTED:
            callback.autoConfigFailed(ReaderEvents.AutoConfigError.INTERRUPTED);
            break;

        case PHONE_NOT_SUPPORTED:
            callback.autoConfigFailed(ReaderEvents.AutoConfigError.PHONE_NOT_SUPPORTED);
            break;
        }
    }

    /**
     * Keeps the progress shown to the callback from moving backwards by using the static
     * ReaderCallback.progress, which is shared by every relay and persists between runs. For
     * example, with 40 stored and 30 reported, the stored value becomes 41 and 41 is sent. With
     * 99.5 stored and 10 reported, 100.5 is pulled back to 99.5. With 50 stored and 60 reported,
     * 60 is stored and sent as is.
     */
    @Override
    public void onAutoConfigProgressUpdate(double percentage) {
        // when the reported value falls behind, advance the stored progress by one, staying below 100
        if (percentage < ReaderCallback.progress) {
            ReaderCallback.progress += 1;
            if (ReaderCallback.progress >= 100) {
                ReaderCallback.progress -= 1;
            }
            callback.autoConfigProgress(ReaderCallback.progress);
        } else {
            ReaderCallback.progress = percentage;
            callback.autoConfigProgress(percentage);
        }
    }

    /**
     * Bluetooth v2 connection events are accepted but not forwarded. The same holds for the
     * Bluetooth v4 and serial handlers, so connection state over those links is not tracked here.
     */
    @Override
    public void onBTv2Connected() {
    }

    @Override
    public void onBTv2DeviceListRefresh(List<BluetoothDevice> allDevices) {
    }

    @Override
    public void onBTv2Disconnected() {
    }

    @Override
    public void onBTv2ScanStopped() {
    }

    @Override
    public void onBTv2ScanTimeout() {
    }

    @Override
    public void onBTv4Connected() {
    }

    @Override
    public void onBTv4DeviceListRefresh(List<BluetoothDevice> allDevices) {
    }

    @Override
    public void onBTv4Disconnected() {
    }

    @Override
    public void onBTv4ScanStopped() {
    }

    @Override
    public void onBTv4ScanTimeout() {
    }

    @Override
    public void onBatchDataDetected() {
        callback.batchDataDetected();
    }

    /**
     * Only LOW and CRITICALLY_LOW reach the callback. Any other BatteryStatus value is silently
     * ignored, because the switch has no default.
     */
    @Override
    public void onBatteryLow(BatteryStatus status) {
        switch (status) {
        case LOW:
            callback.batteryLow(ReaderEvents.BatteryLevel.LOW);
            break;

        case CRITICALLY_LOW:
            callback.batteryLow(ReaderEvents.BatteryLevel.CRITICALLY_LOW);
            break;
        }
    }

    @Override
    public void onDeviceHere(boolean isHere) {
        callback.deviceHere(isHere);
    }

    /**
     * Plugging and unplugging only set the shared flag, with no callback. Code that cares must
     * poll deviceStateChanged, and it cannot tell which of the two events happened.
     */
    @Override
    public void onDevicePlugged() {
        deviceStateChanged = true;
    }

    @Override
    public void onDeviceUnplugged() {
        deviceStateChanged = true;
    }

    /**
     * Not every SDK error reaches the callback. COMM_LINK_UNINITIALIZED, the FAIL_TO_START_BTV2,
     * BTV4 and SERIAL cases, FIRMWARE_NOT_SUPPORTED, ILLEGAL_STATE,
     * INVALID_FUNCTION_IN_CURRENT_MODE and BTV4_NOT_SUPPORTED end here without a report. Values
     * the switch does not list are dropped too.
     */
    @Override
    public void onError(Error errorState) {
        switch (errorState) {
        case CMD_NOT_AVAILABLE:
            callback.readerError(ReaderEvents.ReaderError.CMD_NOT_AVAILABLE);
            break;
        // CMD_NOT_SUPPORT has no separate ReaderEvents value. It is reported exactly like
        // CMD_NOT_AVAILABLE, so the callback cannot distinguish the two.
        case CMD_NOT_SUPPORT:
            callback.readerError(ReaderEvents.ReaderError.CMD_NOT_AVAILABLE);
            break;
        case COMM_ERROR:
            callback.readerError(ReaderEvents.ReaderError.COMM_ERROR);
            break;
        case COMM_LINK_UNINITIALIZED:
            break;
        case CRC_ERROR:
            callback.readerError(ReaderEvents.ReaderError.CRC_ERROR);
            break;
        case DEVICE_BUSY:
            callback.readerError(ReaderEvents.ReaderError.DEVICE_BUSY);
            break;
        case FAIL_TO_START_AUDIO:
            // The shared audioRunning flag is cleared before the callback runs. The callback
            // therefore already sees audio as stopped when it handles this error.
            ReaderCallback.audioRunning = false;
            callback.readerError(ReaderEvents.ReaderError.FAIL_TO_START_AUDIO);
            break;
        case FAIL_TO_START_BTV2:
            break;
        case FAIL_TO_START_BTV4:
            break;
        case FIRMWARE_NOT_SUPPORTED:
            break;
        case ILLEGAL_STATE:
            break;
        case INPUT_INVALID:
            callback.readerError(ReaderEvents.ReaderError.INPUT_INVALID);
            break;
        case INVALID_FUNCTION_IN_CURRENT_MODE:
            break;
        case TIMEOUT:
            callback.readerError(ReaderEvents.ReaderError.TIMEOUT);
            break;
        case UNKNOWN:
            callback.readerError(ReaderEvents.ReaderError.UNKNOWN);
            break;
        case VOLUME_WARNING_NOT_ACCEPTED:
            callback.readerError(ReaderEvents.ReaderError.VOLUME_WARNING_NOT_ACCEPTED);
            break;
        // WAITING_FOR_DEVICE is folded into DEVICE_BUSY. The callback sees the same error whether
        // the reader is busy or still awaited.
        case WAITING_FOR_DEVICE:
            callback.readerError(ReaderEvents.ReaderError.DEVICE_BUSY);
            break;
        case BTV4_NOT_SUPPORTED:
            break;
        case FAIL_TO_START_SERIAL:
            break;
        }
    }

    @Override
    public void onNoDeviceDetected() {
        callback.noDeviceDetected();
    }

    @Override
    public void onOnlineProcessDataDetected() {
        callback.onlineProcessDataDetected();
    }

    /**
     * Printer, production-test and asterisk-display requests are accepted and ignored. Nothing in
     * this relay answers them.
     */
    @Override
    public void onPrinterOperationEnd() {
    }

    @Override
    public void onProductionTest(ProductionTestItem item, String data) {
    }

    @Override
    public void onProductionTestResult(ProductionTestItem item, ProductionTestResult result, String data) {
    }

    @Override
    public void onRequestClearDisplay() {
        callback.clearDisplay();
    }

    @Override
    public void onRequestDisplayAsterix(int dataLength) {
    }

    /**
     * Each listed DisplayText maps to the DisplayMessage of the same name, one to one. The default
     * branch drops any value not listed, so adding a prompt needs a new case here as well as a
     * matching ReaderEvents constant.
     */
    @Override
    public void onRequestDisplayText(DisplayText displayText) {
        switch (displayText) {
        case AMOUNT:
            callback.displayMessage(ReaderEvents.DisplayMessage.AMOUNT);
            break;
        case AMOUNT_OK_OR_NOT:
            callback.displayMessage(ReaderEvents.DisplayMessage.AMOUNT_OK_OR_NOT);
            break;
        case APPROVED:
            callback.displayMessage(ReaderEvents.DisplayMessage.APPROVED);
            break;
        case CALL_YOUR_BANK:
            callback.displayMessage(ReaderEvents.DisplayMessage.CALL_YOUR_BANK);
            break;
        case CANCEL_OR_ENTER:
            callback.displayMessage(ReaderEvents.DisplayMessage.CANCEL_OR_ENTER);
            break;
        case CARD_ERROR:
            callback.displayMessage(ReaderEvents.DisplayMessage.CARD_ERROR);
            break;
        case DECLINED:
            callback.displayMessage(ReaderEvents.DisplayMessage.DECLINED);
            break;
        case ENTER_AMOUNT:
            callback.displayMessage(ReaderEvents.DisplayMessage.ENTER_AMOUNT);
            break;
        case ENTER_PIN:
            callback.displayMessage(ReaderEvents.DisplayMessage.ENTER_PIN);
            break;
        case INCORRECT_PIN:
            callback.displayMessage(ReaderEvents.DisplayMessage.INCORRECT_PIN);
            break;
        case INSERT_CARD:
            callback.displayMessage(ReaderEvents.DisplayMessage.INSERT_CARD);
            break;
        case NOT_ACCEPTED:
            callback.displayMessage(ReaderEvents.DisplayMessage.NOT_ACCEPTED);
            break;
        case PIN_OK:
            callback.displayMessage(ReaderEvents.DisplayMessage.PIN_OK);
            break;
        case PLEASE_WAIT:
            callback.displayMessage(ReaderEvents.DisplayMessage.PLEASE_WAIT);
            break;
        case PROCESSING_ERROR:
            callback.displayMessage(ReaderEvents.DisplayMessage.PROCESSING_ERROR);
            break;
        case REMOVE_CARD:
            callback.displayMessage(ReaderEvents.DisplayMessage.REMOVE_CARD);
            break;
        case USE_CHIP_READER:
            callback.displayMessage(ReaderEvents.DisplayMessage.USE_CHIP_READER);
            break;
        case USE_MAG_STRIPE:
            callback.displayMessage(ReaderEvents.DisplayMessage.USE_MAG_STRIPE);
            break;
        case TRY_AGAIN:
            callback.displayMessage(ReaderEvents.DisplayMessage.TRY_AGAIN);
            break;
        case REFER_TO_YOUR_PAYMENT_DEVICE:
            callback.displayMessage(ReaderEvents.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE);
            break;
        case TRANSACTION_TERMINATED:
            callback.displayMessage(ReaderEvents.DisplayMessage.TRANSACTION_TERMINATED);
            break;
        case TRY_ANOTHER_INTERFACE:
            callback.displayMessage(ReaderEvents.DisplayMessage.TRY_ANOTHER_INTERFACE);
            break;
        case ONLINE_REQUIRED:
            callback.displayMessage(ReaderEvents.DisplayMessage.ONLINE_REQUIRED);
            break;
        case PROCESSING:
            callback.displayMessage(ReaderEvents.DisplayMessage.PROCESSING);
            break;
        case WELCOME:
            callback.displayMessage(ReaderEvents.DisplayMessage.WELCOME);
            break;
        case PRESENT_ONLY_ONE_CARD:
            callback.displayMessage(ReaderEvents.DisplayMessage.PRESENT_ONLY_ONE_CARD);
            break;
        case CAPK_LOADING_FAILED:
            callback.displayMessage(ReaderEvents.DisplayMessage.CAPK_LOADING_FAILED);
            break;
        case LAST_PIN_TRY:
            callback.displayMessage(ReaderEvents.DisplayMessage.LAST_PIN_TRY);
            break;
        case INSERT_OR_TAP_CARD:
            callback.displayMessage(ReaderEvents.DisplayMessage.INSERT_OR_TAP_CARD);
            break;
        case SELECT_ACCOUNT:
            callback.displayMessage(ReaderEvents.DisplayMessage.SELECT_ACCOUNT);
            break;
        case APPROVED_PLEASE_SIGN:
            callback.displayMessage(ReaderEvents.DisplayMessage.APPROVED_PLEASE_SIGN);
            break;
        case TAP_CARD_AGAIN:
            callback.displayMessage(ReaderEvents.DisplayMessage.TAP_CARD_AGAIN);
            break;
        case AUTHORISING:
            callback.displayMessage(ReaderEvents.DisplayMessage.AUTHORISING);
            break;
        case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:
            callback.displayMessage(ReaderEvents.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD);
            break;
        case INSERT_OR_SWIPE_CARD:
            callback.displayMessage(ReaderEvents.DisplayMessage.INSERT_OR_SWIPE_CARD);
            break;
        case MULTIPLE_CARDS_DETECTED:
            callback.displayMessage(ReaderEvents.DisplayMessage.MULTIPLE_CARDS_DETECTED);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestFinalConfirm() {
        callback.finalConfirmRequested();
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        callback.onlineProcessRequested(tlv);
    }

    /**
     * The entry source is discarded. The callback learns that a PIN is wanted but not where it is
     * to be entered.
     */
    @Override
    public void onRequestPinEntry(PinEntrySource entrySource) {
        callback.pinEntryRequested();
    }

    @Override
    public void onRequestPrinterData(int index, boolean isContinuePreviousPrinting) {
    }

    /**
     * The isRetry flag is discarded, so a repeated application selection looks like a first one to
     * the callback. The cast requires the SDK to pass an ArrayList at run time. Any other List
     * type makes it throw ClassCastException.
     */
    @Override
    public void onRequestSelectApplication(List<String> appList, boolean isRetry) {
        callback.selectApplicationRequested((ArrayList<String>) appList);
    }

    @Override
    public void onRequestSetAmount() {
        callback.setAmountRequested();
    }

    @Override
    public void onRequestTerminalTime() {
        callback.terminalTimeRequested();
    }

    @Override
    public void onRequestVerifyID(String id) {
        callback.verifyIdRequested(id);
    }

    /**
     * Amount and amount-confirmation results are not forwarded. The callback only sees
     * setAmountRequested and has no confirmation of what was set.
     */
    @Override
    public void onReturnAmount(Hashtable<String, String> amounts) {
    }

    @Override
    public void onReturnAmountConfirmResult(boolean confirmed) {
    }

    /**
     * Unpacks the table into the APDU string and its length. The length is parsed with
     * Integer.parseInt, so a missing or non-numeric "apduLength" entry throws
     * NumberFormatException out of this handler before the callback is reached.
     */
    @Override
    public void onReturnApduResult(boolean isSuccess, Hashtable<String, String> apduResultTable) {
        callback.apduResult(isSuccess, apduResultTable.get("apdu"), Integer.parseInt(apduResultTable.get("apduLength")));
    }

    @Override
    public void onReturnBatchData(String tlv) {
        callback.batchDataReturned(tlv);
    }

    @Override
    public void onReturnCAPKDetail(CAPK capkDetail) {
        callback.capkDetailReturned(ParamConverter.toCapkRecord(capkDetail));
    }

    /**
     * Converts each CAPK in list order, so index i of the result matches index i of the input. An
     * empty input gives an empty list, which is still delivered to the callback.
     */
    @Override
    public void onReturnCAPKList(List<CAPK> capkList) {
        List<CapkRecord> convertedInfoList = new ArrayList<CapkRecord>();
        for (int i=0; i<capkList.size(); i++) {
            convertedInfoList.add(ParamConverter.toCapkRecord(capkList.get(i)));
        }
        callback.capkListReturned(convertedInfoList);
    }

    @Override
    public void onReturnCAPKLocation(String capkLocation) {
        callback.capkLocationReturned(capkLocation);
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean isNoCardDetected) {
        callback.cancelCheckCardResult(isNoCardDetected);
    }

    /**
     * The SDK's NO_CARD is renamed NONE. USE_ICC_CARD produces no callback, so a caller waiting
     * for a check result gets nothing in that case. The card data table is passed through as
     * received for every other value.
     */
    @Override
    public void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> cardData) {
        switch (result) {
        case NO_CARD:
            callback.checkCardResult(ReaderEvents.CardCheckResult.NONE, cardData);
            break;
        case ICC:
            callback.checkCardResult(ReaderEvents.CardCheckResult.ICC, cardData);
            break;
        case NOT_ICC:
            callback.checkCardResult(ReaderEvents.CardCheckResult.NOT_ICC, cardData);
            break;
        case BAD_SWIPE:
            callback.checkCardResult(ReaderEvents.CardCheckResult.BAD_SWIPE, cardData);
            break;
        case MCR:
            callback.checkCardResult(ReaderEvents.CardCheckResult.MCR, cardData);
            break;
        case MAG_HEAD_FAIL:
            callback.checkCardResult(ReaderEvents.CardCheckResult.MAG_HEAD_FAIL, cardData);
            break;
        case TAP_CARD_DETECTED:
            callback.checkCardResult(ReaderEvents.CardCheckResult.TAP_CARD_DETECTED, cardData);
            break;
        case USE_ICC_CARD:
            break;
        }
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        callback.deviceInfoReturned(deviceInfo);
    }

    /**
     * Enable and disable input-amount results are dropped. The same is true of the enable handler
     * further down, so the caller gets no confirmation of either request.
     */
    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {
    }

    @Override
    public void onReturnEmvCardBalance(boolean success, String tlv) {
        callback.emvCardBalanceReturned(success, tlv);
    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
        callback.emvCardDataResult(isSuccess, tlv);
    }

    @Override
    public void onReturnEmvCardNumber(String cardNumber) {
        callback.emvCardNumberReturned(cardNumber);

    }

    @Override
    public void onReturnEmvLoadLog(String[] currentLog) {
        callback.emvLoadLogReturned(currentLog);
    }

    @Override
    public void onReturnEmvReport(String tlv) {
        callback.emvReportReturned(tlv);
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> tlvList) {
        callback.emvReportListReturned(tlvList);
    }

    @Override
    public void onReturnEmvTransactionLog(String[] currentLog) {
        callback.emvTransactionLogReturned(currentLog);
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
    }

    @Override
    public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> encryptedData) {
        callback.encryptDataResult(isSuccess, encryptedData);
    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> result) {
        callback.encryptPinResult(result);
    }

    @Override
    public void onReturnKsn(Hashtable<String, String> result) {
        callback.ksnReturned(result);
    }

    /**
     * Magstripe card numbers, phone entry and PIN entry results end here. The PIN data table in
     * particular is never handed to the callback.
     */
    @Override
    public void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber) {
    }

    @Override
    public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber) {
    }

    @Override
    public void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
        callback.powerOffIccResult(isSuccess);
    }

    /**
     * Reads three table entries and passes them in a different order, with ksn before atr. The ATR
     * length goes through Integer.parseInt, so a missing "atrLength" throws NumberFormatException.
     * A missing "atr" or "ksn" is passed on as null.
     */
    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, Hashtable<String, String> result) {
        String atr = result.get("atr");
        int atrLength = Integer.parseInt(result.get("atrLength"));
        String ksn = result.get("ksn");
        callback.powerOnIccResult(isSuccess, ksn, atr, atrLength);
    }

    @Override
    public void onReturnPrinterResult(PrinterResult result) {
    }

    /**
     * Terminal setting read and update results are dropped. The callback gets no status for either
     * operation.
     */
    @Override
    public void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String terminalSetting) {
    }

    @Override
    public void onReturnReversalData(String tlv) {
        callback.reversalDataReturned(tlv);
    }

    /**
     * Every listed result overwrites the initial DECLINED value, and the default returns early, so
     * that value is never what gets sent. NOT_ACCEPTED is deliberately reported as DECLINED.
     */
    @Override
    public void onReturnTransactionResult(TransactionResult result) {
        ReaderEvents.TransactionOutcome outcome = ReaderEvents.TransactionOutcome.DECLINED;
        switch (result) {

        case APPROVED:
            outcome = ReaderEvents.TransactionOutcome.APPROVED;
            break;
        case DECLINED:
            outcome = ReaderEvents.TransactionOutcome.DECLINED;
            break;
        case CANCEL:
            outcome = ReaderEvents.TransactionOutcome.CANCEL;
            break;
        case CAPK_FAIL:
            outcome = ReaderEvents.TransactionOutcome.CAPK_FAIL;
            break;
        case NOT_ICC:
            outcome = ReaderEvents.TransactionOutcome.NOT_ICC;
            break;
        // Ends without any transaction callback, as does every unlisted result.
        case SELECT_APP_FAIL:
            return;
        case DEVICE_ERROR:
            outcome = ReaderEvents.TransactionOutcome.DEVICE_ERROR;
            break;
        case CARD_NOT_SUPPORTED:
            outcome = ReaderEvents.TransactionOutcome.CARD_NOT_SUPPORTED;
            break;
        case MISSING_MANDATORY_DATA:
            outcome = ReaderEvents.TransactionOutcome.MISSING_MANDATORY_DATA;
            break;
        case NO_EMV_APPS:
            outcome = ReaderEvents.TransactionOutcome.NO_EMV_APPS;
            break;
        case INVALID_ICC_DATA:
            outcome = ReaderEvents.TransactionOutcome.INVALID_ICC_DATA;
            break;
        case CONDITION_NOT_SATISFIED:
            outcome = ReaderEvents.TransactionOutcome.CONDITION_NOT_SATISFIED;
            break;
        case TERMINATED:
            outcome = ReaderEvents.TransactionOutcome.TERMINATED;
            break;
        case ICC_CARD_REMOVED:
            outcome = ReaderEvents.TransactionOutcome.ICC_CARD_REMOVED;
            break;
        case APPLICATION_BLOCKED:
            outcome = ReaderEvents.TransactionOutcome.APPLICATION_BLOCKED;
            break;
        case CARD_BLOCKED:
            outcome = ReaderEvents.TransactionOutcome.CARD_BLOCKED;
            break;
        case NOT_ACCEPTED:
            outcome = ReaderEvents.TransactionOutcome.DECLINED;
            break;
        default:
            return;
        }

        // The callback always gets a new, empty table here. No transaction data from the SDK is
        // carried with the outcome.
        callback.transactionResult(outcome, new Hashtable<String, String>());
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean updateResult) {
        callback.updateCapkResult(updateResult);
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
    }

    /**
     * The batch result is keyed by Integer rather than String. It is forwarded unchanged, so its
     * key meaning is whatever the SDK supplies.
     */
    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> result) {
        callback.viposBatchExchangeApduResult(result);
    }

    @Override
    public void onReturnViposExchangeApduResult(String result) {
        callback.viposExchangeApduResult(result);
    }

    @Override
    public void onReversalDataDetected() {
        callback.reversalDataDetected();

    }

    @Override
    public void onSerialConnected() {
    }

    @Override
    public void onSerialDisconnected() {
    }

    @Override
    public void onWaitingForCard(CheckCardMode checkCardMode) {
        // The mode is converted with ParamConverter so listeners see the app's own type instead of
        // the SDK enum.
        callback.waitingForCard(ParamConverter.toCardCheckMode(checkCardMode));
    }
}
