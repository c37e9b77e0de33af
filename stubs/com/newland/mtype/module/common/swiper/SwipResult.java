/* Stand-in for the Newland ME reader SDK (no reader here): what a track read gave. */
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    private final SwipResultType rsltType;
    private final Account account;
    private final byte[] firstTrackData, secondTrackData, thirdTrackData, ksn;
    private final String validDate, serviceCode;

    public SwipResult(SwipResultType rsltType, Account account, byte[] firstTrackData, byte[] secondTrackData,
            byte[] thirdTrackData, String validDate, String serviceCode, byte[] ksn) {
        this.rsltType = rsltType;
        this.account = account;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.validDate = validDate;
        this.serviceCode = serviceCode;
        this.ksn = ksn;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public Account getAccount() {
        return account;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public static class Account {
        private final String acctNo, acctHashId;

        public Account(String acctNo, String acctHashId) {
            this.acctNo = acctNo;
            this.acctHashId = acctHashId;
        }

        public String getAcctNo() {
            return acctNo;
        }

        public String getAcctHashId() {
            return acctHashId;
        }
    }
}
