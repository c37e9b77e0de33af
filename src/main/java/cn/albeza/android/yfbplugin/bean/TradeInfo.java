/*
 * Plain data holder for one order's details, with one getter and setter per field and no
 * validation. Every field starts null and keeps whatever string it is given.
 */
package cn.albeza.android.yfbplugin.bean;

/**
 * 订单信息：returnCode 为 SUCCESS/FAIL，totalFee 为金额（元）
 */
public class TradeInfo {

    /**
     * Stored as free text: any string is accepted, not just the two values the class comment
     * names.
     */
    private String returnCode;
    private String returnMsg;
    private String merchantNo;
    private String tradeNo;
    private String subject;
    /**
     * Kept as a String, so any arithmetic needs parsing first, and malformed amounts are not
     * rejected here.
     */
    private String totalFee;
    private String body;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
