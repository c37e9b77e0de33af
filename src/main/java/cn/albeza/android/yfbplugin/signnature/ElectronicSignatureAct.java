/*
 * Collects a handwritten signature for a card payment, submits the payment, and opens a result
 * screen when the server reports success. onCreate picks a layout and builds the signature pad
 * sized to the screen. bindWidget then finds the views, and setWidget reads amount, order,
 * merchant, PIN and card data from the launching intent's extras. When a confirm button is pressed
 * with a signature present, the pad is saved as a PNG on a background thread and one of four
 * request builders runs: an empty PIN extra selects among three reader-specific builders by
 * deviceName, otherwise the PIN path encrypts and MACs locally. All four call sendRequest on the
 * same posPay.do path, and callback parses the reply and forwards order, amount, card and
 * signature file name to SwiperResultAct.
 */
package cn.albeza.android.yfbplugin.signnature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.base.PayException;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.codec.EncryptUtil;
import cn.albeza.android.yfbplugin.config.FilePaths;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.device.MacUtil;
import cn.albeza.android.yfbplugin.storage.bitmap.BitmapStore;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.ui.SwiperResultAct;
import cn.albeza.android.yfbplugin.util.AmountUtil;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.ui.QuickPayAct;
import cn.albeza.android.yfbplugin.util.TimeUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ElectronicSignatureAct extends BaseAct implements View.OnClickListener, FileCallbackListener {
	/**
	 * Screen size in pixels, read once in onCreate and reused by resetSignaturePad so each rebuilt
	 * pad has the same dimensions as the first.
	 */
	private int screenWidth, screenHeight;
	private Activity activity = null;
	private ElectronWriteName signaturePad = null;
	private LinearLayout signatureLayout = null;
	private String fileName = null;
	private File screenShotDir;
	Intent intent = null;

	/**
	 * Card-reader results passed in under "bankinfoK"; the reader paths read Return_*,
	 * Parameter_*, abstractK, time and expiryDate keys, while the PIN path reads divNo, trackMsg,
	 * transTime, cardNo and deviceName.
	 */
	private HashMap<String, String> mBankInfo;
	private Button mClearSignatureBt, mBtnNext;
	private TextView mTxtMoney;
	/**
	 * strPwd decides the request path: empty or null means the reader supplied the PIN data,
	 * anything else is a typed PIN encrypted locally in reqPayHttp.
	 */
	private String strAmount, strPwd, strOrderId, strMerchantNo,
			strMerchantName, strCardNo, strDeviceNo;
	private Intent mIntent;
	long orderIdKeyBefore = 0;
	long orderIdKeyAfter = 0;

	/**
	 * Clears the signature by replacing the pad rather than erasing it: the old view is removed, a
	 * new one with the stored screen size is added, and invalidate asks the layout to redraw;
	 * nothing happens while signaturePad is null.
	 */
	private void resetSignaturePad() {
		if (signaturePad != null) {
			signaturePad = null;
			signatureLayout.removeAllViews();
			signaturePad = new ElectronWriteName(activity, screenWidth, screenHeight);
			signatureLayout.addView(signaturePad);
			signatureLayout.invalidate();
		}
	}

	/**
	 * Appends every map entry as a request pair in HashMap iteration order, so the order is not
	 * fixed; a key already added earlier is not replaced, and both pairs are sent.
	 */
	private void map2List(Map<String, String> map, List<NameValuePair> params) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
	}


	/**
	 * m368请求交易
	 * @throws PayException
	 */
	private void reqM368PayHttp() throws PayException {
		// Builds the request for the "M368" reader; all card fields come from mBankInfo, and
		// mbsSeqNo is the TimeUtil sequence time followed by four random digits.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderNo", strOrderId));
		params.add(new BasicNameValuePair("amount", strAmount));
		params.add(new BasicNameValuePair("merchantNo", strMerchantNo));
		params.add(new BasicNameValuePair("diviDevice", "M368"));
		params.add(new BasicNameValuePair("mbsSeqNo", TimeUtil
				.getSeqTime() + QuickPayAct.randomDigits(4)));
		params.add(new BasicNameValuePair("newTransMacFlag", "yes"));
		params.add(new BasicNameValuePair("terminalNo", mBankInfo.get("Return_TerSerialNo")));

		params.add(new BasicNameValuePair("trackMsgOne", mBankInfo.get("Return_PSAMTrackOne")));
		params.add(new BasicNameValuePair("trackMsgTwo", mBankInfo.get("Return_PSAMTrackTwo")));
		params.add(new BasicNameValuePair("trackMsgThree", mBankInfo.get("Return_PSAMTrackThree")));
	//如果是ic卡
		if(mBankInfo.get("isICcard").equals("Yes")){
			params.add(new BasicNameValuePair("icMsg", mBankInfo.get("Parameter_icMsg")));        //icMsg
			params.add(new BasicNameValuePair("seq", mBankInfo.get("Parameter_seq")));            //seq
		}
		params.add(new BasicNameValuePair("Div_random", mBankInfo.get("Parameter_Random")));            //随机密钥
		params.add(new BasicNameValuePair("divNo", mBankInfo.get("Return_PSAMNo")));                    //终端号
		params.add(new BasicNameValuePair("cardPwd", mBankInfo.get("Return_PSAMPIN")));        //密码
		params.add(new BasicNameValuePair("cardNo", mBankInfo.get("Return_CardNo")));        //卡号
		// The MAC here is the reader-supplied abstractK value, not one computed on the phone as in
		// reqPayHttp.
		params.add(new BasicNameValuePair("transMac", mBankInfo.get("abstractK")));
		params.add(new BasicNameValuePair("transTime", mBankInfo.get("time")));
		params.add(new BasicNameValuePair("expiryDate", mBankInfo.get("expiryDate")));

		// strMode "0" picks the first base URL and any other value the second; the path must keep
		// "/albezaAction/posPay.do?" because callback matches the reply on that substring.
		sendRequest(params, this, this,
				(strMode.equals("0")?"http://203.0.113.10:5785/paySDK":"http://pay.example:9809") +"/albezaAction/posPay.do?",
				1, "加载中...", HttpRequester.getMethod);
	}

	/**
	 * 新大陆请求交易
	 * @throws PayException
	 */
	private void reqNewlandPayHttp() throws PayException {
		// Same fields and rules as reqM368PayHttp; only the diviDevice value "ME30" differs.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderNo", strOrderId));
		params.add(new BasicNameValuePair("amount", strAmount));
		params.add(new BasicNameValuePair("merchantNo", strMerchantNo));
		params.add(new BasicNameValuePair("diviDevice", "ME30"));
		params.add(new BasicNameValuePair("mbsSeqNo", TimeUtil
				.getSeqTime() + QuickPayAct.randomDigits(4)));
		params.add(new BasicNameValuePair("newTransMacFlag", "yes"));
		params.add(new BasicNameValuePair("terminalNo", mBankInfo.get("Return_TerSerialNo")));

		params.add(new BasicNameValuePair("trackMsgOne", mBankInfo.get("Return_PSAMTrackOne")));
		params.add(new BasicNameValuePair("trackMsgTwo", mBankInfo.get("Return_PSAMTrackTwo")));
		params.add(new BasicNameValuePair("trackMsgThree", mBankInfo.get("Return_PSAMTrackThree")));
		//如果是ic卡
		if(mBankInfo.get("isICcard").equals("Yes")){
			params.add(new BasicNameValuePair("icMsg", mBankInfo.get("Parameter_icMsg")));        //icMsg
			params.add(new BasicNameValuePair("seq", mBankInfo.get("Parameter_seq")));            //seq
		}
		params.add(new BasicNameValuePair("Div_random", mBankInfo.get("Parameter_Random")));            //随机密钥
		params.add(new BasicNameValuePair("divNo", mBankInfo.get("Return_PSAMNo")));                    //终端号
		params.add(new BasicNameValuePair("cardPwd", mBankInfo.get("Return_PSAMPIN")));        //密码
		params.add(new BasicNameValuePair("cardNo", mBankInfo.get("Return_CardNo")));        //卡号
		params.add(new BasicNameValuePair("transMac", mBankInfo.get("abstractK")));
		params.add(new BasicNameValuePair("transTime", mBankInfo.get("time")));
		params.add(new BasicNameValuePair("expiryDate", mBankInfo.get("expiryDate")));

		sendRequest(params, this, this,
				(strMode.equals("0")?"http://203.0.113.10:5785/paySDK":"http://pay.example:9809") +"/albezaAction/posPay.do?",
				1, "加载中...", HttpRequester.getMethod);
	}

	/**
	 * Path for a PIN typed on the phone: the PIN is encrypted here and the MAC is computed locally
	 * before the whole bank-info map is appended.
	 */
	private void reqPayHttp() throws PayException {
		// 设置参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String terminalNo = mBankInfo.get("divNo");
		String trackMsg = mBankInfo.get("trackMsg");
		String cardPwd;//密码
		String sTransTime = mBankInfo.get("transTime");

		try {
			// Encryption failure is logged, wrapped as a PayException and rethrown, so no request
			// is built or sent.
			cardPwd = EncryptUtil.encrypt(strPwd,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yIC\nyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzku\nJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFx\nW+BJB/BZn+uSUFQMIwIDAQAB");
		} catch (Exception e) {
			e.printStackTrace();
			throw PayException.wrap(e);
		}

		// The MAC input is terminal number, track data, encrypted PIN, amount and transaction time
		// joined in that order with no separators; a missing map value joins as the text "null",
		// and changing the order changes the MAC.
		String mD = terminalNo + trackMsg + cardPwd + strAmount + sTransTime;
		// 原始数据含磁道信息和密码密文，不写入日志
		AppLogger.getInstance().log("md之前数据：");
		String sMac = MacUtil.computeMac(mD);
		AppLogger.getInstance().log("md之后数据：" + sMac);

		String devName = mBankInfo.get("deviceName");
		params.add(new BasicNameValuePair("transMac", sMac));
		params.add(new BasicNameValuePair("cardPwd", cardPwd));
		params.add(new BasicNameValuePair("orderNo", strOrderId));
		params.add(new BasicNameValuePair("amount", strAmount));
		params.add(new BasicNameValuePair("merchantNo", strMerchantNo));
		// deviceName must be present; diviDevice is added only for the two names checked here, and
		// any other name sends the request without it.
		if(devName.equals("bbpos_cjs")){
			params.add(new BasicNameValuePair("diviDevice", "spos"));
		}else if(devName.equals("itron_I21_DEVICE")){
			params.add(new BasicNameValuePair("diviDevice", "spos2"));
		}
		params.add(new BasicNameValuePair("mbsSeqNo", TimeUtil
				.getSeqTime() + QuickPayAct.randomDigits(4)));
		params.add(new BasicNameValuePair("newTransMacFlag", "yes"));
		params.add(new BasicNameValuePair("terminalNo", terminalNo));
		// Appended after the fixed fields, so map keys such as divNo or cardNo travel next to the
		// values computed above.
		map2List(mBankInfo, params);

		sendRequest(params, this, this,
				(strMode.equals("0")?"http://203.0.113.10:5785/paySDK":"http://pay.example:9809") +"/albezaAction/posPay.do?",
				1, "加载中...", HttpRequester.getMethod);
	}

	/**
	 * TY设备请求交易
	 * @throws PayException
	 */
	private void reqTYPayHttp() throws PayException {
		// Same fields and rules as reqM368PayHttp; only the diviDevice value "TY" differs.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderNo", strOrderId));
		params.add(new BasicNameValuePair("amount", strAmount));
		params.add(new BasicNameValuePair("merchantNo", strMerchantNo));
		params.add(new BasicNameValuePair("diviDevice", "TY"));
		params.add(new BasicNameValuePair("mbsSeqNo", TimeUtil
				.getSeqTime() + QuickPayAct.randomDigits(4)));
		params.add(new BasicNameValuePair("newTransMacFlag", "yes"));
		params.add(new BasicNameValuePair("terminalNo", mBankInfo.get("Return_TerSerialNo")));

		params.add(new BasicNameValuePair("trackMsgOne", mBankInfo.get("Return_PSAMTrackOne")));
		params.add(new BasicNameValuePair("trackMsgTwo", mBankInfo.get("Return_PSAMTrackTwo")));
		params.add(new BasicNameValuePair("trackMsgThree", mBankInfo.get("Return_PSAMTrackThree")));
		//如果是ic卡
		if(mBankInfo.get("isICcard").equals("Yes")){
			params.add(new BasicNameValuePair("icMsg", mBankInfo.get("Parameter_icMsg")));        //icMsg
			params.add(new BasicNameValuePair("seq", mBankInfo.get("Parameter_seq")));            //seq
		}
		params.add(new BasicNameValuePair("Div_random", mBankInfo.get("Parameter_Random")));            //随机密钥
		params.add(new BasicNameValuePair("divNo", mBankInfo.get("Return_PSAMNo")));                    //终端号
		params.add(new BasicNameValuePair("cardPwd", mBankInfo.get("Return_PSAMPIN")));        //密码
		params.add(new BasicNameValuePair("cardNo", mBankInfo.get("Return_CardNo")));        //卡号
		params.add(new BasicNameValuePair("transMac", mBankInfo.get("abstractK")));
		params.add(new BasicNameValuePair("transTime", mBankInfo.get("time")));
		params.add(new BasicNameValuePair("expiryDate", mBankInfo.get("expiryDate")));

		sendRequest(params, this, this,
				(strMode.equals("0")?"http://203.0.113.10:5785/paySDK":"http://pay.example:9809") +"/albezaAction/posPay.do?",
				1, "加载中...", HttpRequester.getMethod);
	}

	/**
	 * Shows a one-button message dialog; the confirm listener itself does nothing further.
	 */
	private void showHint(String hint) {
		new AlertDialogBuilder(mContext).build()
				.setTitle("温馨提示").setMessage(hint)
				.setPositiveButton("确认", new View.OnClickListener() {
					public void onClick(View v) {}
				}).show();
	}
    /**
     * Uses FilePaths.sdkSignatureDir when external storage is mounted and the app cache directory
     * otherwise; mkdirs also creates any missing parent directories.
     */
    public void createScreenShotDir() {
        // 创建文件夹
        if (android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            screenShotDir = new File(FilePaths.sdkSignatureDir);
        } else
            screenShotDir = getCacheDir();
        if (!screenShotDir.exists())
            screenShotDir.mkdirs();
    }
	@Override
	public void callback(Integer type, String url, String response) {
		if (url.contains("/albezaAction/find.do")) {
			if (type == -1) {
				new AlertDialogBuilder(mContext).build()
						.setTitle("温馨提示").setMessage("网络异常")
						.setPositiveButton("确认", new View.OnClickListener() {
							public void onClick(View v) {}
						}).show();
				AppLogger.getInstance().error("网络异常");
			} else if (type == 0) {
				AppLogger.getInstance().error("----------请求订单信息成功-----------------");
			}
		} else if (url.contains("/albezaAction/posPay.do?")) {
			if (type == -1) {
				new AlertDialogBuilder(mContext).build()
						.setTitle("温馨提示").setMessage("网络异常")
						.setPositiveButton("确认", new View.OnClickListener() {
							public void onClick(View v) {}
						}).show();
				AppLogger.getInstance().error("网络异常");
			} else if (type == 0) {
				// success is compared as the strings "true" and "false"; any other value,
				// including a different case, leaves the screen unchanged.
				Group group = JSONObject.parseObject(response, Group.class);
				String success = group.getSuccess();
				if (success.equals("true")) {
					String billNo = group.getMsg();
					mIntent = new Intent(this, SwiperResultAct.class);
					mIntent.putExtra("transTypeK", "消费");
					mIntent.putExtra("orderIdK", strOrderId);
					mIntent.putExtra("billNoK", billNo);
					mIntent.putExtra("transTimeK", TimeUtil.getCurrentDateTime());
					mIntent.putExtra("amountK", strAmount);
					mIntent.putExtra("cardNoK", strCardNo);
					mIntent.putExtra("terminalNoK", strDeviceNo);
					mIntent.putExtra("posMidK", strMerchantNo);
					mIntent.putExtra("acqMerchantNameK", strMerchantName);
					// Passes tempOrderId, the same millisecond timestamp that names the PNG saved
					// in takeScreenShot, to the result screen.
					mIntent.putExtra("signPicK", tempOrderId);
					startActivity(mIntent);
				} else if (success.equals("false")) {
					// An empty server message falls back to a generic failure text.
					String msg = TextUtils.isEmpty(group.getMsg()) ? "交易失败" : group.getMsg();
					showHint(msg);
				}
			}
		}
	}

	@Override
	public void callbackByte(Integer type, String url, byte[] result) {

	}

	@Override
	public void callBackStr(int what, String result) {

	}

	@Override
	public void callBack(int what, Object result) {

	}

	@Override
	public void callbackBigFile(Integer type, String url) {
	}

	@Override
	public void onClick(View v) {
		// The home_head_right and login_btn_login cases run the same steps: check for a signature,
		// save it, then choose a request builder.
		switch (v.getId()) {
		case R.id.home_head_right:
			try {
				// Without a signature only a toast asking for one is shown, and nothing is saved
				// or sent.
				if (signaturePad.isSignature()) {
					// The screenshot runs first so tempOrderId is set before callback copies it
					// into the result intent.
					takeScreenShot(signaturePad);
					if (TextUtils.isEmpty(strPwd)) {
						strCardNo = mBankInfo.get("Return_CardNo");
						strDeviceNo = mBankInfo.get("Return_PSAMNo");
						// deviceName must be present here; an unknown reader name shows a toast
						// and sends nothing.
						if(mBankInfo.get("deviceName").equals("NEWLAND_DEVICE")) {
							reqNewlandPayHttp();
						}else if(mBankInfo.get("deviceName").equals("DAY_YU_DEVICE")) {
							reqTYPayHttp();
						}
						else if(mBankInfo.get("deviceName").equals("BBPOS_WISEPAD_DEVICE")){
							reqM368PayHttp();
						} else {
							ToastUtil.show(mContext, "支付异常");
						}
					} else {
						strCardNo = mBankInfo.get("cardNo");
						strDeviceNo = mBankInfo.get("divNo");
						reqPayHttp();
					}
				} else {
					ToastUtil.show(this, "请签名");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.clear_signature:

			// After the pad is rebuilt the new pad's flag is cleared, so isSignature stays false
			// until the user draws again.
			resetSignaturePad();
			signaturePad.setSignature(false);
			break;
		case R.id.login_btn_login:
            try {
                // Same sequence as the home_head_right case above.
                if (signaturePad.isSignature()) {
                    takeScreenShot(signaturePad);
                    if (TextUtils.isEmpty(strPwd)) {
                        strCardNo = mBankInfo.get("Return_CardNo");
                        strDeviceNo = mBankInfo.get("Return_PSAMNo");
                    //新大陆
                        if(mBankInfo.get("deviceName").equals("NEWLAND_DEVICE")) {
                            reqNewlandPayHttp();
                        }else if(mBankInfo.get("deviceName").equals("DAY_YU_DEVICE")) {
                            reqTYPayHttp();
                        }
                        else if(mBankInfo.get("deviceName").equals("BBPOS_WISEPAD_DEVICE")){
                            reqM368PayHttp();
                        } else {
                            ToastUtil.show(mContext, "支付异常");
                        }
                    } else {
                        strCardNo = mBankInfo.get("cardNo");
                        strDeviceNo = mBankInfo.get("divNo");
                        reqPayHttp();
                    }
                } else {
                    ToastUtil.show(this, "请签名");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void callBack(Object tag) {

	}

	/**
	 * Set by takeScreenShot to a millisecond timestamp; it names the signature file and is sent to
	 * the result screen.
	 */
	String tempOrderId;

	/**
	 * Captures the view's drawing cache as a bitmap and writes it on a new thread to the
	 * "signature" store as timestamp plus ".png"; each call takes a new timestamp, so a repeated
	 * tap names a new file, and the method returns before the file is written.
	 */
	public void takeScreenShot(View view) throws Exception {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		final Bitmap b = view.getDrawingCache();
		tempOrderId = System.currentTimeMillis() + "";
		new Thread() {
			@Override
			public void run() {
				super.run();
				BitmapStore.save(b, "signature", tempOrderId + ".png");
			}
		}.start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// "ds" gets its own layout; "phone" and any other value use the same standard layout.
		if (str_layout_type.equals("ds")) {
			setContentView(R.layout.ds_electronic_signature_act);
		} else if (str_layout_type.equals("phone")) {
			setContentView(R.layout.electronic_signature_act);
		} else {
			setContentView(R.layout.electronic_signature_act);
		}
		initHeadView(this, "请用正楷签名");
		// Pixel dimensions from the default display, used to size the signature pad.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The pad must exist before setWidget adds it, and setWidget also needs the views found by
		// bindWidget, so these three steps must stay in this order.
		signaturePad = new ElectronWriteName(activity, screenWidth, screenHeight);
		bindWidget();
		setWidget();
	}

	@Override
	public void bindWidget() {
		// Looks up the pad container, amount label, clear button and next button from whichever
		// layout onCreate set.
		signatureLayout = (LinearLayout) activity.findViewById(R.id.write_user_name_space);
		mTxtMoney = (TextView) findViewById(R.id.signature_price);
		mClearSignatureBt = (Button) activity.findViewById(R.id.clear_signature);
		mBtnNext = (Button) activity.findViewById(R.id.login_btn_login);
	}

	@Override
	public void setWidget() {
		// The launching intent must carry extras; the key "merhantNameK" is read with that exact
		// spelling.
		Bundle bundle = getIntent().getExtras();
		strMerchantName = bundle.getString("merhantNameK");
		strAmount = bundle.getString("amountK");
		strMerchantNo = bundle.getString("merchantNoK");
		strOrderId = bundle.getString("orderIdK");
		strPwd = bundle.getString("pwdK");
		// The bank-info extra is cast to HashMap<String, String>, so the sender must pass that map
		// type.
		mBankInfo = (HashMap<String, String>) bundle.getSerializable("bankinfoK");
		signatureLayout.addView(signaturePad);
		// The amount text is parsed and reformatted for display only; strAmount itself is sent
		// unchanged in requests.
		mTxtMoney.setText(AmountUtil.formatAmount(AmountUtil.parseAmount(strAmount)));

		// mBtnRight is not declared here; it is restyled as the done button and wired to this
		// class's onClick below.
		mBtnRight.setTextColor(Color.WHITE);
		mBtnRight.setPadding(5, 5, 5, 5);
		mBtnRight.setText(" 完  成 ");
		mBtnRight.setVisibility(View.VISIBLE);

		mClearSignatureBt.setTextColor(Color.WHITE);
		mClearSignatureBt.setPadding(5, 5, 5, 5);
		mClearSignatureBt.setText("清  除");

		mTxtTitle.setText("请用正楷签名");

		// All three buttons share onClick, which dispatches on the view id.
		mBtnRight.setOnClickListener(this);
		mClearSignatureBt.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// No cleanup beyond the superclass.
		super.onDestroy();

	}

}
