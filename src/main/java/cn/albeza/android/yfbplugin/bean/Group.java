/*
 * Plain data holder for a server reply with no validation. Every field, even the success flag, is
 * a String or a nested TradeInfo, and each stays null until set.
 */
package cn.albeza.android.yfbplugin.bean;

/**
 * 服务器应答：success 为 "true"/"false"，msg 为提示，trade 为订单信息
 */
public class Group {

    private String success;
    private String msg;
    private TradeInfo trade;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TradeInfo getTrade() {
        return trade;
    }

    public void setTrade(TradeInfo trade) {
        this.trade = trade;
    }
}
