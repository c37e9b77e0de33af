/*
 * Card payment screen that takes the merchant, order, amount and device type from its launching
 * intent and reads a card through an external reader. The swipe button connects through
 * DeviceControl and starts reading on BbposDeviceManager or SwiperManager, chosen by deviceFlag.
 * The reader's result arrives in callBack(int, Object), which stores the card map in bankInfo and
 * shows the formatted card number. The password comes from SecureKeyboard. Confirm requires both
 * fields and then hands everything to ElectronicSignatureAct. onRestart clears the inputs and
 * bankInfo. onDestroy releases the reader matching deviceFlag, the headset receiver and the sound
 * pool.
 */
package cn.albeza.android.yfbplugin.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Power;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.device.BbposDeviceManager;
import cn.albeza.android.yfbplugin.device.DeviceConstants;
import cn.albeza.android.yfbplugin.device.DeviceControl;
import cn.albeza.android.yfbplugin.device.SwiperManager;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.keyboard.SecureKeyboard;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.signnature.ElectronicSignatureAct;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.CardNoFormatter;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <pre>
 *    Type:  刷卡界面
 *    Desc:  用户信息输入
 * <pre/>
 */
public class SwiperAct extends BaseAct implements View.OnClickListener,
		FileCallbackListener {

	TextView merchantNameView;
	TextView amountView;

	private EditText cardNoEdit;
	private TextView pwdView;
	private Button swiperButton;
	private Button confirmButton;
	private String merchantName;
	private String amount;
	private String merchantNo;
	private String orderId;
	private Intent nextIntent;
	private String deviceFlag;

	private ImageView logoView;

	/**
	 * Set only by the device callback, reset to null in onRestart, and passed as a serializable
	 * extra to the signature screen.
	 */
	private HashMap<String, String> bankInfo = null;
	
	/**
	 * Created in loadSounds and released in onDestroy. soundIds maps key 1 to the id of the loaded
	 * sample.
	 */
	SoundPool soundPool;
	HashMap<Integer, Integer> soundIds;
	MediaPlayer mediaPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same layout choice as StartAct: only "ds" differs.
		if(str_layout_type.equals("ds")){
			setContentView(R.layout.ds_swiper_act);
		}else if(str_layout_type.equals("phone")){
			setContentView(R.layout.swiper_act);	
		}else{
			setContentView(R.layout.swiper_act);
		}
		initHeadView(this,"");
		// Registered here and unregistered in onDestroy.
		DeviceControl.getInstance()
		.registerHeadsetReceiver(this);
		
		
		// Must run before setWidget, which sets text and listeners on the views found here.
		bindWidget();
		setWidget();
		
		loadSounds();
	}
	public void loadSounds() {
	    //创建音频池，第一个参数是同时播放的最大数量，第二个参数是音频流类型
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
	    //把所有需要播放的音频资源，全部放到HashMap中
	    soundIds = new HashMap<Integer, Integer>();
	    // SoundPool.load returns a sample id at once but loads asynchronously. playSound looks up
	    // key 1 and scales both channels by current/maximum music volume; for example, 5 of 15
	    // gives 0.333.
	    soundIds.put(1, soundPool.load(this, R.raw.gold, 1));
	}
	
	/**
	 * 开始播放 
	 * */
	private void playSound(int sound, int loop) {
	    //获取当前声音效果，与配置音量有关
	    AudioManager am = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
	    //获得当前音量
	    float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	    //获得最大音量
	    float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    //获得音量与最大音量的比例
	    float volumeRatio = currentVolume / maxVolume;
	    //第一个参数为yinyue的id，后面两个参数分别为左右声道的音量，第四个参数为优先级，第五个参数为是否循环播放，0为不循环，-1为循环
	    //第六个参数为播放速度，1为正常，最高为2，最低为0.5
	    soundPool.play(
	    		soundIds.get(sound),
	    		volumeRatio,
	    		volumeRatio,
	    		1,
	    		loop,
	    		1f);
	}

	/**
	 * The confirm handler does nothing else, so the user stays on this screen. StartAct's error
	 * dialog, by contrast, exits the app.
	 */
	private void showHint(String msg) {
		new AlertDialogBuilder(mContext).build().setTitle("温馨提示")
				.setMessage(msg).setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
	
	@Override
	public void bindWidget() {
		super.bindWidget();
		merchantNameView = (TextView) findViewById(R.id.login_txt_merchantname);
		amountView = (TextView) findViewById(R.id.login_txt_amount);
		cardNoEdit = (EditText) findViewById(R.id.swiper_edtxt_acc);
		pwdView = (TextView) findViewById(R.id.swiper_edtxt_pwd);
		swiperButton = (Button) findViewById(R.id.swiper_btn_swiper);
		confirmButton = (Button) findViewById(R.id.login_btn_login);
	}

	@Override
	public void setWidget() {
		super.setWidget();

		merchantName = getIntent().getStringExtra("merhantNameK");
		amount = getIntent().getStringExtra("amountK");
		merchantNo = getIntent().getStringExtra("merchantNoK");
		orderId = getIntent().getStringExtra("orderIdK");
		// deviceFlagK must be supplied: both the swipe branch of onClick and onDestroy call equals
		// on it.
		deviceFlag = getIntent().getStringExtra("deviceFlagK");

		merchantNameView.setText(merchantName);
		amountView.setText(amount + "元");
		confirmButton.setText("确认支付");

		swiperButton.setOnClickListener(this);
		pwdView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the password field opens SecureKeyboard, which writes into pwdView.
		case R.id.swiper_edtxt_pwd:
			SecureKeyboard.show(this, pwdView, "");
			
			break;
		case R.id.swiper_btn_swiper: {

			// 设备已经插入，才允许连接
			if (mBApp.isDeviceInserted()) {

				// 清空
				cardNoEdit.setText("");
				// The old card number and password are cleared so a new read cannot be submitted
				// with the previous password.
				pwdView.setText("");
				
				// On the "ds" layout this calls Power.getgpioc0value, and any exception is only
				// printed. The device callback makes the matching getgpioc1value call.
				if(str_layout_type.equals("ds")){
					try {
						Power.getgpioc0value();
					} catch (Exception e) {
						System.out.println("value+++++>>turn_off 异常");
					}
				}else if(str_layout_type.equals("phone")){
				   
				}
				
				// Connects first, then starts reading. Card data returns through callBack with
				// BBPOS_CJS_CODE_994 for this device and ITRON_I21_CODE_226 for the Itron device.
				if (deviceFlag.equals("bbpos_cjs")) {
					DeviceControl.getInstance()
					.connectDevice("bbpos_cjs",
							"正在连接设备", SwiperAct.this,SwiperAct.this);

					
					BbposDeviceManager.getInstance().startSwipe(mContext);
				}else if (deviceFlag.equals("itron_I21_DEVICE")) {
		
					
					DeviceControl.getInstance()
					.connectDevice("itron_I21_DEVICE",
							"正在连接设备", SwiperAct.this,SwiperAct.this);
					
					SwiperManager.getInstance().startSwipe(mContext);
				}else {
					ToastUtil.show(mContext, "选择设备有误");
				}
			} else {
				ToastUtil.show(mContext, "请插入设备");
			}
			
			break;
		}
		case R.id.login_btn_login:
			if (validateInput()) {

				nextIntent = new Intent(SwiperAct.this, ElectronicSignatureAct.class);
				Bundle extras = new Bundle();
				// bankInfo and the entered password are bundled together with the order fields
				// taken from the intent.
				extras.putSerializable("bankinfoK", bankInfo);
				extras.putString("merhantNameK", merchantName);
				extras.putString("merchantNoK", merchantNo);
				extras.putString("orderIdK", orderId);
				extras.putString("amountK", amount);
				//传递当前输入的支付密码
				extras.putString("pwdK", pwdView.getText().toString());
				nextIntent.putExtras(extras);
				startActivity(nextIntent);
			}
			break;
		default:
			break;
		}
	}

	private boolean validateInput() {
		// The card is checked before the password, so with both empty only "请刷卡或插卡" is shown.
		boolean validate = false;

		if (TextUtils.isEmpty(cardNoEdit.getText().toString())) {

			ToastUtil.show(SwiperAct.this, "请刷卡或插卡");
		} else if (TextUtils.isEmpty(pwdView.getText().toString())) {

			ToastUtil.show(SwiperAct.this, "请输入密码");
		} else {
			validate = true;

		}
		return validate;
	}

	@Override
	public void callBack(int msg_id, Object param) {

		// 设备返回银行卡信息
		if (msg_id == DeviceConstants.BBPOS_CJS_CODE_994) {
			
			if(str_layout_type.equals("ds")){
				try {
					Power.getgpioc1value();
				} catch (Exception e) {
					System.out.println("value+++++>>turn_on 异常");
				}
			}else if(str_layout_type.equals("phone")){
			   
			
			}
			
			
			// The debug text lists only the key names and the map size, never the values.
			bankInfo = (HashMap<String, String>) param;
			String t1 = "map.size() =" + bankInfo.size();

			Iterator iter = bankInfo.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				t1 += "\r\n key----> " + (String) key;
			}
			AppLogger.getInstance().debug("返回的银行卡信息=" + t1);
			// The card number is taken from the "cardNo" entry and passed through CardNoFormatter
			// before display.
			cardNoEdit.setText(CardNoFormatter.format(bankInfo.get("cardNo")));
		}else if(msg_id == DeviceConstants.ITRON_I21_CODE_226){

			// Itron results are handled the same way without the gpio call. Any other msg_id only
			// shows a toast and leaves bankInfo unchanged.
			bankInfo = (HashMap<String, String>) param;
			String t1 = "map.size() =" + bankInfo.size();

			Iterator iter = bankInfo.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				t1 += "\r\n key----> " + (String) key;
			}
			AppLogger.getInstance().debug("返回的银行卡信息=" + t1);
			cardNoEdit.setText(CardNoFormatter.format(bankInfo.get("cardNo")));
			
			
		} else
			ToastUtil.show(mContext, "选择设备方式有误");

	}

	@Override
	public void callBack(Object features) {

	}

	@Override
	public void callBackStr(int what, String result) {
	}

	@Override
	public void callback(Integer tag, String url, String responseStr) {
		// Handles the reply to this screen's queryOrder. On tag -1 the dialog only logs, and the
		// user stays here.
		if (url.contains("/payAction/find.do")) {
			if (tag == -1) {
				new AlertDialogBuilder(mContext).build().setTitle("温馨提示")
						.setMessage("网络异常").setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								AppLogger.getInstance().error("网络异常");

							}
						}).show();
				AppLogger.getInstance().error("网络异常");

			} else if (tag == 0) {
				AppLogger.getInstance().error("----------请求订单信息成功-----------------");
				Group group = JSONObject.parseObject(responseStr,
						Group.class);
				// "SUCCESS"：成功 "FAIL"：失败
				String success = group.getSuccess();

				if (success.equals("true")) {
					String returnCode = group.getTrade().getReturnCode();

					if (returnCode.equals("SUCCESS")) {
						// 单笔查询 成功
						nextIntent = new Intent(SwiperAct.this, LoginAct.class);
						nextIntent.putExtra("merchantNoK", group.getTrade().getMerchantNo());
						nextIntent.putExtra("orderIdK", group.getTrade().getTradeNo());
						nextIntent.putExtra("merhantNameK", group.getTrade().getSubject());
						nextIntent.putExtra("amountK", group.getTrade().getTotalFee());
						startActivity(nextIntent);
					} else if (returnCode.equals("FAIL")) {
						showHint(group.getTrade().getReturnMsg());
					}

				} else if (success.equals("false")) {
					showHint(group.getMsg());

				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callbackBigFile(Integer tag, String url) {

	}

	@Override
	public void callbackByte(Integer tag, String url, byte[] imageByte) {

	}

	/***
	 * 请求订单信息
	 ***/
	public void queryOrder() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the literal trade number shown, not orderId. strMode chooses the server base just
		// as mode does in StartAct.
		params.add(new BasicNameValuePair("trade_no", "20141013113703141317156895415046"));
		sendRequest(params, this, this, (strMode.equals("0") ? "http://203.0.113.10:5785/paySDK"
				: "http://pay.example:9809") + "/payAction/find.do", 1, "",
				HttpRequester.getMethod);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Auto configuration always goes to BbposDeviceManager, whatever deviceFlag is, and every
		// menu item returns true.
		if(id == R.id.menu_auto_config){
			
			BbposDeviceManager.getInstance().startAutoConfig(this);
			
		}
		
		
		return true;
	}
	
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
       
        // Releases only the reader named by deviceFlag, mirroring the choice made in onClick.
        if (deviceFlag.equals("bbpos_cjs")) {
        	BbposDeviceManager.getInstance().release();
		}else if (deviceFlag.equals("itron_I21_DEVICE")) {
			
			SwiperManager.getInstance().stop();
			
		}
        DeviceControl.getInstance()
		.unregisterHeadsetReceiver(this);
        soundPool.release();
    }
    @Override
	protected void onRestart(){
    	// Returning to this screen clears the inputs and bankInfo, so the card must be read again
    	// before confirming.
    	super.onRestart();
    	
    	//恢复界面
    	cardNoEdit.setText("");
    	pwdView.setText("");

    	// 清除银行卡信息
    	bankInfo = null;
    	
    }
}
