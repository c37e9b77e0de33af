/*
 * Shows the order's merchant name and amount and lets the user choose a payment path or give up.
 * setWidget reads four extras from the launching Intent and wires the pay button, the header's
 * left button and the quick-pay text to onClick. The pay button opens BluetoothKSNAct and the
 * quick-pay text opens QuickPayAct, each with the same four extras under the keys they were read
 * with. The header's left button and the back key both call askToGiveUpPay.
 */
package cn.albeza.android.yfbplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.TradeInfo;
import cn.albeza.android.yfbplugin.device.bluetooth.BluetoothKSNAct;
import cn.albeza.android.yfbplugin.parse.WalletApp;

import java.util.ArrayList;

/**
 * 首页界面
 * 
 */
public class SimplePayAct extends BaseAct implements View.OnClickListener,
		FileCallbackListener {
	private TradeInfo tradeInfo;
	WalletApp selectedWalletApp;

	TextView merchantNameText;
	TextView amountText;
	Button payButton;

	ArrayList<WalletApp> walletApps;
	private String merchantName;
	private String amount;
	private String merchantNo;
	private String orderId;

	/**
	 * Reused for both launches in onClick; setWidget declares its own local of the same name.
	 */
	Intent intent;

	@Override
	public void bindWidget() {
		super.bindWidget();
		merchantNameText = (TextView) findViewById(R.id.login_txt_merchantname);
		amountText = (TextView) findViewById(R.id.login_txt_amount);
		payButton = (Button) findViewById(R.id.login_btn_login);
	}

	@Override
	public void callback(Integer requestCode, String url, String result) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_left: // 放弃支付
			askToGiveUpPay();
			break;
		case R.id.login_btn_login: // 跳转到KSN界面
			// The extra keys match what QuickPayAct.setWidget reads, including "merhantNameK", so
			// the receiving screen finds the order data.
			intent = new Intent(this, BluetoothKSNAct.class);
			intent.putExtra("merhantNameK", merchantName);
			intent.putExtra("merchantNoK", merchantNo);
			intent.putExtra("orderIdK", orderId);
			intent.putExtra("amountK", amount);
			startActivity(intent);
			break;

		case R.id.login_txt_quickpay: // 便捷支付
			intent = new Intent(this, QuickPayAct.class);
			intent.putExtra("merhantNameK", merchantName);
			intent.putExtra("merchantNoK", merchantNo);
			intent.putExtra("orderIdK", orderId);
			intent.putExtra("amountK", amount);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void callbackBigFile(Integer requestCode, String fileSavePath) {

	}

	@Override
	public void callbackByte(Integer requestCode, String url,
			byte[] result) {

	}

	/**
	 * Activity Start
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_act);
		initHeadView(this, "");
		bindWidget();
		setWidget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setWidget() {
		super.setWidget();
		Intent intent = getIntent();
		// Values stay null if the launcher omitted a key; they are forwarded as-is in onClick.
		merchantName = intent.getStringExtra("merhantNameK");
		amount = intent.getStringExtra("amountK");
		merchantNo = intent.getStringExtra("merchantNoK");
		orderId = intent.getStringExtra("orderIdK");
		merchantNameText.setText(merchantName); // 商户名称
		amountText.setText(amount + "元"); // 交易金额
		// Overrides the empty title that onCreate passed to initHeadView.
		mTxtTitle.setText("订单信息");

		payButton.setText("去支付");
		payButton.setOnClickListener(this);
		// The header's left button is routed to onClick, where home_head_left calls
		// askToGiveUpPay.
		mBtnLeft.setOnClickListener(this);
		findViewById(R.id.login_txt_quickpay).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so only askToGiveUpPay runs and the default back
		// handling is skipped; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK: // 返回键
			askToGiveUpPay();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void callBack(Object message) {

	}

	@Override
	public void callBack(int mark, Object obj) {

	}

	@Override
	public void callBackStr(int mark, String message) {

	}
}
