/*
 * Shows a wallet account with its balances and the order amount, takes a payment password and
 * submits a wallet payment. A pay tap with a non-empty password runs submitPay, which builds a
 * parameter map, encrypts the password, signs the key-sorted query string with MacUtil and
 * upper-cases the sign. It then wraps the same fields plus the sign in an XML document, sent as
 * the only request parameter xmlStr. callback URL-decodes the bagPay response, strips a bracket
 * pair, parses it as a Group and either confirms success and exits or shows the server message.
 * The header back button confirms before reporting "cancel" and exiting.
 */
package cn.albeza.android.yfbplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.AppManager;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.bean.TradeInfo;
import cn.albeza.android.yfbplugin.codec.EncryptUtil;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.dialog.DialogUtils;
import cn.albeza.android.yfbplugin.device.MacUtil;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.keyboard.SecureKeyboard;
import cn.albeza.android.yfbplugin.util.AmountUtil;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.PrefsUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlSerializer;

/**
 * One onClick serves the password field, the change-account link, the pay button and the header
 * left button; FileCallbackListener receives the payment response in callback.
 */
public class WalletAct extends BaseAct implements View.OnClickListener, FileCallbackListener {

    // UI引用
    TextView merchantNameText, amountText;
    TextView accText, changeAccText, accNameText, todayBalanceText, historyBalanceText,passwordText;
    Button payButton;
    Intent launchIntent;

    // 业务数据
    private TradeInfo tradeInfo;
    private String merchantName, amount, accName, historyBalance;
    private String payer;
    String unusedTextA = "";
    String unusedTextB = "";
    private String orderId;
    private String todayBalance;
    private String unusedTextC;

    // 钱包支付申请有关
    private String merchantNo;
    String appType;
    /**
     * Written by submitPay and read by buildPayXml; if encryption throws, it keeps its previous
     * value, which is null on the first attempt, and that value is what gets signed and sent.
     */
    String encryptedPayPassword = null;
    /**
     * Must be computed before buildPayXml runs, since the XML sign element reads this field.
     */
    String requestSign;

    // ===============钱包支付==Start==============//
    // 钱包支付
    private void submitPay() {
    	
        // The map holds exactly the signed fields; the sign itself is not in it and is added only
        // to the XML, so changing a field here without matching it in buildPayXml makes the two
        // disagree.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("payer", payer);
        paramMap.put("money", amount);
        paramMap.put("roleType", "");
        paramMap.put("tradeNo", orderId);
        paramMap.put("profits", "");
        paramMap.put("returnGoods", "");
        paramMap.put("sign_type", "MD5");
        paramMap.put("channelId", "");
        paramMap.put("merchantNo", merchantNo);
        paramMap.put("appType", appType);
        // 密码加密
        try {
            // The password is trimmed and encrypted with the key text given as the second
            // argument; the result replaces the plain password in both the signature and the XML.
            encryptedPayPassword = EncryptUtil.encrypt(passwordText.getText().toString().trim(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yIC\nyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzku\nJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFx\nW+BJB/BZn+uSUFQMIwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramMap.put("payPassword", encryptedPayPassword);

        // 计算mac
        requestSign = MacUtil.computeMac(buildSortedQuery(paramMap));
        requestSign = requestSign.toUpperCase();

        // Built only after requestSign is set, because the XML embeds it.
        String strXML = buildPayXml();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("xmlStr", strXML));

        // strMode "0" selects the first host and any other value the second; the response comes
        // back through callback, which recognises it by the bagPay.do path.
        sendRequest(params, this, this,
                (strMode.equals("0") ? "http://203.0.113.10:5785/paySDK"
                        : "http://wallet-server.example:9809") + "/walletAction/bagPay.do",
                1, "", HttpRequester.getMethod);
    }

    /**
     * Writes a UTF-8 document with body/walletHandle holding payer, money, payPassword, roleType,
     * tradeNo, channelId, profits, returnGoods, sign_type, sign, appType and merchantNo in that
     * order. An IOException is printed and whatever was written so far is still returned and
     * logged.
     */
    private String buildPayXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);

            // <?xml version='1.0' encoding='utf-8' standalone='no' ?>
            serializer.startDocument("utf-8", false);
            // <body>
            serializer.startTag(null, "body");
            {
                // <walletHandle>
                serializer.startTag(null, "walletHandle");
                {
                    // <payer>
                    serializer.startTag(null, "payer");
                    // 值
                    serializer.text(payer);
                    // </payer>
                    serializer.endTag(null, "payer");

                    // <money>
                    serializer.startTag(null, "money");
                    // 值
                    serializer.text(amount);
                    // </money>
                    serializer.endTag(null, "money");

                    // <payPassword>
                    serializer.startTag(null, "payPassword");
                    // 值
                    serializer.text(encryptedPayPassword);
                    // </payPassword>
                    serializer.endTag(null, "payPassword");

                    // <roleType>
                    serializer.startTag(null, "roleType");
                    // 值
                    serializer.text("");
                    // </roleType>
                    serializer.endTag(null, "roleType");

                    // <tradeNo>
                    serializer.startTag(null, "tradeNo");
                    // 值
                    serializer.text(orderId);
                    // </tradeNo>
                    serializer.endTag(null, "tradeNo");

                    // <channelId>
                    serializer.startTag(null, "channelId");
                    // 值
                    serializer.text("");
                    // </channelId>
                    serializer.endTag(null, "channelId");

                    // <profits>
                    serializer.startTag(null, "profits");
                    // 值
                    serializer.text("");
                    // </profits>
                    serializer.endTag(null, "profits");

                    // <returnGoods>
                    serializer.startTag(null, "returnGoods");
                    // 值
                    serializer.text("");
                    // </returnGoods>
                    serializer.endTag(null, "returnGoods");

                    // <sign_type>
                    serializer.startTag(null, "sign_type");
                    // 值
                    serializer.text("MD5");
                    // </sign_type>
                    serializer.endTag(null, "sign_type");

                    // <sign>
                    serializer.startTag(null, "sign");
                    // 值
                    serializer.text(requestSign);
                    // </sign>
                    serializer.endTag(null, "sign");

                    // <appType>
                    serializer.startTag(null, "appType");
                    // 值
                    serializer.text(appType);
                    // </appType>
                    serializer.endTag(null, "appType");

                    // <merchantNo>
                    serializer.startTag(null, "merchantNo");
                    // 值
                    serializer.text(merchantNo);
                    // </merchantNo>
                    serializer.endTag(null, "merchantNo");
                }
                // </walletHandle>
                serializer.endTag(null, "walletHandle");
            }
            // </body>
            serializer.endTag(null, "body");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppLogger.getInstance().log("strXml=" + writer.toString());

        return writer.toString();
    }

