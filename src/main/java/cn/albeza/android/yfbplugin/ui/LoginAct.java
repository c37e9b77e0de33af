/*
 * Runs the wallet login screen. setWidget reads the order details from the launching intent and
 * shows them, and the login button sends the account and a MAC of the password to the wallet login
 * endpoint through sendRequest. callback then parses the JSON reply and, on success, opens
 * WalletAct with the order and account details. The quick-pay and card links forward the same
 * order to their screens, and both the back key and the left header button ask whether to give up
 * the payment.
 */
package cn.albeza.android.yfbplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.device.MacUtil;
import cn.albeza.android.yfbplugin.dialog.DialogUtils;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 钱包登录界面: 显示商户与金额, 登录钱包后进入钱包支付; 也可转到快捷支付或刷卡支付
 */
public class LoginAct extends BaseAct implements View.OnClickListener, FileCallbackListener {
	/**
	 * Filled only in setWidget and passed on unchanged by withOrder.
	 */
	private String merchantName, amount, merchantNo, orderId;
	EditText accEdit, pwdEdit;
	Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		initHeadView(this, "钱包登录");
		// bindWidget must run before setWidget, because setWidget attaches the click listener to
		// loginButton.
		bindWidget();
		setWidget();
	}

	@Override
	public void bindWidget() {
		accEdit = (EditText) findViewById(R.id.login_edtxt_acc);
		pwdEdit = (EditText) findViewById(R.id.login_edtxt_pwd);
		loginButton = (Button) findViewById(R.id.login_btn_login);
	}

	@Override
	public void setWidget() {
		merchantName = getIntent().getStringExtra("merhantNameK");
		amount = getIntent().getStringExtra("amountK");
		merchantNo = getIntent().getStringExtra("merchantNoK");
		orderId = getIntent().getStringExtra("orderIdK");
		((TextView) findViewById(R.id.login_txt_merchantname)).setText(merchantName);
		((TextView) findViewById(R.id.login_txt_amount)).setText(amount + "元");
		loginButton.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		findViewById(R.id.login_txt_quickpay).setOnClickListener(this);
		findViewById(R.id.login_txt_card).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键: 同返回按钮, 询问是否放弃支付
			askToGiveUpPay();
			// Returning true consumes the key, so the screen is not closed unless the user
			// confirms.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_left: // 放弃支付
			askToGiveUpPay();
			break;
		case R.id.login_btn_login:
			// The check uses the raw text, so an account made only of spaces passes and is then
			// sent trimmed to empty.
			if (TextUtils.isEmpty(accEdit.getText()) || TextUtils.isEmpty(pwdEdit.getText())) {
				ToastUtil.showToast(mContext, "请输入钱包账户和登录密码");
				break;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginAcc", accEdit.getText().toString().trim()));
			// The password is not sent as typed. It is replaced by MacUtil.computeMac of the
			// untrimmed text, whereas the account is trimmed.
			params.add(new BasicNameValuePair("loginPwd", MacUtil.computeMac(pwdEdit.getText().toString())));
			// A strMode of "0" picks the first base address and any other value picks the second.
			// The login path is appended to either one.
			sendRequest(params, this, this, (strMode.equals("0") ? "http://203.0.113.10:5785/paySDK"
					: "http://wallet-server.example:9809") + "/walletAction/login.do", 1, "",
					HttpRequester.getMethod);
			break;
		case R.id.login_txt_quickpay:
			startActivity(withOrder(new Intent(this, QuickPayAct.class)));
			break;
		case R.id.login_txt_card:
			startActivity(withOrder(new Intent(this, DeviceChoiceAct.class)));
			break;
		}
	}

	/**
	 * Writes the four order values under the same keys that setWidget reads, so the next screen
	 * can read them the same way. Returns the same intent for chaining.
	 */
	private Intent withOrder(Intent intent) {
		intent.putExtra("merhantNameK", merchantName);
		intent.putExtra("merchantNoK", merchantNo);
		intent.putExtra("orderIdK", orderId);
		intent.putExtra("amountK", amount);
		return intent;
	}

	@Override
	public void callback(Integer tag, String url, String result) {
		// Replies to any other URL are ignored.
		if (!url.contains("/walletAction/login.do")) {
			return;
		}
		// A tag of -1 marks a failed request, so a generic warning is shown and the body is not
		// parsed.
		if (tag == -1) {
			DialogUtils.showWarning(mContext, getString(R.string.http_hint_exception));
			return;
		}
		JSONObject answer = JSONObject.parseObject(result);
		// The success field is compared as a string, so a missing field takes the else branch and
		// shows msg.
		if ("true".equals(answer.getString("success"))) {
			Intent intent = withOrder(new Intent(this, WalletAct.class));
			// The account is read again from the field when the reply arrives.
			intent.putExtra("loginAccK", accEdit.getText().toString().trim());
			intent.putExtra("accNameK", answer.getString("accName"));
			intent.putExtra("todayBalanceK", answer.getString("todayBalance"));
			intent.putExtra("historyBalanceK", answer.getString("historyBalance"));
			startActivity(intent);
		} else {
			DialogUtils.showWarning(mContext, answer.getString("msg"));
		}
	}

	/**
	 * These callbacks are required by FileCallbackListener and do nothing here.
	 */
	@Override
	public void callBack(Object result) {
	}

	@Override
	public void callBack(int what, Object result) {
	}

	@Override
	public void callBackStr(int what, String result) {
	}

	@Override
	public void callbackBigFile(Integer what, String path) {
	}

	@Override
	public void callbackByte(Integer what, String url, byte[] result) {
	}
}
