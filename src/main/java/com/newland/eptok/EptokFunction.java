/*
 * Drives a card payment terminal through a device controller: it opens an audio-port or Bluetooth
 * link, reads magnetic or chip cards, takes PINs, computes MACs, loads working keys and EMV
 * parameters, and prints receipts. Results go to the ICallBackPosInteface installed by
 * setCallBackFunction, which must therefore be set before any other call. Most public methods do
 * their work on a new thread and report only through that callback. getSwipCard and emvStart hand
 * this object to the controller as a SwipCallback, so their outcomes come back through
 * SwipResultFunction and emvTransFunction. Those callbacks read the amount, terminal number and
 * chip code that getSwipCard stored in this object's fields.
 */
package com.newland.eptok;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.controller.DeviceController;
import com.newland.controller.SwipCallback;
import com.newland.impl.DeviceControllerImpl;
import com.newland.me.DeviceManager.DeviceConnState;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class EptokFunction implements SwipCallback {
	private static final String K21_DRIVER_NAME = "com.newland.me.K21Driver";
	/**
	 * Passed as the driver name to controller.init by initMe3xDeviceController.
	 */
	private static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";
	private String deviceToConnect;
	private Context sysContext;
	/**
	 * Dereferenced without a null check throughout, so it must be set before openDevice or any
	 * card call.
	 */
	private ICallBackPosInteface ICallBack;
	/**
	 * Obtained from DeviceControllerImpl.getInstance() at construction; all device work goes
	 * through this one object.
	 */
	private DeviceController controller = DeviceControllerImpl.getInstance();
	
	/**
	 * Holds the PIN result from the latest magnetic swipe, set in SwipResultFunction.
	 */
	private PinInputEvent pininputevent = null;
	/**
	 * strSerialNo and strTerminalNum are refreshed by getSwipCard and getMEDeviceInfo; strChipCode
	 * is set only by getSwipCard.
	 */
	String strSerialNo="";
	String strTerminalNum="";
	String strChipCode="";
	/**
	 * Amount text stored by getSwipCard ("0" when no amount was given) and parsed later by
	 * doPinInput.
	 */
	String strSysTradeCash ="";
	public EptokFunction(Context context) {
		super();
		this.sysContext = context;
	}


	// pin录实现
		private PinInputEvent doPinInput(String strSysTradeCash) throws Exception {
			PinInputEvent pininputevent;
			pininputevent=null;
			// Without connection parameters this returns null, which SwipResultFunction reports
			// the same way as a cardholder cancel.
			DeviceConnParams connParams = controller.getDeviceConnParams();
			if(connParams == null)
				return pininputevent;
			// Normalises the amount to two decimals: "12.5" becomes 12.5, is formatted as "12.50"
			// and gives BigDecimal 12.50. A non-numeric string throws here and ends in
			// SwipResultFunction's catch.
			double tradeAmount =  Double.valueOf(strSysTradeCash);
			DecimalFormat amountFormat=new DecimalFormat("#.00");
			BigDecimal payAmount = new BigDecimal(amountFormat.format(tradeAmount));
			// On an IM81CONNECTOR_V100 connection no PIN is requested and null is returned.
			if (DeviceConnType.IM81CONNECTOR_V100 != connParams.getConnectType()) {
				// Reads the swipRslt field, so it only works after SwipResultFunction has stored
				// the current swipe; the null listener makes the call synchronous.
				pininputevent = inputPwd(swipRslt.getAccount()
						.getAcctHashId(), payAmount, swipRslt, null);
				if (pininputevent == null) {
					return pininputevent;
				}
			}
			return pininputevent;
		}

	// 密码输入，无监听时同步返回输入结果
	private PinInputEvent inputPwd(String acctHashId, BigDecimal payAmount, SwipResult swipResult,
			DeviceEventListener<PinInputEvent> listener) throws Exception {
		String tradestr;
		// compareTo is used instead of equals so that 0.00 counts as zero regardless of scale; a
		// zero amount leaves the amount out of the prompt.
		if (payAmount.compareTo(BigDecimal.ZERO) == 0) {
			tradestr = "\n请输入密码:";
		} else {
			tradestr = "交易金额:" + payAmount.toString() + "元\n请输入密码:";
		}
		// With no listener the controller call blocks and its event is returned; with a listener
		// the result goes to the listener and null is returned.
		if (listener == null) {
			return controller.startPininput(acctHashId, 6, tradestr);
		}
		controller.startPininput(acctHashId, 6, tradestr, listener);
		return null;
	}


	/**
	 * Shared between SwipResultFunction, doPinInput and the getPlainCard thread.
	 */
	private SwipResult swipRslt;
	@Override
	public void SwipResultFunction(int iType) {
		try {
			// Type 0 reads track data and asks for a PIN. Type 1 reports only the "ICCard" marker
			// with every other field empty. Type -2 is a cancel.
			if(iType == 0x00 || iType == 0x01){
				if(iType == 0x00){
				    // The swipe started by getSwipCard is fetched from the controller instead of
				    // being passed in.
				    swipRslt = controller.getCurrentSwipResult();
					if (swipRslt == null)
					{
						ICallBack.onReceiveError("0E",4,"刷卡异常");
						return;
					}
					String strcardInfor = swipRslt.getAccount().getAcctNo();
					if(strcardInfor==null)
					{
						ICallBack.onReceiveError("81",4,"读取卡号失败");
						return;
					}
					// 芯片序列号
					byte[] randomNum = new byte[8];
					byte[] firstTrackInfor = swipRslt.getFirstTrackData();
					byte[] secondTrackInfor = swipRslt.getSecondTrackData();
					byte[] thirdTrackInfor = swipRslt.getThirdTrackData();
					String strDateInfor = swipRslt.getValidDate();
					swipRslt.getServiceCode();
					// The first 8 KSN bytes become the random number reported with the card data;
					// a KSN shorter than 8 bytes throws and is reported by the catch.
					byte[] serialNo = swipRslt.getKsn();
					if (serialNo != null) {
						System.arraycopy(serialNo, 0, randomNum,
								0, 8);
						// Blocks until the PIN entry on the device finishes.
						pininputevent = doPinInput(strSysTradeCash);
						if (pininputevent == null
								|| pininputevent.isUserCanceled()) {
							ICallBack.onReceiveError("0E",4,"持卡人按了取消");
							return;
						}
						byte[] pinblock = pininputevent.getEncrypPin();
						String strFirstTrackInfor="";
						String strSecondTrackInfor = "";
						String strThirdTrackInfor="";
						if(strDateInfor==null)
						{
						strDateInfor="";
						}

						String strPinBlockInfor = ISOUtils.hexString(pinblock);
						// An all-zero PIN block is reported as sixteen F characters instead.
						if(strPinBlockInfor.equals("0000000000000000") == true)
						{
							strPinBlockInfor = "FFFFFFFFFFFFFFFF";
						}
						// Tracks are decoded as GB2312; a missing track is reported as an empty
						// string.
						if(firstTrackInfor!=null)strFirstTrackInfor=new String(firstTrackInfor,"GB2312");
						if(secondTrackInfor!=null)strSecondTrackInfor=new String(secondTrackInfor,"GB2312");
						if(thirdTrackInfor!=null)strThirdTrackInfor=new String(thirdTrackInfor,"GB2312");

						// Chip code and terminal number come from the fields getSwipCard filled
						// before starting the swipe.
						ICallBack.onReceiveCardInfo("", strChipCode,strTerminalNum ,strFirstTrackInfor, strSecondTrackInfor, strThirdTrackInfor, strPinBlockInfor,ISOUtils.hexString(randomNum), strcardInfor, strDateInfor,"");

					} else {
						ICallBack.onReceiveError("F4",4,"");
					}
					}else{
						// For type 1 the callback receives only the "ICCard" marker.
						ICallBack.onReceiveCardInfo("ICCard", "","","","","","","","","","");
					}
			}else if(iType == -2){
				ICallBack.onReceiveError("0E",4,"刷卡取消");	
			}
			else{
				ICallBack.onReceiveError("0E",4,"刷卡异常");	
			}

		} catch (Exception e) {
			// Any exception in the flow, including PIN entry failures, is reported with the
			// controller's current state code.
			Log.d("test",">>>>Exception:"+e.getMessage());
			ICallBack.onReceiveError(controller.getStateCode(),4,"刷卡失败");

		}
	}

	/**
	 * 连接设备
	 */
	public void connectDevice() {
		try {
			// 连接设备
			if (DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
				// 如果连接在连接状态则先拆掉 (the controller that openDevice has just initialised is kept)
				controller.disConnect();
			}
			// 连接
			controller.connect();
		} catch (Exception e) {
			e.printStackTrace();
			// 设备连接失败
			ICallBack.onReceiveOpenDevice(false);
			ICallBack.onReceiveError("05",4,"设备连接失败");
			return;
		}
		// Success is reported only when connect() returned without throwing.
		ICallBack.onReceiveOpenDevice(true);
	}

	public void destroyDeviceController() {
		// An open connection is disconnected before the controller is destroyed.
		if (DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
			Log.d("test", "getDeviceConnState error");
			controller.disConnect();
		}
		Log.d("test", "destroyDeviceController");
		controller.destroy();
	}

	// MAC计算


	public void doMacDataEnc(final byte[] randomNum, final byte[] macData) {
		// Runs on its own thread; randomNum is wrapped as working key data with index 0x00 for the
		// MAC calculation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] macResult = new byte[8];
				byte[] snResult = new byte[8];
				try {
					WorkingKey macWorkingKey = new WorkingKey(0x00,
							randomNum);
					MacResult myMacResult;
					myMacResult = controller.calculateMac(
							macWorkingKey, macData);
					// The first 8 bytes of the MAC and the KSN are copied; shorter arrays throw
					// and are reported as MAC failure.
					System.arraycopy(myMacResult.getMac(), 0, macResult, 0, 8);
					System.arraycopy(myMacResult.getKsn(), 0, snResult, 0, 8);
				} catch (Exception e) {
					ICallBack.onReceiveError("01",8,"MAC计算失败");
					return;
				}ICallBack.onReceiveMacDataEnc(ISOUtils.hexString(macResult), ISOUtils.hexString(snResult));
			}
		}).start();
	}

	// EMV二次授权
	public void emvOnlineDataProcess(int iApprovalCode, final String strField55,
			int icTransType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The outcome arrives later through emvTransFunction with stage 1.
				controller.emvSecondAuth(strField55);
			}
		}).start();
	}

	// 启动EMV
	public void emvStart(int iTimeoutControl, int iSpeedupRespond, final String strAuthorizedAmount,
			final String strOthersTrade, String strBlackorWhite, String strInputPin,
			boolean isReadPin, final int intTimeOut) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The outcome arrives later through emvTransFunction with stage 0.
				controller.emvTransStart(strAuthorizedAmount, strOthersTrade,intTimeOut);
			}
		}).start();
	}
	public void emvStop() {
		// Runs synchronously on the caller's thread, unlike emvStart.
		controller.emvStop();
	}

	// 这个函数是EMV块中 流程中的一部分的返回值
	@Override
	public void emvTransFunction(int iBussinesStage, int iReturnValue,
			String strTrack2, String strPin, String strKsn,
			String strCardNo, String strTerminalNo, byte[] field55,
			String strExpandCode) {
		// 阶段0: emv启动; 阶段1: emv二次授权
		if(iReturnValue==0){
			// Stage 0 answers emvStart and stage 1 answers emvOnlineDataProcess; field 55 is
			// passed on as hex.
			if( 0 == iBussinesStage)
			{
				ICallBack.onReceiveEMVStartResult(strChipCode,strTerminalNum , strTrack2, strPin, strKsn, strCardNo, strTerminalNo, ISOUtils.hexString(field55), strExpandCode);	

			}
			else if(iBussinesStage == 1)
			{
				ICallBack.onReceiveEMVOnlineDataProcessResult(ISOUtils.hexString(field55),strTerminalNo);			    

			}
		}else if(iReturnValue==14){
			// Return value 14 is reported as a cardholder cancel; any other non-zero value reports
			// strExpandCode as the error text.
			ICallBack.onReceiveError("0E",10,"持卡人按了取消");
		}
		else{
			ICallBack.onReceiveError("01",10,strExpandCode);
		}
	}

	// 获得设备信息
	public void getMEDeviceInfo() {
		try {
			if (DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
				// Serial number and terminal number are read by parameter id and decoded as
				// GB2312.
				byte[] serialBytes = controller.getParam(40705);
				byte[] terminalNumBytes = controller.getParam(40706);
				strSerialNo =new String(serialBytes,"GB2312");
				strTerminalNum =new String(terminalNumBytes,"GB2312");
				byte[] chipCode=new byte[8];
				// Copies bytes 4 to 11 of the serial, so a serial shorter than 12 bytes throws and
				// is reported as failure.
				System.arraycopy(strSerialNo.getBytes(), 4, chipCode, 0, chipCode.length);
				ICallBack.onReceiveDeviceInfo(strSerialNo,strTerminalNum);
			}else{
				ICallBack.onReceiveError("05",4,"设备已断开");	
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ICallBack.onReceiveError("01",2,"获取终端信息失败");	
			Log.d("test", "get deviceInfo error");
			return;
		}
	}

	public void getPlainCard(final int iWaitTime) {
			// Swipes without an amount on a new thread; iWaitTime is in seconds, so 30 gives 30000
			// ms.
			new Thread(new Runnable() {
				public void run() {
					try {
						if (DeviceConnState.CONNECTED == controller
								.getDeviceConnState()) {
							controller.clearScreen();
							swipRslt = controller.swipCardForPlain("请刷卡--->", iWaitTime*1000,TimeUnit.MILLISECONDS);
									
							// A null swipe result only clears the screen and sends no callback.
							if (swipRslt==null) {
								controller.clearScreen();
							} else {
								byte[] secondTrackInfor = swipRslt.getSecondTrackData();
								byte[] thirdTrackInfor = swipRslt.getThirdTrackData();	
								String strSecondTrackInfor = new String(secondTrackInfor,"GB2312");
								// Only the text before the first '=' of track 2 is reported, so
								// "123456=7890" gives "123456"; a missing track 2 throws and is
								// reported with the state code.
								String [] trackParts = strSecondTrackInfor.split("\\="); 
								ICallBack.onReceiveCardCode(trackParts[0]);
							}
						} else {
							ICallBack.onReceiveError("05",4,"设备已断开");	
						}
					} catch (Exception e) {
						ICallBack.onReceiveError(controller.getStateCode(),5,"");
					}

				}
			}).start();
	}
	public void getSwipCard(byte[] randomNum, String tradeCash, int wait) {
		try {
			// Runs on the caller's thread; the card data itself arrives later through
			// SwipResultFunction.
			if (DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
				byte[] serialBytes = controller.getParam(40705);
				byte[] terminalNumBytes = controller.getParam(40706);
				strSerialNo =new String(serialBytes,"GB2312");
				strTerminalNum =new String(terminalNumBytes,"GB2312");
				byte[] serialNo = new byte[8];
				// Same 12-byte serial requirement as getMEDeviceInfo; here the full serial string
				// becomes the chip code.
				System.arraycopy(strSerialNo.getBytes(), 4, serialNo, 0, serialNo.length);
				strChipCode=strSerialNo;
				controller.clearScreen();
				String tradestr;
				strSysTradeCash =tradeCash;
				// "0" or an empty amount gives a prompt without an amount and is stored as "0", so
				// doPinInput can parse it; "12.5" is shown as entered here but as 12.50 on the PIN
				// prompt.
				if((tradeCash.equals("0")) ||tradeCash.equals("")) {
					tradestr="\n请刷卡/插卡--->";
					strSysTradeCash ="0";
				}
				else
				{
					tradestr="交易金额:"+strSysTradeCash+"元"+"\n请刷卡/插卡--->";
				}
				// wait is in seconds; passing this makes the controller call SwipResultFunction
				// when the swipe ends.
				controller.swipCard(tradestr, randomNum,wait*1000,TimeUnit.MILLISECONDS, this);
			}else{
				ICallBack.onReceiveError("05",4,"设备已断开");	
				return;
			}

		} catch (Exception e) {
			Log.d("test",">>>>Exception:"+e.getMessage());
			ICallBack.onReceiveError(controller.getStateCode(),4,"刷卡失败");
		}
	}

	public void initMe3xDeviceController(DeviceConnParams params) {
		// The application context is used; the connection-close listener only logs success or
		// failure.
		controller.init(sysContext.getApplicationContext(),
				ME3X_DRIVER_NAME, params,
				new DeviceEventListener<ConnectionCloseEvent>() {

					@Override
					public void onEvent(ConnectionCloseEvent event,
							Handler handler) {
						if (event.isSuccess()) {
							Log.d("test","ConnectionCloseEvent isSuccess");
						}
						if (event.isFailed()) {
							Log.d("test","ConnectionCloseEvent isFailed");
						}
					}

					@Override
					public Handler getUIHandler() {
						return null;
					}
				});
	}
	//重签到装载密钥
	public void loadWorkKey(final int sysKeyType, final String strWorkKey) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Expects at least 60 bytes (120 hex characters): PIN key 0-15 with check
					// 16-19, MAC key 20-35 with check 36-39, track key 40-55 with check 56-59.
					// Shorter input throws and reports failure.
					byte[] keyBlock = ISOUtils.hex2byte(strWorkKey);
					byte[] pinKey = new byte[16];
					byte[] trackKey = new byte[16];
					byte[] macKey = new byte[16];
					byte[] pinCheckKey = new byte[4];
					byte[] trackCheckKey = new byte[4];
					byte[] macCheckKey = new byte[4];
					System.arraycopy(keyBlock, 0, pinKey, 0, 16);
					System.arraycopy(keyBlock, 16, pinCheckKey, 0, 4);
					System.arraycopy(keyBlock, 40, trackKey, 0, 16);
					System.arraycopy(keyBlock, 56, trackCheckKey, 0, 4);
					System.arraycopy(keyBlock, 20, macKey, 0, 16);
					System.arraycopy(keyBlock, 36, macCheckKey, 0, 4);
					// Keys are written one after another, so a failure on a later update leaves
					// the earlier keys already loaded.
					controller.updateWorkingKey(sysKeyType, WorkingKeyType.PININPUT, pinKey, pinCheckKey);
					controller.updateWorkingKey(sysKeyType, WorkingKeyType.DATAENCRYPT, trackKey, trackCheckKey);
					controller.updateWorkingKey(sysKeyType, WorkingKeyType.MAC, macKey, macCheckKey);
					ICallBack.onReceiveSignUp(true);
				} catch (Exception e) {
					ICallBack.onReceiveSignUp(false);
					ICallBack.onReceiveError(controller.getStateCode(),3,"密钥装载失败");	

				}
			}
		}).start();
	}
	
	public void openDevice( final int intCommunicationMode,final String strParamValue, int timeout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 重连之前关闭原来的设备连接
				try {
					// Mode 0 uses the audio port and mode 1 Bluetooth with strParamValue; mode 2
					// is rejected, and any other value skips initialisation and goes straight to
					// connecting.
					switch (intCommunicationMode) {
					case 0:
						Log.d("test","requestOpenDevice");
						initMe3xDeviceController(new AudioPortV100ConnParams());
						break;
					case 1:
						Log.d("test","requestOpenDevice BlutTooth");
						Log.d("test", strParamValue);
						BlueToothV100ConnParams connParams = new BlueToothV100ConnParams(
								strParamValue);
						initMe3xDeviceController(connParams);
						break;
					case 2:
						ICallBack.onReceiveOpenDevice(false);
						ICallBack.onReceiveError("F6",4,"不支持的通讯类型");
						return;
					}

					// connectDevice reports success or failure itself.
					EptokFunction.this.connectDevice();
				} catch (Exception e) {
					ICallBack.onReceiveOpenDevice(false);
					ICallBack.onReceiveError("05",4,"设备已断开");	
				}

			}
		}).start();
	}

	public void printStrdata(final String[] strdata) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (DeviceConnState.CONNECTED == controller
							.getDeviceConnState()) {
						// 每次调用控制器的打印功能前需要先判断打印机的当前状态
						// 若打印机不处于忙状态，方可打印
						PrinterStatus status = controller.getPrintStatus();
						// 打印机处于忙状态
						if (status.equals(PrinterStatus.BUSY)) {
							controller.clearScreen();
							controller
									.showMessageWithinTime("打印机忙", 0);
							ICallBack.onReceivePrintOver(false);
							return;
						}
						// 打印机处于缺纸状态
						if (status.equals(PrinterStatus.OUTOF_PAPER)) {
							controller.clearScreen();
							controller
									.showMessageWithinTime("打印机缺纸", 0);
							ICallBack.onReceivePrintOver(false);
							return;
						}
						// 打印机处于温度过高状态
						if (status.equals(PrinterStatus.HEAT_LIMITED)) {
							controller.clearScreen();
							controller.showMessageWithinTime("打印机温度过高",
									0);
							ICallBack.onReceivePrintOver(false);
							return;
						}
						String currentString1="";
						String currentString2="";
						String currentString3="";
						// In each entry the first character is a flag, the second selects copy 1
						// to 3, and the text starts at index 2. Entries flagged '0' are first
						// added to all three copies.
						for (int i = 0; i < strdata.length; i++) {
							if(strdata[i].charAt(0)=='0'){
								currentString1+=strdata[i].substring(2)+"\n";
								currentString2+=strdata[i].substring(2)+"\n";
								currentString3+=strdata[i].substring(2)+"\n";
							}
						}
						
						
						boolean hasData1=false;
						boolean hasData2=false;
						boolean hasData3=false;
						// Entries aimed at a copy are prepended when flagged '1' and appended
						// otherwise. For {"00Shop","11Head","21Tail"} copy 1 becomes
						// "Head\nShop\nTail\n", and copies 2 and 3 are not printed because no
						// entry selected them.
						for (int i = 0; i < strdata.length; i++) {
							if(strdata[i].charAt(1)=='1'){
								hasData1=true;
								if(strdata[i].charAt(0)=='1'){
									currentString1=strdata[i].substring(2)+"\n"+currentString1;
								}else{
									currentString1+=strdata[i].substring(2)+"\n";
								}
							}else if(strdata[i].charAt(1)=='2'){
								hasData2=true;
								if(strdata[i].charAt(0)=='1'){
									currentString2=strdata[i].substring(2)+"\n"+currentString2;
								}
									
								else
								currentString2+=strdata[i].substring(2)+"\n";
							}else if(strdata[i].charAt(1)=='3'){
								hasData3=true;
								if(strdata[i].charAt(0)=='1'){
									currentString3=strdata[i].substring(2)+"\n"+currentString3;
								}
									
								else
								currentString3+=strdata[i].substring(2)+"\n";
							}
						}
						// A copy prints only when at least one entry selected it.
						if( (currentString1.length()>0) && (hasData1==true))
							controller.printString(currentString1);
						if( (currentString2.length()>0) && (hasData2==true))
							controller.printString(currentString2);
						if( (currentString3.length()>0) && (hasData3==true))
						controller.printString(currentString3);
						ICallBack.onReceivePrintOver(true);	
					} else {
						ICallBack.onReceiveError("05",4,"设备已断开");	
					}

				} catch (Exception e) {
					// Entries shorter than two characters throw and end here as a failed print.
					ICallBack.onReceivePrintOver(false);	
				}

			}
		}).start();
	}

	/**
	 * 设置回调函数.
	 * <p>
	 * 
	 * @param iCallBackPosInteface
	 *            接口对象，实现接口中各个方法，获得数据
	 */
	public void setCallBackFunction(
			ICallBackPosInteface iCallBackPosInteface) {
		ICallBack = iCallBackPosInteface;
	}
	
	
	/**
	 * Walks TLV data and returns the value of the first matching tag, or an empty array. A first
	 * byte whose low nibble is 0x0F starts a two-byte tag, so 9F 22 01 05 is tag 9F22, length 1,
	 * value 05. A length byte with the high bit set gives a count of following length bytes, so 81
	 * C8 means 200. Truncated data throws.
	 */
	private byte[] getByteByTag(byte[] tag,
			byte[] data) {
		int position;
		byte[] btTag = new byte[2];
		byte[] btTagValue;
		byte[] btLen = new byte[3];
		int intTagValueLen;
		int iTemp;
		position = 0;
		while (position < data.length) {
			btTag[0] = data[position++];
			if ((btTag[0] & 0x0F) == 0x0F) {
				btTag[1] = data[position++];
			} else
				btTag[1] = 0x00;
			btLen[0] = data[position++];
			if ((btLen[0] & 0x80) != 0) {
				intTagValueLen = 0;
				iTemp = btLen[0] & 0x0F;
				for (int i = 0; i < iTemp; i++) {
					btLen[i] = data[position++];
					Log.d("test", ISOUtils.hexString(btLen));
					intTagValueLen = intTagValueLen * 256 + (btLen[i] & 0xFF);
				}
			} else
				intTagValueLen = btLen[0] & 0xFF;
			btTagValue = new byte[intTagValueLen];
			System.arraycopy(data, position, btTagValue, 0, btTagValue.length);
			position += btTagValue.length;
			// A one-byte search tag is compared only against the first tag byte.
			if (tag.length == 2) {
				if ((btTag[0] == tag[0]) && (btTag[1] == tag[1]))
					return btTagValue;
			} else if (btTag[0] == tag[0])
				return btTagValue;
		}
		return new byte[0];
	}

	public void updateParam(int type, byte[] data){
		// Type 0 passes the whole block as an AID; any other type is parsed as a CA public key.
		if(type==0){
			controller.addAid(data);
		}else{
			byte[] RID_9F06= getByteByTag(new byte[] {(byte) 0x9F, (byte) 0x06},data);
			byte[] INT_9F22=getByteByTag(new byte[] {(byte) 0x9F, (byte) 0x22},data);
			byte[] DATE_DF05=getByteByTag(new byte[] {(byte) 0xDF, (byte) 0x05},data);//有效期
			byte[] RSA_DF02=getByteByTag(new byte[] {(byte) 0xDF, (byte) 0x02},data);//公钥的模
			byte[] RSA_DF04=getByteByTag(new byte[] {(byte) 0xDF, (byte) 0x04},data);//公钥指数值
			byte[] VER_DF03=getByteByTag(new byte[] {(byte) 0xDF, (byte) 0x03},data);
			String ExpDate_DF05="";
			//简单判断一下DATE_DF05,如果是4字节，转换成16进制字符串上传，否则按字符串保存
			if(DATE_DF05.length==4){
				ExpDate_DF05=ISOUtils.hexString(DATE_DF05);
			}else
				try {
					ExpDate_DF05=new String(DATE_DF05, "GB2312");
				} catch (Exception e) {

				}
			// The key index is read as unsigned, so 0xE1 gives 225; a missing 9F22 yields an empty
			// array and this access throws to the caller.
			int capkIndex=(INT_9F22[0])&0xFF;
			controller.addCapk(RID_9F06, RSA_DF02,VER_DF03 ,RSA_DF04 ,ExpDate_DF05 ,capkIndex);

		}
	}
	
}
