/*
 * Wraps a card reader object from an SDK behind a singleton that reports through Android Handlers
 * and a file callback. startReadDeviceNo and startSwipe create the reader with a SwiperListener if
 * none exists, maximize media volume, then start a worker thread that reads the device number or
 * runs EMV init. The listener posts results to resultHandler (what 2 with "success", what 3 with a
 * failure text), posts progress text to progressHandler, and passes final data to callback. init
 * must run first because several paths use these handlers and the callback without null checks.
 * The flags busy, decoding and commandRunning are plain fields shared by worker threads and SDK
 * callbacks.
 */
package cn.albeza.android.yfbplugin.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.TimeUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.b.c.a.p;
import com.b.c.a.q;
import com.b.c.a.r;
import com.b.c.a.s;
import com.b.c.a.t;
import com.b.c.a.u;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 超级刷II / 小宝 刷卡器的操作封装，通过Handler通知调用者结果和进度
 */
public class SwiperManager {
	/**
	 * Receives the device number with code ITRON_I21_CODE_225 and the swipe result map with code
	 * ITRON_I21_CODE_226.
	 */
	private FileCallbackListener callback;
	private ProgressDialog progressDialog; //  显示进度条Dialog
	private Handler resultHandler; //显示结果
	private Handler progressHandler;
	private Context callerContext;
	private Context appContext;

	private SwiperListener listener;
	/**
	 * Created lazily by either start method and reused; stop and a failed EMV init set it to null,
	 * so the next start call builds a new one.
	 */
	public com.b.b.a_2 reader;
	//用于判断是否正在请求设备操作
	boolean decoding = false;

	/**
	 * Replaced with a new map at each startSwipe and filled by the swipe success callback, so
	 * startSwipe must run before a swipe result arrives.
	 */
	private HashMap<String, String> resultMap;
	private String ksn;
	private String trackData;
	private String transTime;
	private String deviceNo; // 设备编号
	/**
	 * ReadDeviceNoThread reads only while this is false; that thread and the listener's i()
	 * callback both reset it to false.
	 */
	private boolean busy = false; 
	private ReadDeviceNoThread readThread;

	private static SwiperManager instance = null;

	/**
	 * The instance is created on the first call and the same object is returned afterwards.
	 */
	public static SwiperManager  getInstance(){
		if(instance == null){
			instance = new SwiperManager();
		}
		return instance;
	}
	/**
	 * 初始化刷卡器并读取设备编号
	 * */
	public void startReadDeviceNo(Context context){
		
		// The listener and reader are built once, and o() runs only on a newly created reader.
		if(reader == null ){
			listener = new SwiperListener() ;
			reader = com.b.b.a_2.a(context, listener);
			reader.o();
		}
		
		// Runs on every call, before the worker thread starts.
		DeviceControl.maximizeMediaVolume(context);
		
		// Each call starts a new thread, so the read runs off the caller's thread.
		readThread = new ReadDeviceNoThread() ;
		readThread.start();
	}

	/**
	 * 初始化
	 */
	public void init(String deviceNo, Context context,  Handler resultHandler, Handler progressHandler,FileCallbackListener callback){
		// These references are what the worker threads and the listener later post to, so this
		// must be called before either start method.
		this.resultHandler = resultHandler;
		this.progressHandler = progressHandler;
		this.callerContext = context;
		this.callback = callback;
	}
	
	/**
	 * 销毁 CSwiper操作，释放引用
	 */
	public void stop(){
		// The finally block runs even when the catch returns, so a non-null reader is always
		// released with l() and cleared.
		if(reader != null ){
			try {
				AppLogger.getInstance().log("超级刷II或是小宝stopCSwiper ");
			} catch (IllegalStateException e) {
				return ;
			} finally {
				AppLogger.getInstance().log("超级刷II或是小宝deleteCSwiper ");
				reader.l();
				reader = null;
			}
			
			
		}
		
		
	}

