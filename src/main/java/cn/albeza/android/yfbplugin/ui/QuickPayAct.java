/*
 * Collects card-holder, card and SMS-code input for a quick card payment, sends it encrypted to a
 * fastPay endpoint, and opens QuickPayResultAct when the reply reports success. onCreate picks a
 * layout, then bindWidget finds the views and setWidget reads merchant name, amount, merchant
 * number and order id from the launching Intent. The auth-code button builds orderNo and hands it,
 * with amount, card, phone and merchant number, to the shared SmsCodeTimer. The confirm button
 * runs validateInputs and then submitPayment, which signs, chunks and encrypts the fields through
 * buildSignedChunks. The server reply arrives in callback, which either forwards trade details as
 * extras or shows a hint dialog.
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
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.device.MacUtil;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.codec.Base64Utils;
import cn.albeza.android.yfbplugin.codec.EncryptUtil;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.util.ToastUtil;
import cn.albeza.android.yfbplugin.util.TimeUtil;
import cn.albeza.android.yfbplugin.util.CardNoFormatter;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 快捷支付界面
 * 
 */
public class QuickPayAct extends BaseAct implements View.OnClickListener,
		FileCallbackListener {

	/**
	 * Filled from the launching Intent in setWidget; amount and merchantNo feed both the SMS-code
	 * request and the payment data, while orderId is sent as phoneOrderNo inside the data and as
	 * the plain orderNo parameter.
	 */
	private String merchantName;
	private String amount;
	private String merchantNo;
	private String orderId;

	TextView merchantNameText; // 商户名称
	TextView amountText; // 交易金额
	EditText nameEdit; // 持卡人姓名
	EditText idCardEdit; // 持卡人身份证号
	EditText cardNoEdit; // 卡号
	EditText cvv2Edit; // cvv2
	EditText validDateEdit; // 有效期
	EditText phoneEdit; // 手机号码
	EditText authCodeEdit; // 验证码
	Button authCodeButton; // 获取验证码
	Button confirmButton; // 确认支付
	/**
	 * Used only by callback to launch the result screen; setWidget declares its own local of the
	 * same name.
	 */
	private Intent intent;

	@Override
	public void bindWidget() {
		super.bindWidget();
		merchantNameText = (TextView) findViewById(R.id.login_txt_merchantname);
		amountText = (TextView) findViewById(R.id.login_txt_amount);
		nameEdit = (EditText) findViewById(R.id.quick_edtxt_username);
		idCardEdit = (EditText) findViewById(R.id.quick_edtxt_idcard);
		cardNoEdit = (EditText) findViewById(R.id.quick_edtxt_cardno);
		cvv2Edit = (EditText) findViewById(R.id.quick_edtxt_cvv2);
		validDateEdit = (EditText) findViewById(R.id.quick_edtxt_vailddate);
		phoneEdit = (EditText) findViewById(R.id.quick_edtxt_phoneno);
		authCodeEdit = (EditText) findViewById(R.id.quick_edtxt_authcode);
		authCodeButton = (Button) findViewById(R.id.quick_btn_authcode);
		confirmButton = (Button) findViewById(R.id.login_btn_login);

	}

	/**
	 * Replies whose url lacks the fastPay path are ignored. For that path, requestCode -1 shows
	 * the generic R.string.http_hint_exception dialog and 0 parses the JSON body into Group.
	 */
	@Override
	public void callback(Integer requestCode, String url, String result) {
		if (url.contains("/payAction/fastPay.do")) { // 快捷支付接口返回

			if (requestCode == -1) {
				new AlertDialogBuilder(mContext)
						.builder()
						.setTitle("温馨提示")
						.setMessage(
								mContext.getResources().getString(
										R.string.http_hint_exception))
						.setPositiveButton("确认",
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AppLogger.getInstance().error("ExitApp");
									}
								}).show();
			} else if (requestCode == 0) {
				AppLogger.getInstance()
						.error("----------请求订单信息成功-----------------");
				Group group = JSONObject.parseObject(result, Group.class);
				String success = group.getSuccess();
				// Values other than "true"/"false", or a returnCode other than "SUCCESS"/"FAIL",
				// fall through with no dialog and no navigation.
				if (success.equals("true")) {
					String returnCode = group.getTrade().getReturnCode();
					if (returnCode.equals("SUCCESS")) {
						// The extra keys must match those read in QuickPayResultAct.setWidget
						// exactly, including "merchangNoK"; the card number is taken from the form
						// field, not from the reply.
						intent = new Intent(this, QuickPayResultAct.class);
						intent.putExtra("merchantNameK", group.getTrade()
								.getBody());
						intent.putExtra("merchangNoK", group.getTrade()
								.getMerchantNo());
						intent.putExtra("bankNoK", cardNoEdit.getText()
								.toString());
						intent.putExtra("tradeTypeK", "快捷支付");
						intent.putExtra("tradeIdK", group.getTrade()
								.getTradeNo());
						intent.putExtra("tradeStateK", "成功");
						intent.putExtra("tradeAmountK", group.getTrade()
								.getTotalFee());
						startActivity(intent);
					} else if (returnCode.equals("FAIL")) {
						String returnMsg = group.getTrade().getReturnMsg();
						showHintDialog(returnMsg);
					}
				} else if (success.equals("false")) {
					showHintDialog(group.getMsg());
				}
			}
		}
	}

	// n位随机数字
	public static String randomDigits(int n) {
		// Concatenates n results of nextInt(9) as decimal text, so randomDigits(3) gives a
		// three-character string such as "507"; n of 0 gives an empty string.
		Random rnd = new Random();
		String rand = "";
		for (int i = 0; i < n; i++) {
			rand += rnd.nextInt(9);
		}

		return rand;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_btn_authcode: // 获取验证码
			// 验证手机号是否有效
			boolean isPhoneNum = CardNoFormatter.isMobileNo(phoneEdit
					.getText().toString());
			// orderNo is assigned only in this branch, so confirming without first requesting a
			// code submits whatever orderNo held before, which is null on a fresh screen.
			if (isPhoneNum) {
				// Timestamp text followed by three random digits, e.g. a timestamp string plus
				// "507".
				orderNo = TimeUtil.getTimeStamp()
						+ randomDigits(3);

				SmsCodeTimer timer = SmsCodeTimer.getInstance();
				timer.requestSmsCode(QuickPayAct.this, authCodeButton, orderNo,
						amount, cardNoEdit.getText().toString(), phoneEdit
								.getText().toString(), "PURCHASE", merchantNo);
			} else {
				ToastUtil.show(QuickPayAct.this, "请输入正确的手机号");
			}
			break;
		case R.id.login_btn_login: // 确认支付
			// Nothing is sent unless every field passes; validateInputs shows the toast itself.
			if (validateInputs()) {
				submitPayment();
			}
			break;
		}
	}

	/**
	 * 验证输入
	 * 
	 * @return 验证结果 true:验证通过 false:验证未通过
	 */
	private boolean validateInputs() {
		// Checks run in a fixed order and stop at the first failure, whose message is toasted;
		// e.g. an empty name with a bad card number reports only the name. Length checks count
		// characters: cvv2 must be exactly 3, validity exactly 4, code exactly 6.
		String msg = null;
		boolean result = false;
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			msg = "请输入持卡人姓名";
		}else if (CardNoFormatter.getInstance().isInvalidIdCard(idCardEdit.getText().toString())) {
			msg = "请输入有效身份证号";
		} else if (!CardNoFormatter.isBankCardNo(cardNoEdit.getText()
				.toString())) {
			msg = "请输入有效银行卡号";
		} else if (TextUtils.isEmpty(cvv2Edit.getText().toString())) {
			msg = "卡验证码不能为空";
		} else if (cvv2Edit.getText().toString().length() != 3) {
			msg = "请输入3位卡验证码";
		} else if (TextUtils.isEmpty(validDateEdit.getText().toString())) {
			msg = "有效期不能为空";
		} else if (validDateEdit.getText().toString().length() != 4) {
			msg = "请输入4位有效期";
		} else if (!CardNoFormatter.isMobileNo(
				phoneEdit.getText().toString())) {
			msg = "请输入有效手机号";
		} else if (TextUtils.isEmpty(authCodeEdit.getText().toString())) {
			msg = "验证码不能为空";
		} else if (authCodeEdit.getText().toString().length() != 6) {
			msg = "验证码不合法";
		} else {
			result = true;
		}
		if (!result) {
			ToastUtil.show(this, msg);
		}
		return result;
	}

	/**
	 * 向服务器提交支付
	 */
	private void submitPayment() {
		NameValuePair param;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String url = null;
		// HashMap iteration order decides the field order of the signed string; the MAC is
		// computed over that same string, so sign and data stay consistent whatever the order.
		Map<String, String> quickPayDataFormat = new HashMap<String, String>(); // 拼接数据
		quickPayDataFormat.put("amount", amount);
		quickPayDataFormat.put("cardNo", cardNoEdit.getText().toString());
		quickPayDataFormat.put("cvv2", cvv2Edit.getText().toString());
		quickPayDataFormat.put("mobileNo", phoneEdit.getText().toString());
		// Swaps the two halves of the 4-character validity, e.g. "1227" becomes "2712"; this
		// relies on validateInputs having ensured length 4, otherwise substring would throw.
		quickPayDataFormat.put("validDate",
				validDateEdit.getText().toString().substring(2, 4)
						+ validDateEdit.getText().toString().substring(0, 2));
		quickPayDataFormat.put("isNewCredit", "yes");
		quickPayDataFormat.put("merchantNo", merchantNo);
		quickPayDataFormat.put("orderNo", orderNo);
		quickPayDataFormat.put("phoneOrderNo", orderId);
		quickPayDataFormat.put("verifyCode", authCodeEdit.getText().toString());
		quickPayDataFormat.put("bizName", "PURCHASE");
		quickPayDataFormat.put("idCred", idCardEdit.getText().toString());
		quickPayDataFormat.put("name", nameEdit.getText().toString());
		// String concatenation in buildSignedChunks renders a null value as "null", so these
		// entries go out as "productName=null" and similar, and deviceNo as "deviceNo=".
		quickPayDataFormat.put("deviceNo", "");
		quickPayDataFormat.put("productName", null);
		quickPayDataFormat.put("productMark", null);
		quickPayDataFormat.put("url", null);

		ArrayList<String> listData = buildSignedChunks(quickPayDataFormat); // 格式化数据
		// Each encrypted chunk becomes its own "data" parameter in chunk order, followed by one
		// plain orderNo parameter.
		for (String i : listData) {
			param = new BasicNameValuePair("data", i);
			params.add(param);
		}		
		param = new BasicNameValuePair("orderNo", orderId);
		params.add(param);
		// strMode "0" selects one base address and any other value the other; both append the same
		// fastPay path.
		url = (strMode.equals("0") ? "http://203.0.113.10:5785/paySDK"
				: "http://bag.pay.example:9809") + "/payAction/fastPay.do";
		sendRequest(params, this, QuickPayAct.this, url, 1, "",
				HttpRequester.postMethod);
	}

	/**
	 * Joins entries as key=value&, MACs that string without its trailing &, appends sign=<mac>,
	 * splits the result by UTF-8 size and returns the Base64 ciphertext of each piece in order.
	 */
	private static ArrayList<String> buildSignedChunks(
			Map<String, String> dataMap) { // 依次分段加密, 每段的UTF-8字节不超过117个(RSA一次可加密的最大长度),最后一段以实际长度加密
		String allData = "";
		for (Map.Entry<String, String> i : dataMap.entrySet()) {
			allData = allData + i.getKey() + "=" + i.getValue() + "&";
		}
		String resultAll = null;
		ArrayList<String> arrayList = new ArrayList<String>();
		String sign = MacUtil.calculateMac(allData.substring(0,
				allData.length() - 1));
		allData = allData + "sign=" + sign;

		List<String> chunks = new ArrayList<String>();
		int start = 0, bytes = 0;
		// Steps one code point at a time so a surrogate pair is never split; size is that code
		// point's UTF-8 length, 1 to 4. When adding it would pass 117, the chunk closes before it.
		// E.g. 250 ASCII characters give chunks of 117, 117 and 16 bytes; all 3-byte characters
		// give 39 per chunk.
		for (int end = 0; end < allData.length(); end = allData.offsetByCodePoints(end, 1)) {
			int size = allData.substring(end, allData.offsetByCodePoints(end, 1))
					.getBytes(StandardCharsets.UTF_8).length;
			if (bytes + size > 117) {
				chunks.add(allData.substring(start, end));
				start = end;
				bytes = 0;
			}
			bytes += size;
		}
		// The remainder is always added, so the list ends with the last partial chunk.
		chunks.add(allData.substring(start));
		int forSize = chunks.size();
		AppLogger.getInstance().debug("forSize=" + forSize);
		String encryptedChunks[] = new String[forSize];

		for (int i = 0; i < forSize; i++) {
			try {
				encryptedChunks[i] = Base64Utils.encode(EncryptUtil
						.encrypt(chunks.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// resultAll joins the ciphertexts with "&data=" only for the debug log; the returned
			// list is what gets sent.
			if (i == 0) {
				resultAll = encryptedChunks[0];

			} else {
				resultAll = resultAll + "&data=" + encryptedChunks[i];
			}
			arrayList.add(encryptedChunks[i]);
		}
		AppLogger.getInstance().debug("tempResult=" + resultAll);
		return arrayList;
	}

	/**
	 * Built in onClick from a timestamp and three random digits and sent inside the signed data as
	 * orderNo.
	 */
	String orderNo; // 短信订单号

	/**
	 * 提示框
	 */
	private void showHintDialog(String message) {
		// The confirm listener does nothing further.
		new AlertDialogBuilder(mContext).builder().setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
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
		// "ds" selects the ds layout; "phone" and any other value use quickpay_act. bindWidget
		// must precede setWidget, which uses the views it finds.
		if (str_layout_type.equals("ds")) {
			setContentView(R.layout.ds_quickpay_act);
		} else if (str_layout_type.equals("phone")) {
			setContentView(R.layout.quickpay_act);
		} else {
			setContentView(R.layout.quickpay_act);
		}
		initHeadView(this, "");
		bindWidget();
		setWidget();
	}
	
	@Override
	public void setWidget() {
		super.setWidget();
		Intent intent = getIntent();
		// These keys must match what the launching activity puts, including the spelling
		// "merhantNameK" used by SimplePayAct.
		merchantName = intent.getStringExtra("merhantNameK");
		amount = intent.getStringExtra("amountK");
		merchantNo = intent.getStringExtra("merchantNoK");
		orderId = intent.getStringExtra("orderIdK");

		merchantNameText.setText(merchantName); // 商户名称
		// A missing amount extra displays as "null元".
		amountText.setText(amount + "元"); //交易金额

		confirmButton.setText("确认支付");
		authCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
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