    private void formatAmounts() {
        AmountUtil.parseAmount(amount);
        AmountUtil.parseAmount(historyBalance);
    }

    private void addSortedParams(List<NameValuePair> params, Map<String, String> paramsMap) {
        List<String> keys = new ArrayList<String>(paramsMap.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            params.add(new BasicNameValuePair(keys.get(i) + "", paramsMap.get(keys.get(i))));
        }
    }

    /**
     * Keys are sorted by String natural order, which is case-sensitive, so the pay map signs as
     * appType, channelId, merchantNo, money, payPassword, payer, profits, returnGoods, roleType,
     * sign_type, tradeNo. "payPassword" comes before "payer" because 'P' sorts before 'e'. A null
     * value is appended by StringBuffer as the text "null".
     */
    private String buildSortedQuery(Map<String, String> paramsMap) {
        List<String> keys = new ArrayList<String>(paramsMap.keySet());
        Collections.sort(keys);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            if (i != 0)
                result.append("&");
            result.append(keys.get(i)).append("=").append(paramsMap.get(keys.get(i)));
        }
        AppLogger.getInstance().log("钱包请求参数排序=" + result.toString());

        return result.toString();
    }

    // ===============钱包支付==End==============//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "ds" picks the large-screen layout; "phone" and any other value use the same standard
        // layout.
        if (str_layout_type.equals("ds")) { // 大屏
            setContentView(R.layout.ds_wallet_act);
        } else if (str_layout_type.equals("phone")) { // 手机
            setContentView(R.layout.wallet_act);
       
        } else { // 默认
            setContentView(R.layout.wallet_act);
        }
        // Sets the header title before bindWidget and setWidget; setWidget needs the views found
        // by bindWidget and also wires mBtnLeft.
        initHeadView(this, "钱包支付");
        bindWidget();
        setWidget();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the base class, so back behaves as it does in BaseAct.
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void bindWidget() {
        super.bindWidget();
        merchantNameText = (TextView) findViewById(R.id.login_txt_merchantname);
        amountText = (TextView) findViewById(R.id.login_txt_amount);
        accText = (TextView) findViewById(R.id.wallet_txt_acc);
        changeAccText = (TextView) findViewById(R.id.wallet_txt_change_acc);
        accNameText = (TextView) findViewById(R.id.wallet_txt_acc_name);
        todayBalanceText = (TextView) findViewById(R.id.wallet_txt_todaybalance);
        historyBalanceText = (TextView) findViewById(R.id.wallet_txt_hisbalance);
        passwordText = (TextView) findViewById(R.id.wallet_edtxt_pwd);
        payButton = (Button) findViewById(R.id.login_btn_login);
    }

    @Override
    public void setWidget() {
        super.setWidget();
       
        // appType comes from shared preferences, not the intent, and is both signed and sent in
        // the XML.
        appType = PrefsUtil.getInstance().get("app_file", mContext, "apptype_key");
        // The same extra keys are written back when the user switches account, so LoginAct
        // receives the order again.
        merchantName = getIntent().getStringExtra("merhantNameK");
        amount = getIntent().getStringExtra("amountK");
        merchantNo = getIntent().getStringExtra("merchantNoK");
        orderId = getIntent().getStringExtra("orderIdK");
        // The wallet account is both displayed and used as the signed payer field.
        payer = getIntent().getStringExtra("loginAccK");// 取到用户输入的钱包账户
        accName = getIntent().getStringExtra("accNameK");
        todayBalance = getIntent().getStringExtra("todayBalanceK");
        historyBalance = getIntent().getStringExtra("historyBalanceK");

        merchantNameText.setText(merchantName);
        amountText.setText(amount + "元");
        accText.setText(payer);
        accNameText.setText(accName);
        todayBalanceText.setText(todayBalance + "元");
        historyBalanceText.setText(historyBalance + "元");
        payButton.setText("确认支付");
        
        // Action：密码点击事件
        passwordText.setOnClickListener(this);
        // 切换账户点击事件
        changeAccText.setOnClickListener(this);
     // 付款点击事件
        payButton.setOnClickListener(this);
        // The header left button shares this onClick; the home_head_left case handles it with the
        // abandon-payment dialog.
        mBtnLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 切换账户（使钱包登录界面重新展现）
            case R.id.wallet_txt_change_acc:
                // 跳转到登录界面
                launchIntent = new Intent(this, LoginAct.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("merhantNameK", merchantName);
                launchIntent.putExtra("merchantNoK", merchantNo);
                launchIntent.putExtra("orderIdK", orderId);
                launchIntent.putExtra("amountK", amount);
                startActivity(launchIntent);
                break;

            case R.id.wallet_edtxt_pwd:
            	// The password is entered through SecureKeyboard, which writes into passwordText.
            	SecureKeyboard.show(this, passwordText, "");
                break;
            case R.id.login_btn_login:
                // The empty check does not trim, while submitPay does, so a password of only
                // spaces passes here and an empty string is encrypted.
                if (TextUtils.isEmpty(passwordText.getText().toString())) {
                    ToastUtil.showToast(mContext, "请输入支付密码");
                } else {
                    submitPay();
                }
                break;
            case R.id.home_head_left:
                new AlertDialogBuilder(mContext)
                        .build()
                        .setMessage("是否放弃支付？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming reports "cancel" before the app exits; the negative
                                // button only closes the dialog.
                                reportPayEnd("cancel");
                                AppLogger.getInstance().error("ExitApp");
                                AppManager.getInstance().exitApp(mContext);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;

            default:
                break;
        }

    }

    @Override
    public void callBack(int requestCode, Object obj) {

    }

    @Override
    public void callBack(Object obj) {

    }

    @Override
    public void callBackStr(int requestCode, String resultCode) {

    }

    @Override
    public void callback(Integer id, String url, String result) {
        // Only bagPay responses are handled; id -1 shows a payment error, id 0 parses the body,
        // and any other id does nothing.
        if (url.contains("/walletAction/bagPay.do")) {
            if (id == -1) {
                DialogUtils.showWarning(mContext, "钱包支付异常");
            } else if (id == 0) {
                AppLogger.getInstance().error("----------请求订单信息成功-----------------");
                String node = result;
                try {
                    AppLogger.getInstance().error("----------解码start-----------------");
                    result = URLDecoder.decode(result, "utf-8");
                    AppLogger.getInstance().error("----------截取前的解码数据-----------------"+ result);
                    int length = result.length();
                    node = result;
                    // If the decoded text contains '[' anywhere, its first and last characters are
                    // dropped, so "[{"success":"true"}]" becomes "{"success":"true"}".
                    if (result.contains("[")) {
                        // 去掉首尾的方括号
                        node = result.substring(1, length-1);
                    }
                    AppLogger.getInstance().error("----------截取后的解码数据-----------------"+ node);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // After a decoding failure node still holds the raw response, and parsing
                    // continues with it.
                    DialogUtils.showWarning(mContext, mContext.getResources().getString(R.string.parse_hint_exception));
                    AppLogger.getInstance().error("----------解码异常-----------------");
                }
                Group group = JSONObject.parseObject(node, Group.class);
                String success = group.getSuccess();
                // "true" shows a non-cancelable success dialog whose confirm reports "success" and
                // exits; "false" shows the server's msg; any other value shows nothing.
                if (success.equals("true")) {
                    new AlertDialogBuilder(mContext)
                            .build()
                            .setTitle("温馨提示")
                            .setMessage("支付成功")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reportPayEnd("success");
                                    AppLogger.getInstance().error("ExitApp");
                                    AppManager.getInstance().exitApp(mContext);
                                }
                            }).setCancelable(false)
                            .show();
                } else if (success.equals("false")) {
                    DialogUtils.showWarning(mContext, group.getMsg());
                }
            }
        }
    }

    @Override
    public void callbackByte(Integer id, String url, byte[] result) {

    }

    @Override
    public void callbackBigFile(Integer id, String result) {

    }

}