	/**
	 * 开始刷卡
	 */
	public void startSwipe(Context context) {
		
		this.callerContext = context;
		
		
		// A fresh map per swipe keeps keys from an earlier swipe out of this result.
		resultMap = new HashMap<>();
		if(reader == null ){
			listener = new SwiperListener() ;
			reader = com.b.b.a_2.a(context, listener);
			reader.o();
		}
		
		DeviceControl.maximizeMediaVolume(context);
		//EMV 初始化
		new EmvInitThread().start();
		
	}
	/**
	 * 刷卡相关的线程类------------->Start------------------------------------------>
	 */
	class ReadDeviceNoThread extends Thread{
		@Override
		public void run() {
			if(!busy){
				decoding = true  ;
				String openDevice;
				try{
					openDevice = reader.h();
					// Example: a non-empty number posts what 2 and then hands the number to
					// callback with code 225; null or empty posts what 3. With no resultHandler,
					// nothing is reported and callback is not called.
					if (resultHandler != null && !TextUtils.isEmpty(openDevice)) {
						resultHandler.sendMessage(resultHandler.obtainMessage(2, "success"));
						callback.callBack(DeviceConstants.ITRON_I21_CODE_225, openDevice);
					} else if (resultHandler != null) {
						resultHandler.sendMessage(resultHandler.obtainMessage(3, "获取设备编号失败"));
					}
					
				}catch (IllegalStateException e) {
					if (resultHandler != null) {
						resultHandler.sendMessage(resultHandler.obtainMessage(3, "获取设备编号失败"));
					}
				} finally{
					// decoding is cleared whether the read returns or throws.
					decoding  = false ;
				}
			}
			
			busy = false;
		}
	}


	/**
	 * True while EMV init or the write-back command is running; the IC write-back callback checks
	 * it so a second SendCommandTask is not started.
	 */
	private boolean commandRunning = false;

	//IC卡回写需要发送的命令数据
	private final static String cmd =
			"9F2608BEC5FDD8569CED7C9F2701809F101307020103A02002010A010000000000424E87069F37044C24C2199F360200149505000004E8009A031409189C01009F02060000000060005F2A02015682027C009F1A0201569F03060000000000009F3303E0E1C89F34034203009F3501229F1E0830303030303030318408A0000003330101029F090200209F4104000000029F631030313035303030300000000000000000" ; 
	/**
	 * The hex constant is converted to bytes once, when the class loads, and SendCommandTask
	 * reuses the same array.
	 */
	private final static byte[] cmdBytes = com.b.a.e.HexUtils.hexToBytes(cmd) ;
	
	private static final String threadStartFailMsg = "线程已启动，命令发送失败" ;
	/**
	 * 刷卡器回调
	 */
	class  SwiperListener implements com.b.b.c{

		@Override
		public void a() {
		}

		@Override
		public void a(int errorCode, String errorMessage) {
			if(resultHandler != null) {
				resultHandler.sendMessage(resultHandler.obtainMessage(3, "error" + errorMessage) );
			}
		}

		@Override
		public void a(int result, byte[] cardSerial, byte[] ic55Data) {
			AppLogger.getInstance().debug("ic回写");
			if(cardSerial !=null) {
				com.b.a.e.HexUtils.toHexString(cardSerial, 0, cardSerial.length) ;
			}
			if(ic55Data != null){
				com.b.a.e.HexUtils.toHexString(ic55Data, 0, ic55Data.length) ;
			}
			// While a command is running, the write-back request is dropped and only a toast is
			// shown.
			if(commandRunning){
				ToastUtil.show(callerContext, threadStartFailMsg, false);
			}
			else{
				new Thread(new SendCommandTask()).start(); 
			}
		}
		
