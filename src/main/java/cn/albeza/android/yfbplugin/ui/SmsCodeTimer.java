/*
 * Drives a 60-second, one-second-tick countdown on an SMS-code button while sending the SMS
 * validation request over HTTP. getInstance keeps one shared timer and cancels any running
 * countdown before it is reused. requestSmsCode starts the countdown on that shared instance,
 * stores the button and context that the tick, finish and callback methods later use, builds the
 * request parameters and issues a GET. callback reports a failed request with a dialog, and
 * onTick/onFinish grey out and then restore the button.
 */
package cn.albeza.android.yfbplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.base.BaseApp;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SmsCodeTimer extends CountDownTimer implements FileCallbackListener {
		
	private Button button;
	
	public Context context;
	
	public static SmsCodeTimer instance=null;
	
	public SmsCodeTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public static SmsCodeTimer getInstance(){
		if(instance==null){
			// 60000 ms total with a tick every 1000 ms, so onTick runs about once per second and
			// the button text counts down from 59.
			instance =  new SmsCodeTimer(60000, 1000);
		}else{
			// Reusing the same object means a new request restarts the countdown from the full
			// minute, and its button and context replace those of the earlier request.
			instance.cancel();
		}
		return instance;
	}
	
	
	/** app*/
	BaseApp app;
	/** 网络请求*/
    public HttpRequester requestHelper;
	/** 请求短信验证码*/
    public void requestSmsCode(Context c, Button button, String orderNo, String amount,
			     String cardNo, String phone, String bizType, String merchantNo){
    	// The context must be an Activity, since its Application is cast to BaseApp for the
    	// requester.
    	app = (BaseApp) ((Activity) c).getApplication();
    	requestHelper = new HttpRequester(app, c);
    	// This starts the static instance, not necessarily this object, so getInstance must have
    	// created it first or this line fails with a null dereference.
    	instance.start();
    	this.button = button;
    	context = c;
		
		// A stored mode of "0" selects the first base URL; any other value selects the second.
		String mode = PrefsUtil.getInstance().getString("app_file", context, "mode_key");// 选择服务器地址模式
		String serverUrl = "";
		if (mode.equals("0")) {
			serverUrl = "http://203.0.113.10:8280/core";
		} else {
			serverUrl = "http://pay-gateway.example:5780";
		}
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("bizCode", "00"));
		param.add(new BasicNameValuePair("bizName", bizType));	
		param.add(new BasicNameValuePair("orderNo", orderNo));
		param.add(new BasicNameValuePair("amount", amount));
		param.add(new BasicNameValuePair("cardNo", cardNo));
		param.add(new BasicNameValuePair("mobile", phone));
		param.add(new BasicNameValuePair("merchantNo", merchantNo));
		
    	// The response comes back through callback with this object as the listener; the trailing
    	// arguments pass request code 0, an empty string and GET.
    	requestHelper.requestStringWithParams(param, this, c, serverUrl+"/mer/pub/sendSmsValidate.do" ,
	    		0, "",HttpRequester.getMethod);
    }
    
	
	/** 准备工作*/
    public void prepare(Context context, Button button, String orderNo, String amount){
    	
    }
    

	@Override
	public void callback(Integer code, String url, String result) {
		// Only responses for the SMS validation path are handled; results for any other URL are
		// ignored.
		if(url.contains("/mer/pub/sendSmsValidate.do")){
			// -1: 请求异常, 0: 请求成功
			if(code.intValue()==-1){
				// A code of -1 shows a notice dialog whose confirm button only writes a log line;
				// the countdown keeps running.
				new AlertDialogBuilder(context)
						.build()
						.setTitle("温馨提示")
						.setMessage(context.getResources().getString(R.string.http_hint_exception))
						.setPositiveButton("确认",
				new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLogger.getInstance().e("ExitApp");
				}
				})
						.show();
				AppLogger.getInstance().e(context.getResources().getString(R.string.http_hint_exception));
			}else if(code.intValue()==0){
				// Code 0 is only logged; any other code does nothing.
				AppLogger.getInstance().e("----------请求订单信息成功-----------------");
			}
		}
	}

	@Override
	public void onFinish() {
		// When the minute runs out, the button is made clickable again with its colour and "重新获取"
		// text restored.
		button.setBackgroundColor(Color.parseColor("#5EA8DC"));  
		button.setClickable(true);
		button.setText("重新获取");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setBackgroundColor(Color.parseColor("#ABABAB"));  
		button.setClickable(false);  
		// Integer division truncates, so 59000 ms shows "59s重新获取" and 58999 ms shows "58s重新获取".
		button.setText(millisUntilFinished / 1000 + "s重新获取");
	}


	@Override
	public void callbackByte(Integer code, String url, byte[] obj) {
		
	}


	@Override
	public void callBackStr(int what, String result) {
		
	}


	@Override
	public void callBack(int what, Object result) {
		
	}


	@Override
	public void callbackBigFile(Integer code, String url) {
		
	}


	@Override
	public void callBack(Object obj) {
		
	}

}
