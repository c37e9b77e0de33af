/* Stand-in for the Newland ME reader SDK (no reader here): the EMV data of one transaction, by tag. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

public class EmvTransInfo {
    final TLVPackage data;
    final String amountAuthorised;
    byte[] onLinePin;

    EmvTransInfo(TLVPackage data, String amountAuthorised) {
        this.data = data;
        this.amountAuthorised = amountAuthorised;
    }

    private String hex(int tag) {
        return ISOUtils.hexString(data.getValue(tag));
    }

    public Integer getTransactionType() { return data.getValue(0x9c)[0] & 0xff; }
    public String getAmountAuthorisedNumeric() { return amountAuthorised; }
    public String getAmountOtherNumeric() { return "0"; }
    public byte getCryptogramInformationData() { return data.getValue(0x9f27) == null ? (byte) 0x80 : data.getValue(0x9f27)[0]; }
    public byte[] getAppCryptogram() { return data.getValue(0x9f26); }
    public byte[] getIssuerApplicationData() { return data.getValue(0x9f10); }
    public byte[] getUnpredictableNumber() { return data.getValue(0x9f37); }
    public byte[] getAppTransactionCounter() { return data.getValue(0x9f36); }
    public byte[] getTerminalVerificationResults() { return data.getValue(0x95); }
    public byte[] getTransactionDate() { return data.getValue(0x9a); }
    public byte[] getTransactionCurrencyCode() { return data.getValue(0x5f2a); }
    public byte[] getApplicationInterchangeProfile() { return data.getValue(0x82); }
    public byte[] getTerminalCountryCode() { return data.getValue(0x9f1a); }
    public byte[] getTerminal_capabilities() { return data.getValue(0x9f33); }
    public byte[] getCvmRslt() { return data.getValue(0x9f34); }
    public String getTerminalType() { return hex(0x9f35); }
    public String getInterface_device_serial_number() { return new String(data.getValue(0x9f1e)); }
    public byte[] getDedicatedFileName() { return data.getValue(0x84); }
    public byte[] getAppVersionNumberTerminal() { return data.getValue(0x9f09); }
    public byte[] getTransactionSequenceCounter() { return data.getValue(0x9f41); }
    public byte[] getCardProductIdatification() { return data.getValue(0x9f63); }
    public byte[] getScriptExecuteRslt() { return data.getValue(0xdf31); }
    public byte[] getTransaction_status_information() { return data.getValue(0x9b); }
    public byte[] getOnLinePin() { return onLinePin; }
    public String getCardSequenceNumber() { return hex(0x5f34); }
    public String getCardNo() { return hex(0x5a).replace("F", ""); }
    public String getCardExpirationDate() { return hex(0x5f24); }
}
