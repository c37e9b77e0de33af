/*
 * Shows the outcome of a quick payment from Intent extras put by QuickPayAct.callback and ends the
 * payment flow when confirm is pressed. onCreate sets the layout and the header title, bindWidget
 * finds the views and attaches the click listener, and setWidget fills each text view. The
 * header's left button is hidden, so the confirm button is the on-screen way out; it calls
 * reportPayEnd with "success" and then finishes every activity through AppManager.
 */
package cn.albeza.android.yfbplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.base.AppManager;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.CardNoFormatter;

/**
 * 快捷支付结果的显示界面
 * 
 */
public class QuickPayResultAct extends BaseAct implements View.OnClickListener,
		FileCallbackListener {
	TextView merchantNameText; // 商户名称
	TextView merchantNoText; // 商户号
	TextView bankNoText; // 银行卡号
	TextView tradeTypeText; // 交易类型
	TextView orderIdText;// 订单编号
	TextView tradeStateText; // 交易状态
	TextView amountText; // 交易金额
	Button confirmButton; // 确认按钮
	private ImageView headImage;
	private Intent intent;

	@Override
	public void bindWidget() {
		super.bindWidget();
		merchantNameText = (TextView) findViewById(R.id.quickpay_txt_merchantname);
		merchantNoText = (TextView) findViewById(R.id.quickpay_txt_merchantno);
		bankNoText = (TextView) findViewById(R.id.quickpay_txt_bankno);
		tradeTypeText = (TextView) findViewById(R.id.quickpay_txt_tradetype);
		orderIdText = (TextView) findViewById(R.id.quickpay_txt_orderid);
		tradeStateText = (TextView) findViewById(R.id.quickpay_txt_tradestate);
		amountText = (TextView) findViewById(R.id.quickpay_txt_amount);
		confirmButton = (Button) findViewById(R.id.login_btn_login);
		// The listener is attached here, unlike QuickPayAct, which attaches it in setWidget.
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void callback(Integer requestCode, String url, String result) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login: // 确认
			// 通知调用方支付结束
			reportPayEnd("success");
			// 销毁所有的Activity
			AppLogger.getInstance().error("ExitApp");
			AppManager.getInstance().finishAllActivity(mContext);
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
		// "ds" selects the ds result layout; "phone" and any other value use quickpay_result_act.
		if (str_layout_type.equals("ds")) {
			setContentView(R.layout.ds_quickpay_result_act);
		} else if (str_layout_type.equals("phone")) {
			setContentView(R.layout.quickpay_result_act);
		} else {
			setContentView(R.layout.quickpay_result_act);
		}
		initHeadView(this, "交易详情");
		bindWidget();
		setWidget();

	}
	
	@Override
	public void setWidget() {
		super.setWidget();
		// Hiding the header's left button leaves confirm as the on-screen exit.
		mBtnLeft.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		
		// Keys must match QuickPayAct's putExtra names exactly, including "merchangNoK"; a missing
		// key shows as empty or, for the amount, as "null元".
		merchantNameText.setText(intent.getStringExtra("merchantNameK"));
		merchantNoText.setText(intent.getStringExtra("merchangNoK"));
		// The raw card number from the form is passed through CardNoFormatter.formatCardNo for
		// display.
		bankNoText.setText(CardNoFormatter.formatCardNo(intent.getStringExtra("bankNoK")));
		tradeTypeText.setText(intent.getStringExtra("tradeTypeK"));
		orderIdText.setText(intent.getStringExtra("tradeIdK"));
		tradeStateText.setText(intent.getStringExtra("tradeStateK"));
		amountText.setText(intent.getStringExtra("tradeAmountK") + "元");
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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