		// 解码错误回调
		@Override
		public void a(com.b.b.g decodeError) {
			// reader.m() runs for every decode error except DECODE_SWIPE_FAIL.
			if(decodeError != com.b.b.g.DECODE_SWIPE_FAIL) {
				reader.m();
			}
			decoding = false ;

			// Only CRC, unknown and communication errors post a message; any other error,
			// including a swipe failure, just clears decoding.
			if(decodeError == com.b.b.g.DECODE_CRC_ERROR) {
				if(resultHandler != null) {
					resultHandler.sendMessage(resultHandler.obtainMessage(3, "校验错误") );

				}
			}
			if(decodeError == com.b.b.g.DECODE_UNKNOWN_ERROR) {
				if(resultHandler != null) {
					resultHandler.sendMessage(resultHandler.obtainMessage(3, "异常错误") );

				}
			}

			if(decodeError == com.b.b.g.DECODE_COMM_ERROR) {
				if(resultHandler != null) {
					resultHandler.sendMessage(resultHandler.obtainMessage(3, "通讯错误") );

				}
			}
			
		}

		/**
		 * 刷卡成功之后回调这个方法，获取相关数据
		 */
		@Override
		public void a(String formatID, String ksn, String encTracks,
															int track1Length, int track2Length, int track3Length,
															String randomNumber, String maskedPAN, String reserved,
															String expiryDate, String cardHolderName, String mac,
															int cardType, byte[] cardSerial,  byte[] ic55Data ) {
			//记录当前刷卡时间
			transTime = TimeUtil.getCurrentTime();

			StringBuffer sb = new StringBuffer() ;
			sb.append("formatID:" + formatID + "\n");
			sb.append("ksn:"+ ksn + "\n");
			sb.append("track1Length :"+track1Length+"\n");
			sb.append("track2Length:"+track2Length +"\n");
			sb.append("track3Length:"+track3Length +"\n");
			sb.append("encTracks:****\n");
			sb.append("randomNumber: "+randomNumber+"\n");
			sb.append("maskedPAN :"+maskedPAN+"\n");
			// Tracks, expiry date, cardholder name and IC data are masked in the log.
			sb.append("expiryDate:****\n");
			sb.append("cardHolderName : ****\n");
			sb.append("cardHolderName : "+transTime);
			String seq = "";
			String ic = "";
			if(cardSerial !=null) {
				seq = com.b.a.e.HexUtils.toHexString(cardSerial, 0, cardSerial.length) ;
			}
			if(ic55Data != null){
				ic = com.b.a.e.HexUtils.toHexString(ic55Data, 0, ic55Data.length) ;
			}

			sb.append("mac: "+mac+"\n");
			sb.append("cardType: "+cardType+"\n");
			sb.append("cardSeriNo: "+seq+"\n") ;
			sb.append("ic55Data: ****") ;
			// Also kept on the manager outside the result map.
			SwiperManager.this.ksn = ksn;
			SwiperManager.this.trackData = encTracks;
			AppLogger.getInstance().log(sb.toString());
			//resultMap 用于返回总结果
			resultMap.put("divNo" ,ksn) ;
			resultMap.put("track1Length" ,track1Length+"") ;//track1Len
			resultMap.put("track2Length" ,track2Length +"");//track2Len
			resultMap.put("track3Length" ,track3Length +"");//track3Len
			resultMap.put("trackMsg",encTracks) ;   // track data
			resultMap.put("cardNo" ,maskedPAN) ;
			resultMap.put("expiryDate" ,expiryDate) ; 
			resultMap.put("transTime",transTime) ;
			resultMap.put("Div_random",randomNumber) ;
			resultMap.put("newTransMacFlag","yes");
			// seq and icMsg are added only when a card serial is present. A two-character serial
			// such as "01" becomes "001"; other lengths are stored unchanged.
			if(!TextUtils.isEmpty(seq)){
				if(seq.length() == 2){ //两位序列号前补0
					seq = "0"+seq;
				}
				resultMap.put("seq",seq);
				resultMap.put("icMsg",ic);
			}
			resultMap.put("deviceName","itron_I21_DEVICE");
			// The success message is posted before the map is handed to callback.
			if(resultHandler != null) {
				resultHandler.sendMessage(resultHandler.obtainMessage(2, "success") );
			}  

			//返回结果给调用者
			callback.callBack(DeviceConstants.ITRON_I21_CODE_226, resultMap);
		}

