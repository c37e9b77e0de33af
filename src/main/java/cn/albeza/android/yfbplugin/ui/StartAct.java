/*
 * Reads the order descriptor JSON in MyIntentService.strTn, keeps its TradeSn as the trade number
 * and saves its mode in preferences, then asks the server for that order. The answer arrives in
 * callback. A network error or a server-reported failure shows a dialog whose only button reports
 * the payment end and exits the whole app. A successful query passes merchant number, trade
 * number, subject and total fee to the next screen. str_layout_simple chooses that next screen,
 * and str_layout_type chooses the layout here.
 */
package cn.albeza.android.yfbplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.albeza.android.yfbplugin.MyIntentService;
import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.AppManager;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *    Type:  进入支付流程界面
 *    Desc:  根据传入的tn查询订单信息，根据不同的返回跳转不同的界面
 * <pre/>
 */
public class StartAct extends BaseAct implements FileCallbackListener {
	private ImageView logoImage;
	private Intent nextActIntent;
	private String tn;
	private String mMode;
	private String mode = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "ds" has its own layout; "phone" and every other value use start_act.
		if(str_layout_type.equals("ds")){
			setContentView(R.layout.ds_start_act);
		}else if(str_layout_type.equals("phone")){
			setContentView(R.layout.start_act);	
		}else{
			setContentView(R.layout.start_act);
		}				
		// 解析获取tn
		parseJson(MyIntentService.strTn);
		// 请求订单信息 
		queryOrder();
	}
	
	/**
	 * Used both for unreadable input and for a server-reported failure. Confirming reports "fail"
	 * through reportPayEnd and then closes the whole app through AppManager, so the user cannot
	 * stay on this screen.
	 */
	private void showErrorDialog(String msg){
		new AlertDialogBuilder(mContext).build().setTitle("温馨提示")
		.setMessage(msg).setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				reportPayEnd("fail");
				AppLogger.getInstance().error("ExitApp");
	            AppManager.getInstance().exitApp(mContext);

			}
		}).show();
	
	}
	

	/** 解析TN */
	private void parseJson(String data) {
		try {
			AppLogger.getInstance().debug("----------parse json -----------------\n" + "MyIntentService.strTn="+MyIntentService.strTn);
			JSONObject root = new JSONObject(MyIntentService.strTn);
			// getString throws JSONException when a key is missing, and every such case ends in
			// the error dialog. If TradeSn is read but mode is missing, tn stays set while mode
			// keeps its default "1".
			tn = root.getString("TradeSn");
			mode = root.getString("mode");
			// Stored under "mode_key" in the "app_file" preferences.
			PrefsUtil.getInstance().putString("app_file", mContext, "mode_key", 
					mode);
			
			
			AppLogger.getInstance().debug("----------parse json -----------------\n" + "tn="+tn);
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog("接收数据异常");
		}
	}

	/***
	 * 请求订单信息
	 ***/
	public void queryOrder() {
		// Needs tn and mode from parseJson, which onCreate calls first. If parsing failed, tn is
		// still null and mode still "1", but the request is sent anyway. A mode of "0" selects the
		// first server base and any other value selects the second. The GET answer comes back to
		// callback with this same url.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("trade_no", tn));
		sendRequest(params, this, this, (mode.equals("0") ? "http://203.0.113.10:5785/paySDK"
				: "http://pay.example:9809") + "/payAction/find.do", 1, "",
				HttpRequester.getMethod);
	}

	@Override
	public void callback(Integer tag, String url, String responseStr) {
		if (url.contains("/payAction/find.do")) {
			// Tag -1 signals a failed request. Unlike showErrorDialog, this dialog reports
			// "cancel" before exiting.
			if (tag == -1) {
				new AlertDialogBuilder(mContext).build().setTitle("温馨提示")
						.setMessage(mContext.getResources().getString(R.string.http_hint_exception))
						.setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								reportPayEnd("cancel");
								AppLogger.getInstance().error("ExitApp");
					            AppManager.getInstance().exitApp(mContext);

							}
						}).show();
				
				AppLogger.getInstance().error(mContext.getResources().getString(R.string.http_hint_exception));

			} else if (tag == 0) { 
				AppLogger.getInstance().error("----------请求订单信息成功-----------------");
				Group group = com.alibaba.fastjson.JSONObject.parseObject(responseStr,
						Group.class);
				// "SUCCESS"：成功 "FAIL"：失败
				String success = group.getSuccess();

				// Success is compared as the strings "true" and "false". Any other value, or a
				// returnCode other than SUCCESS or FAIL, does nothing and the screen stays open.
				if (success.equals("true")) {
					String returnCode = group.getTrade().getReturnCode();

					if (returnCode.equals("SUCCESS")) {
						//进入下一个界面
						if(str_layout_simple.equals("zdb_ipad")){
							nextActIntent = new Intent(StartAct.this, SimplePayAct.class);
						}else{
							nextActIntent = new Intent(StartAct.this, LoginAct.class);
						}
						
						//传递参数
						nextActIntent.putExtra("merchantNoK", group.getTrade().getMerchantNo());
						nextActIntent.putExtra("orderIdK", group.getTrade().getTradeNo());
						nextActIntent.putExtra("merhantNameK", group.getTrade().getSubject());
						nextActIntent.putExtra("amountK", group.getTrade().getTotalFee());
						startActivity(nextActIntent);
						
					} else if (returnCode.equals("FAIL")) {
						showErrorDialog(group.getTrade().getReturnMsg());
					}

				} else if (success.equals("false")) {
					showErrorDialog(group.getMsg());

				}

			}
		}
	}

	/**
	 * The remaining listener methods have no work on this screen and are left empty.
	 */
	@Override
	public void callBack(int msg_id, Object param) {
		
		
	}

	@Override
	public void callBack(Object object) {
		
	}

	@Override
	public void callBackStr(int what, String result) {
	
		
	}

	@Override
	public void callbackBigFile(Integer tag, String url) {
		
	}

	@Override
	public void callbackByte(Integer tag, String url, byte[] imageByte) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
}
