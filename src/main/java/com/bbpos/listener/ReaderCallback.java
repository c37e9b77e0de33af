/*
 * Declares one empty hook per reader event, covering auto-configuration through APDU exchange, so
 * a subclass implements only the events it cares about. Event data arrives as TLV strings,
 * tag-to-value Hashtables, or the app's own CapkRecord and EnumSettings types. The two static
 * fields are shared by every subclass instance rather than held per callback, and this class
 * itself never writes them.
 */
package com.bbpos.listener;

import com.bbpos.emv.CapkRecord;
import com.bbpos.emv.EnumSettings;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives the reader's events from DeviceEventRelay. A subclass overrides the events it handles;
 * the others are ignored.
 */
abstract class ReaderCallback {

    /** Auto-configuration progress in percent, as last passed on. */
    static double progress;

    /** Whether the reader's audio link is running. */
    static boolean audioRunning;

    /**
     * completed carries the settings string and the isDefaultSettings flag, while failed carries
     * only an error value.
     */
    void autoConfigCompleted(boolean isDefaultSettings, String settings) {}
    void autoConfigFailed(ReaderEvents.AutoConfigError error) {}
    void autoConfigProgress(double percentage) {}
    void batchDataDetected() {}
    void batchDataReturned(String tlv) {}
    void batteryLow(ReaderEvents.BatteryLevel level) {}
    void cancelCheckCardResult(boolean isNoCardDetected) {}
    void capkDetailReturned(CapkRecord capk) {}
    void capkListReturned(List<CapkRecord> capks) {}
    void capkLocationReturned(String location) {}
    /**
     * Hashtable rejects null keys and values, so every entry present in cardData and the other
     * Hashtable arguments holds a non-null string.
     */
    void checkCardResult(ReaderEvents.CardCheckResult result, Hashtable<String, String> cardData) {}
    void clearDisplay() {}
    void deviceHere(boolean isHere) {}
    void deviceInfoReturned(Hashtable<String, String> deviceInfo) {}
    void displayMessage(ReaderEvents.DisplayMessage message) {}
    void emvCardBalanceReturned(boolean success, String tlv) {}
    void emvCardDataResult(boolean isSuccess, String tlv) {}
    void emvCardNumberReturned(String cardNumber) {}
    void emvLoadLogReturned(String[] log) {}
    void emvReportListReturned(Hashtable<String, String> tlvList) {}
    void emvReportReturned(String tlv) {}
    void emvTransactionLogReturned(String[] log) {}
    void encryptDataResult(boolean isSuccess, Hashtable<String, String> encryptedData) {}
    void encryptPinResult(Hashtable<String, String> result) {}
    void finalConfirmRequested() {}
    void ksnReturned(Hashtable<String, String> result) {}
    void noDeviceDetected() {}
    void onlineProcessDataDetected() {}
    void onlineProcessRequested(String tlv) {}
    void pinEntryRequested() {}
    void powerOffIccResult(boolean isSuccess) {}
    void powerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {}
    void readerError(ReaderEvents.ReaderError error) {}
    void reversalDataDetected() {}
    void reversalDataReturned(String tlv) {}
    void selectApplicationRequested(ArrayList<String> appList) {}
    void setAmountRequested() {}
    void terminalTimeRequested() {}
    void transactionResult(ReaderEvents.TransactionOutcome outcome, Hashtable<String, String> data) {}
    void updateCapkResult(boolean updateResult) {}
    void verifyIdRequested(String id) {}
    /**
     * Unlike the other Hashtable events, this result is keyed by Integer rather than by String.
     */
    void viposBatchExchangeApduResult(Hashtable<Integer, String> result) {}
    void viposExchangeApduResult(String result) {}
    void waitingForCard(EnumSettings.CardCheckMode mode) {}
    /**
     * apduLength is passed separately from the apdu string, and nothing here ties the two
     * together.
     */
    void apduResult(boolean isSuccess, String apdu, int apduLength) {}
}