		@Override
		public void b() {
			// 用户取消
			if(resultHandler != null) {
				resultHandler.sendMessage(resultHandler.obtainMessage(3, "用户中断操作") );
			}
		}

		@Override
		public void c() {
			if(resultHandler != null) {
				resultHandler.sendMessage(resultHandler.obtainMessage(3, "未检测到刷卡设备") );
			}
		}

		@Override
		public void d() {
			if(resultHandler != null) {
				resultHandler.sendMessage(resultHandler.obtainMessage(3, "操作超时") );
			}
		}

		@Override
		public void e() {
			// progressHandler is used without a check here and in f, g and j, so init must have
			// set it.
			progressHandler.sendMessage(progressHandler.obtainMessage(2 , "开始解码.."));
		}

		@Override
		public void f() {
			progressHandler.sendMessage(progressHandler.obtainMessage(2 , "请刷卡或者插卡.."));
		}

		@Override
		public void g() {
			progressHandler.sendMessage(progressHandler.obtainMessage(2 , "查找设备中.."));
		}

		@Override
		public void h() {
		}

		@Override
		public void i() {
			// The second place where busy is reset, driven by the SDK.
			busy = false ;
		}
		
		@Override
		public void j() {
			AppLogger.getInstance().debug("EmvOperationWaitiing ic卡插入，请勿拔出");
			progressHandler.sendMessage(progressHandler.obtainMessage(2 , "IC卡插入，请勿拔出"));
		}
	}


	/**
	 * 做emv Init
	 */
	class EmvInitThread extends Thread {

		public void run() {
			super.run();
			try {
				AppLogger.getInstance().log("启动cjs2");

				com.b.a.g.ReaderLogger.getLogger(SwiperManager.class).setEnabled(false);

				// Marks init as running; an IllegalStateException skips the reset further down, so
				// the flag then stays true.
				commandRunning = true;
				
				q emvParams = new q();
				// The date and time fields are both formatted from this one Date, so they describe
				// the same instant.
				final Date date = new Date();
				p transDate = new p();
				transDate.a(new SimpleDateFormat("yyMMdd").format(date));
				t terminalTime = new t();
				terminalTime.a(new SimpleDateFormat("HHmmss").format(date));
				r currency = new r();
				currency.a("0156");

				s amount = new s();
				amount.a("00000001");


				u transType = new u();
				transType.a("00");
				emvParams.a(transDate);
				emvParams.a(currency);
				emvParams.a(amount);
				emvParams.a(terminalTime);
				emvParams.a(transType);
				//终端能力
				byte terminalCapableByte = Integer.valueOf(com.b.a.e.HexUtils.binaryToInt("00100100")).byteValue();
				byte terminalCapablePart2Byte = Integer.valueOf(com.b.a.e.HexUtils.binaryToInt("00000010")).byteValue();
				//初始化EMV
				reader.a((byte)0x00, new byte[]{terminalCapableByte, terminalCapablePart2Byte, (byte) 0x00, (byte) 0x00}, null, "100", null, 50, emvParams);
				commandRunning = false;
			} catch (IllegalStateException e) {
				// On failure the reader is released and cleared so the next start call creates a
				// new one.
				reader.l() ;
				reader = null;
			} 
		}
		
	}

	/**
	 * 发送回写命令给SDK的任务
	 */
	private class SendCommandTask implements Runnable{
		@Override
		public void run() {
			// The flag brackets the write-back call so the listener can tell that a command is
			// still in progress.
			commandRunning = true; 
			reader.a("00", cmdBytes);
			commandRunning = false; 
		}
	}

}
