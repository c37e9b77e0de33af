/*
 * Drives a card-reading POS terminal for the IRequestPosInteface contract: each request becomes
 * device command frames, and results come back through the ICallBackPosInteface object given to
 * setCallBack, not through return values. The card reads (checkCard, requestCardSwiper,
 * requestGetCardCode, emvStart) build a startTrans payload of amount, BCD time, two mode bytes and
 * an optional random number, and send it with AndroidDeviceApi.transCommand. They split the reply
 * by its first byte into magnetic-stripe or IC data, read the parsed TLV entries by position, and
 * then, depending on the method, request a PIN and send emvStop. Key loading, MAC computation and
 * AID/RID updates send short F0-prefixed frames through static PSamCardApi calls and treat a
 * trailing 90 00 status as success. The connection flag is a static value in BlueToothUtil;
 * setCallBack must run before any request that reports, because the callback field starts null.
 */
package com.cylalix.yifubao.api.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.cylalix.bluetooth.util.BlueToothConfig;
import com.cylalix.bluetooth.util.BlueToothUtil;
import com.cylalix.audio.manage.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.pSamCardLib.PSamCardApi;
import com.cylalix.pSamCardLib.TLV;
import com.cylalix.pSamCardLib.TLVParser;
import com.cylalix.yifubao.api.ICallBackPosInteface;
import com.cylalix.yifubao.api.IRequestPosInteface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestPos implements IRequestPosInteface {
	/**
	 * Log tag shared by every Log call in the class.
	 */
	private String tag = RequestPos.class.getSimpleName();

	private Context context;
	/**
	 * Owns the link to the terminal: connect and disConnect go through it, and so does
	 * transCommand for the startTrans frames; the other commands use static PSamCardApi methods.
	 */
	private AndroidDeviceApi deviceApi;
	private PSamCardApi psamCardApi ;
	
	/**
	 * Null until setCallBack stores one, so any method that reaches a report before that throws
	 * NullPointerException.
	 */
	private ICallBackPosInteface callback;

	public RequestPos(Context context) {
		this.context = context;
		// The device API is created and initialised before PSamCardApi is attached to it, so the
		// card API never sees an uninitialised device.
		deviceApi = new AndroidDeviceApi();
		deviceApi.init(context, "BlueToothDevice");
		psamCardApi = new PSamCardApi();
		psamCardApi.setDeviapi(deviceApi);
	}
	
	/**
	 * byte[] to String
	 */
	public static String bytesToString(byte[] b) {
        // Empty input gives "", and a null array throws NullPointerException at b.length.
        String s = "";
        for (int i = 0; i < b.length; i++) {
	        char ch = (char) b[i];
	        s += ch;
        }
        return s;
    }
	  
	/**
	* 左补0至12的倍数长度
	*/
	public  String padToTwelveDigits(String code) {
		// padLen is the number of zeros needed to reach the next multiple of 12. Length 3 gives 9, so
		// "150" becomes "000000000150"; length 13 gives 11 and a 24-character result. For lengths
		// 0, 12 and 24, padLen is 12, so those strings, including the empty one, are returned
		// unchanged.
		int padLen = 12 - code.length()%12; 
		String padStr = "";
		if(padLen!=12)
		{
			for (int i = 0; i < padLen; i ++) {  
	            padStr += "0";  
	        }
			code = padStr+code;
			return code;
		}
		else
			return code;
	}
	/**
	 * 判断连接是否存在
	 */
	public boolean isDeviceConnected() {
		// Reads a static flag kept by BlueToothUtil with no round trip to the device; most request
		// methods stop here and only log when it is false, without any callback.
		return BlueToothUtil.ACL_BT_CONN_STATE;
	}
	
	/**
	 * 获取卡片信息，可兼容IC卡和磁条卡
	 */
	@Override
	public void checkCard(int timeOut, byte[] randomNumber, String amt,
			String trandate, int flag) {
		String cardSerial;
		String cardSeqNum;
		String encTrack2;
		String encTrack3;
		String pin;
		String randomNum;
		String cardNumber;
		String expiryDate;
		String terminalNo;
		String transAmount;
		String transDate;
		byte[] temp;
		byte[] padTransAmount;
		byte[] transTime; 
		byte[] sndCmd;
		byte[] rcvTemp;
		
		
		
		// When not connected, the request ends after this log entry and no error reaches the
		// callback.
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}else {
			
			// The random number may be null, empty, 3 bytes or 8 bytes; for example a 5-byte array
			// is rejected with code F4 before anything is sent.
			if((randomNumber != null && randomNumber.length != 0 )&& randomNumber.length != 3 && randomNumber.length != 8 ) {
				Log.e(tag, "传入的随机数不对！");
				callback.onReceiveError("F4", 4, "传入的随机数长度不对！") ;
			} else {
				// amt may have at most 12 characters because it is left-padded to exactly 12.
				// trandate must have exactly 12 characters, because its BCD form fills the 6 time
				// bytes of the frame.
				if(amt.length() > 12) {
					Log.e(tag, "传入的交易金额长度不对！");
					callback.onReceiveError("01", 4, "传入的交易金额长度不对！");
				}else {
					if(trandate.length() != 12) {
						Log.e(tag, "传入的交易时间不对！");
						callback.onReceiveError("01", 4, "传入的交易时间长度不对！");
						
					} else {
						cardSerial = "";
						cardSeqNum = "";
						encTrack2 = "";
						encTrack3 = "";
						pin = "";
						// This initial text is what the callback receives as randomNum unless a
						// TLV entry supplies a value below.
						randomNum = "11111(hard code)";
						cardNumber = "";
						expiryDate = "";
						cardSerial = PSamCardApi.Return_CSN();

						temp = PSamCardApi.DeviceGetTNO();
						// The terminal-info reply must end in 90 00 and hold at least 23 bytes: 15
						// merchant-number bytes, then 8 terminal-number bytes. A shorter reply
						// that still ends in 90 00 makes arraycopy throw
						// ArrayIndexOutOfBoundsException.
						if(temp != null && temp[temp.length-2] == (byte)0x90 && temp[temp.length-1] == 0x00) {
							Log.d(tag, "getMerchantIDTerminalID指令返回"+Utils.bytesToHexString(temp, temp.length));
							//终端信息提取(包含商户号,卡机号)
							byte[] bMchtNo = new byte[15];
							byte[] bTermNo = new byte[8];
							System.arraycopy(temp, 0, bMchtNo, 0, 15);
							System.arraycopy(temp, 15, bTermNo, 0, 8);
							terminalNo = Utils.bytesToHexString(bTermNo, bTermNo.length);
							// The hex form from the line above is replaced, so terminalNo carries
							// the 8 terminal-number bytes as characters.
							terminalNo = bytesToString(bTermNo);
						}else {
							Log.d(tag, "getMerchantIDTerminalID指令返回数据有误");
							terminalNo = "";
						}
						
						//交易金额处理
						transAmount = padToTwelveDigits(String.valueOf(amt));
						//交易时间处理
						transDate = trandate;
						
						//交易金额 转换成金额配置表
						padTransAmount = PSamCardApi.getAmountBytes(transAmount);
						//交易时间处理
					    transTime = PSamCardApi.str2Bcd(transDate);
					    
					    // Holds the random-number length while the frame is built, then is reused
					    // for the byte count that transCommand returns.
					    int nRealFlag = 0;
					    if(randomNumber != null)
					    {
					    	nRealFlag = randomNumber.length;
					    }
					    
					    //startTrans指令处理
					    sndCmd = new byte[14+nRealFlag];
					    System.arraycopy(padTransAmount, 0, sndCmd, 0, 6);
					    System.arraycopy(transTime, 0, sndCmd, 6, 6);
					    
					    // flag 1 puts 0x00 in the mode byte and any other value puts 0x31; the
					    // other card-read methods always send 0x31.
					    if(flag == 1) {
					    	sndCmd[12] = 0x00 ;
					    } else {
					    	sndCmd[12] = 0x31 ;
					    }
					    sndCmd[13] = 0x64 ;
					   
					    if(nRealFlag != 0)
					    {
					    	System.arraycopy(randomNumber, 0, sndCmd, 14, nRealFlag);
					    }
					    
					    
					    // The reply is read into a 300-byte buffer and later cut down to the
					    // length transCommand reports.
					    rcvTemp = new byte[300];
					    // Header: F0 F0, two zero bytes, then a length byte. The 14 spare zero
					    // bytes after the header are overwritten by the payload copied in at
					    // offset 5, so bHeadCmd is exactly 5 header bytes plus the payload.
					    byte[] bCmd = new byte[19];
					    
					    bCmd[0] = (byte)0xf0;
						bCmd[1] = (byte)0xf0;
						
						bCmd[4] = 14;
						
						byte[] bHeadCmd = new byte[nRealFlag + bCmd.length];
							
						// The length byte ends up as the payload length, replacing the 14 set
						// above. With an 8-byte random number it is 22 (0x16), and bHeadCmd is 19
						// + 8 = 27 bytes.
						bCmd[4] = (byte) (sndCmd.length & 0xFF);
						System.arraycopy(bCmd, 0, bHeadCmd, 0, bCmd.length);
						System.arraycopy(sndCmd, 0, bHeadCmd, 5, sndCmd.length);
							
					    // The wait passed to the device is the constant 3000, and the return value
					    // is the number of bytes received.
					    nRealFlag = deviceApi.transCommand(bHeadCmd, bHeadCmd.length,rcvTemp,3000);      //执行startTrans指令
						// Zero or a negative count is reported as error 01, and no emvStop is
						// sent.
						if(nRealFlag <= 0) {
							Log.e(tag, "刷卡指令返回错误");
							callback.onReceiveError("01", 4, "指令执行超时") ;
						} else {
							byte[] rcvBuf = rcvTemp;
							rcvTemp = new byte[nRealFlag];
							
							System.arraycopy(rcvBuf, 0, rcvTemp, 0, nRealFlag);
							Log.d(tag, "刷卡指令返回长度" + rcvTemp.length);
							//刷卡指令返回的卡信息判断
							if((rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00)) {
								
								// Drops byte 0 (the card-type flag) and the two status bytes. A
								// 40-byte reply gives a 38-byte array holding 37 copied bytes, so
								// the last byte of the array stays zero.
								byte[] startTxnTlvs = new byte[rcvTemp.length-1-1];
								System.arraycopy(rcvTemp, 1, startTxnTlvs, 0, rcvTemp.length-1-2);
								// Byte 0 is 0 for a magnetic-stripe card and 1 for an IC card; any
								// other value skips both branches, so no callback is made and no
								// emvStop is sent.
								if(rcvTemp[0] == 0) { //表示磁条卡
									
									// The entries getTLVs returns are read by index below; this
									// byte array only configures the parser.
									byte[] tlvs = new byte[]{1,2,3,4,5,6,7,8,9,10};
									TLVParser mTLVParser = new TLVParser(tlvs);
									TLV[] mTLVs = mTLVParser.getTLVs(startTxnTlvs);
									// A magnetic read with fewer than 5 entries reports error 81,
									// ends the transaction and returns before any PIN request.
									if(mTLVs == null || mTLVs.length < 5) {
										Log.d(tag, "checkCard返回信息不全！");
										callback.onReceiveError("81", 4, "磁卡数据读取不完整") ;
										emvStop() ;
										return ;
									} else {
										// With 6 entries: index 0 is the card number, 1 track 2, 2
										// track 3, 3 expiry and 5 the random number; index 4 is
										// not read.
										if (mTLVs.length == 6) {
											if (mTLVs[0].getData() != null && mTLVs[0].getData().length > 0) {// 卡号
												cardNumber = Utils.bytesToHexString(mTLVs[0].getData(),mTLVs[0].getData().length);
												Log.d(tag, "checkCard cardNumber length:"+ cardNumber.length());
											}
	
											if (mTLVs[1].getData() != null && mTLVs[1].getData().length > 0) {
												encTrack2 = Utils.bytesToHexString(mTLVs[1].getData(),mTLVs[1].getData().length);
												Log.d(tag, "checkCard encTrack2Ex length:"+ encTrack2.length());
											}
	
											if (mTLVs[2].getData() != null&& mTLVs[2].getData().length > 0) {
												encTrack3 = Utils.bytesToHexString(mTLVs[2].getData(),mTLVs[2].getData().length);
												Log.d(tag, "checkCard encTrack3Ex length:"+ encTrack3.length());
															
											}
											if (mTLVs[3].getData() != null
													&& mTLVs[3].getData().length > 0) {
												expiryDate = Utils.bytesToHexString(mTLVs[3].getData(),mTLVs[3].getData().length);
												Log.d(tag, "checkCard expiryDate length:"+ expiryDate.length());
												
											}
											if (mTLVs[5].getData() != null
													&& mTLVs[5].getData().length > 0) {
												randomNum = Utils.bytesToHexString(mTLVs[5].getData(),mTLVs[5].getData().length);
												Log.d(tag, "checkCard randomNum:"+ randomNum);
												
											}
										} else if (mTLVs.length == 5) {
											if (mTLVs[0].getData() != null
													&& mTLVs[0].getData().length > 0) {
												cardNumber = Utils.bytesToHexString(mTLVs[0].getData(),mTLVs[0].getData().length);
												Log.d(tag, "checkCard cardNumber length:"+ cardNumber.length());
											}
	
											if (mTLVs[1].getData() != null
													&& mTLVs[1].getData().length > 0) {
												encTrack2 = Utils.bytesToHexString(mTLVs[1].getData(),mTLVs[1].getData().length);
												Log.d(tag, "checkCard encTrack2Ex length:"+ encTrack2.length());
												
											}
	
											if (mTLVs[2].getData() != null
													&& mTLVs[2].getData().length > 0) {
												expiryDate = Utils.bytesToHexString(mTLVs[2].getData(),mTLVs[2].getData().length);
												Log.d(tag, "checkCard expiryDate length:"+ expiryDate.length());
												
											}
	
											if (mTLVs[4].getData() != null
													&& mTLVs[4].getData().length > 0) {
												randomNum = Utils.bytesToHexString(mTLVs[4].getData(),mTLVs[4].getData().length);
												Log.d(tag, "checkCard randomNum:"+ randomNum);
												
											}
										}
										// If an "f" appears after position 0, one trailing
										// character is cut: a 20-character "6222020200112233445f"
										// becomes 19 characters. The last character is dropped
										// wherever the "f" is.
										if(cardNumber.indexOf("f")>0) {
											cardNumber = cardNumber.substring(0, cardNumber.length()-1);
										}
										//PIN输入处理
										byte[] reqContent = new byte[5];
										reqContent[0] = (byte)0xF0;
										reqContent[1] = (byte)0xF1;
										byte[] response = PSamCardApi.TRANSCOMMAND(reqContent);
										if(response != null) {
											Log.d(tag, "requestPIN指令返回长度"+response.length);
											if(response[response.length-2] == (byte)0x90 && response[response.length-1]==(byte)0x00) {
												//交易成功,但是PIN 有可能为空
												if(response.length==2){ //PIN 为空
													pin = "FFFFFFFFFFFFFFFF";
												}else {
													pin = Utils.bytesToHexString(response, response.length-2);
												}
												
											}else {
												pin = "";
											}
											// Cancel (80 05) reports 0E and timeout (80 04) reports
											// 01; both end the transaction and return, so no card
											// info is delivered.
											if(response[response.length-2] == (byte)0x80 && response[response.length-1]==(byte)0x05) {
												//用户取消
												callback.onReceiveError("0E", 4, "用户取消操作") ;
												emvStop() ;
												return ;
											}else if(response[response.length-2] == (byte)0x80 && response[response.length-1]==(byte)0x04) {
												//用户输入超时
												callback.onReceiveError("01", 4, "用户输入超时") ;
												emvStop() ;
												return ;
											}
										}else {
											pin = "";
										}
											
										
									}
									// Reached only with at least 5 entries and no cancel or
									// timeout. The first argument is the fixed text, the two empty
									// strings are passed as they stand, and the transaction is
									// ended right after the report.
									callback.onReceiveCardInfo("此参数保留", cardSerial, terminalNo, "", encTrack2, encTrack3, pin, randomNum, cardNumber, expiryDate, "");
									emvStop();//结束交易指令
								}else if(rcvTemp[0] == 1) {//表示IC卡
									String icData = "";
									// The IC path gives the parser a 12-byte array, where the
									// magnetic path gives a 10-byte one.
									byte[] tlvs = new byte[]{1,2,3,4,5,6,7,8,9,10,11,12};
									TLVParser mTLVParser = new TLVParser(tlvs);
									TLV[] mTLVs = mTLVParser.getTLVs(startTxnTlvs);
									// An IC read with fewer than 5 entries is only logged: no
									// error callback and no emvStop.
									if(mTLVs == null || mTLVs.length < 5) {
										Log.d(tag, "checkCard返回信息不全！");
									}else {
										// Only exactly 5 entries are handled: 0 card sequence
										// number, 1 card number (with the same "f" trim), 2 IC
										// data, 3 track 2, 4 random number. Six or more entries
										// produce no callback.
										if(mTLVs.length == 5) {// IC卡
											if (mTLVs[0].getData() != null && mTLVs[0].getData().length > 0) {
												cardSeqNum= Utils.bytesToHexString(mTLVs[0].getData(), mTLVs[0].getData().length);
												Log.d(tag, "checkCard ic cardSeqNum:"+ cardSeqNum);
											}
											if (mTLVs[1].getData() != null	&& mTLVs[1].getData().length > 0) {
												cardNumber = Utils.bytesToHexString(mTLVs[1].getData(), mTLVs[1].getData().length);
												if(cardNumber.indexOf("f")>0) {
													cardNumber = cardNumber.substring(0, cardNumber.length()-1);
												}
												Log.d(tag, "checkCard ic cardNumber length:"+ cardNumber.length());
											}
											if (mTLVs[2].getData() != null && mTLVs[2].getData().length > 0) {
												icData = Utils.bytesToHexString(mTLVs[2].getData(),mTLVs[2].getData().length);
												Log.d(tag, "checkCard ic icData length:"+ icData.length());
											}
											if (mTLVs[3].getData() != null && mTLVs[3].getData().length > 0) {
												encTrack2 = Utils.bytesToHexString(mTLVs[3].getData(), mTLVs[3].getData().length);
												Log.d(tag, "checkCard ic encTrack2Ex length:"+ encTrack2.length());
											}
											if (mTLVs[4].getData() != null && mTLVs[4].getData().length > 0) {// IC卡随机数
												randomNum = Utils.bytesToHexString(mTLVs[4].getData(), mTLVs[4].getData().length);
												Log.d(tag, "checkCard randomNum:"+ randomNum);
											}
											
											
											//PIN输入处理
											byte[] reqContent = new byte[5];
											reqContent[0] = (byte)0xF0;
											reqContent[1] = (byte)0xF1;
											byte[] response = PSamCardApi.TRANSCOMMAND(reqContent);
											if(response != null) {
												Log.d(tag, "requestPIN指令返回长度"+response.length);
												// Any status other than 90 00, 80 05 or 80 04 leaves
												// pin as the empty string and the result is still
												// reported.
												if(response[response.length-2] == (byte)0x90 && response[response.length-1]==(byte)0x00) {
													//交易成功,但是PIN 有可能为空
													if(response.length==2){ //PIN 为空
														pin = "FFFFFFFFFFFFFFFF";
													}else {
														pin = Utils.bytesToHexString(response, response.length-2);
													}
													
												}
												if(response[response.length-2] == (byte)0x80 && response[response.length-1]==(byte)0x05) {
													//用户取消
													callback.onReceiveError("0E", 4, "用户取消操作") ;
													emvStop() ;
													return ;
												}else if(response[response.length-2] == (byte)0x80 && response[response.length-1]==(byte)0x04) {
													//用户输入超时
													callback.onReceiveError("01", 4, "用户输入超时") ;
													emvStop() ;
													return ;
												}
											}
											
											// After a successful IC report, emvStop is not sent on
											// this path.
											callback.onReceiveEMVStartResult(cardSerial, terminalNo, encTrack2, pin, randomNum, cardNumber, cardSeqNum, icData);
										}
									}
									
									
								}
							}else{
								// Status 80 05 reports 0E and 80 27 reports 01; any other status
								// is only logged. None of these cases sends emvStop.
								Log.e(tag, "刷卡指令数据返回不正确");
								if(rcvTemp[rcvTemp.length-2]==(byte) 0x80 && rcvTemp[rcvTemp.length-1] == (byte)0x05 ) {
									//用户取消命令
									callback.onReceiveError("0E", 4, "用户按了取消键") ;
								}
								if(rcvTemp[rcvTemp.length-2]==(byte) 0x80 && rcvTemp[rcvTemp.length-1] == (byte)0x27 ) {
									//命令执行超时
									callback.onReceiveError("01", 4, "命令执行超时") ;
								}	
							
								
							}
						}
					}
				
				}
				
			}
			
		}
	
	}



	/**
	 * Magnetic-stripe variant of checkCard: amt is not length-checked, the time field is always
	 * built from a fixed 12-digit string, and the mode byte is always 0x31. Only magnetic-card
	 * data reaches the callback.
	 */
	@Override
	public void requestCardSwiper(int timeOut, byte[] randomNumber,
			String amt, int trandate) {
		String cardSerial;
		String encTrack2;
		String encTrack3;
		String pin;
		String randomNum;
		String cardNumber;
		String expiryDate;
		String terminalNo;
		String transAmount;
		String transDate;
		byte[] temp;
		byte[] padTransAmount;
		byte[] transTime; 
		byte[] sndCmd;
		byte[] rcvTemp;
		
		
		
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}else {
			
			// Same random-number rule as checkCard: null, empty, 3 bytes or 8 bytes; anything else
			// reports F4.
			if((randomNumber != null && randomNumber.length != 0 )&& randomNumber.length != 3 && randomNumber.length != 8 ) {
				Log.e(tag, "传入的随机数不对！");
				callback.onReceiveError("F4", 4, "传入的随机数长度不对！") ;
			} else {
						cardSerial = "";
						encTrack2 = "";
						encTrack3 = "";
						pin = "";
						randomNum = "11111(hard code)";
						cardNumber = "";
						expiryDate = "";
						cardSerial = PSamCardApi.Return_CSN();

						temp = PSamCardApi.DeviceGetTNO();
						if(temp != null && temp[temp.length-2] == (byte)0x90 && temp[temp.length-1] == 0x00) {
							Log.d(tag, "getMerchantIDTerminalID指令返回"+Utils.bytesToHexString(temp, temp.length));
							//终端信息提取(包含商户号,卡机号)
							byte[] bMchtNo = new byte[15];
							byte[] bTermNo = new byte[8];
							System.arraycopy(temp, 0, bMchtNo, 0, 15);
							System.arraycopy(temp, 15, bTermNo, 0, 8);
							terminalNo = Utils.bytesToHexString(bTermNo, bTermNo.length);
							terminalNo = bytesToString(bTermNo);
						}else {
							Log.d(tag, "getMerchantIDTerminalID指令返回数据有误");
							terminalNo = "";
						}
						
						//交易金额处理
						transAmount = padToTwelveDigits(String.valueOf(amt));
						//交易时间处理
						transDate = "141201111111";
						
						//交易金额 转换成金额配置表
						padTransAmount = PSamCardApi.getAmountBytes(transAmount);
						//交易时间处理
					    transTime = PSamCardApi.str2Bcd(transDate);
					    
					    int nRealFlag = 0;
					    if(randomNumber != null)
					    {
					    	nRealFlag = randomNumber.length;
					    }
					    
					    //startTrans指令处理
					    sndCmd = new byte[14+nRealFlag];
					    System.arraycopy(padTransAmount, 0, sndCmd, 0, 6);
					    System.arraycopy(transTime, 0, sndCmd, 6, 6);
					    
					   
					    sndCmd[12] = 0x31 ;
					    
					    sndCmd[13] = 0x64 ;
					   
					    if(nRealFlag != 0)
					    {
					    	System.arraycopy(randomNumber, 0, sndCmd, 14, nRealFlag);
					    }
					    
					    
					    rcvTemp = new byte[300];
					    byte[] bCmd = new byte[19];
					    
					    bCmd[0] = (byte)0xf0;
						bCmd[1] = (byte)0xf0;
						
						bCmd[4] = 14;
						
						byte[] bHeadCmd = new byte[nRealFlag + bCmd.length];
							
						bCmd[4] = (byte) (sndCmd.length & 0xFF);
						System.arraycopy(bCmd, 0, bHeadCmd, 0, bCmd.length);
						System.arraycopy(sndCmd, 0, bHeadCmd, 5, sndCmd.length);
							
					    // A failed or empty exchange is only logged here; no error callback
					    // follows.
					    nRealFlag = deviceApi.transCommand(bHeadCmd, bHeadCmd.length,rcvTemp,3000);      //执行startTrans指令
						if(nRealFlag <= 0) {
							Log.e(tag, "刷卡指令返回错误");
						} else {
							byte[] rcvBuf = rcvTemp;
							rcvTemp = new byte[nRealFlag];
							
							System.arraycopy(rcvBuf, 0, rcvTemp, 0, nRealFlag);
							Log.d(tag, "刷卡指令返回长度" + rcvTemp.length);
							//刷卡指令返回的卡信息判断
							if((rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00)) {
								
								byte[] startTxnTlvs = new byte[rcvTemp.length-1-1];
								System.arraycopy(rcvTemp, 1, startTxnTlvs, 0, rcvTemp.length-1-2);
								if(rcvTemp[0] == 0) { //表示磁条卡
									
									byte[] tlvs = new byte[]{1,2,3,4,5,6,7,8,9,10};
									TLVParser mTLVParser = new TLVParser(tlvs);
									TLV[] mTLVs = mTLVParser.getTLVs(startTxnTlvs);
									// Unlike checkCard, fewer than 5 entries is only logged:
									// onReceiveCardInfo below still runs, with the fields at their
									// initial values.
									if(mTLVs == null || mTLVs.length < 5) {
										Log.d(tag, "checkCard返回信息不全！");
									} else {
										if (mTLVs.length == 6) {
											if (mTLVs[0].getData() != null && mTLVs[0].getData().length > 0) {// 卡号
												cardNumber = Utils.bytesToHexString(mTLVs[0].getData(),mTLVs[0].getData().length);
												Log.d(tag, "checkCard cardNumber length:"+ cardNumber.length());
											}
	
											if (mTLVs[1].getData() != null && mTLVs[1].getData().length > 0) {
												encTrack2 = Utils.bytesToHexString(mTLVs[1].getData(),mTLVs[1].getData().length);
												Log.d(tag, "checkCard encTrack2Ex length:"+ encTrack2.length());
											}
	
											if (mTLVs[2].getData() != null&& mTLVs[2].getData().length > 0) {
												encTrack3 = Utils.bytesToHexString(mTLVs[2].getData(),mTLVs[2].getData().length);
												Log.d(tag, "checkCard encTrack3Ex length:"+ encTrack3.length());
															
											}
											if (mTLVs[3].getData() != null
													&& mTLVs[3].getData().length > 0) {
												expiryDate = Utils.bytesToHexString(mTLVs[3].getData(),mTLVs[3].getData().length);
												Log.d(tag, "checkCard expiryDate length:"+ expiryDate.length());
												
											}
											if (mTLVs[5].getData() != null
													&& mTLVs[5].getData().length > 0) {
												randomNum = Utils.bytesToHexString(mTLVs[5].getData(),mTLVs[5].getData().length);
												Log.d(tag, "checkCard randomNum:"+ randomNum);
												
											}
										} else if (mTLVs.length == 5) {
											if (mTLVs[0].getData() != null
													&& mTLVs[0].getData().length > 0) {
												cardNumber = Utils.bytesToHexString(mTLVs[0].getData(),mTLVs[0].getData().length);
												Log.d(tag, "checkCard cardNumber length:"+ cardNumber.length());
											}
	
											if (mTLVs[1].getData() != null
													&& mTLVs[1].getData().length > 0) {
												encTrack2 = Utils.bytesToHexString(mTLVs[1].getData(),mTLVs[1].getData().length);
												Log.d(tag, "checkCard encTrack2Ex length:"+ encTrack2.length());
												
											}
	
											if (mTLVs[2].getData() != null
													&& mTLVs[2].getData().length > 0) {
												expiryDate = Utils.bytesToHexString(mTLVs[2].getData(),mTLVs[2].getData().length);
												Log.d(tag, "checkCard expiryDate length:"+ expiryDate.length());
												
											}
	
											if (mTLVs[4].getData() != null
													&& mTLVs[4].getData().length > 0) {
												randomNum = Utils.bytesToHexString(mTLVs[4].getData(),mTLVs[4].getData().length);
												Log.d(tag, "checkCard randomNum:"+ randomNum);
												
											}
										}
										if(cardNumber.indexOf("f")>0) {
											cardNumber = cardNumber.substring(0, cardNumber.length()-1);
										}
										//PIN输入处理
										byte[] reqContent = new byte[5];
										reqContent[0] = (byte)0xF0;
										reqContent[1] = (byte)0xF1;
										byte[] response = PSamCardApi.TRANSCOMMAND(reqContent);
										if(response != null) {
											Log.d(tag, "requestPIN指令返回长度"+response.length);
											// Any 90 00 reply becomes the PIN string with no all-F
											// substitution, and cancel or timeout statuses are not
											// checked, so the card info is always reported.
											if(response[response.length-2] == (byte)0x90 && response[response.length-1]==(byte)0x00) {
												//交易成功
												pin = Utils.bytesToHexString(response, response.length-2);
											}else {
												pin = "";
											}
										}else {
											pin = "";
										}
											
										
									}
									callback.onReceiveCardInfo("此参数保留", cardSerial, terminalNo, "", encTrack2, encTrack3, pin, randomNum, cardNumber, expiryDate, "");
								}else {
									// A non-magnetic card is only logged, but the transaction is
									// still ended below.
									Log.e(tag, "检测到非磁条卡刷卡动作");
								}
								// Runs for every 90 00 reply, whatever the card type.
								emvStop();//结束交易指令
							}else{
								// A reply without 90 00 is only logged: no callback and no
								// emvStop.
								Log.e(tag, "刷卡指令数据返回不正确");
								
							}
						}
			}
		}

	}

	/**
	 * Reads only the card number, from either card type. The payload is a zero amount, a fixed
	 * time and mode bytes 0x31 0x64, with no random number, so the frame is exactly 19 bytes.
	 */
	@Override
	public void requestGetCardCode(int timeOut, int flag) {
		/***********************取卡号*********************/		
		String cardNumber;
		String transAmount;
		String transDate;
		byte[] padTransAmount;
		byte[] transTime; 
		byte[] sndCmd;
		byte[] rcvTemp;
		
		
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}
		else
		{
			cardNumber = "";
			//交易命令传输
			//交易::交易金额
			transAmount = padToTwelveDigits("000000000000");
			//交易时间
			transDate = "141201111111";
			
			//交易金额 转换成金额配置表
			padTransAmount = PSamCardApi.getAmountBytes(transAmount);
			//交易时间处理
		    transTime = PSamCardApi.str2Bcd(transDate);
		    
		    
		    //startTrans指令处理
		    sndCmd = new byte[14];
		    System.arraycopy(padTransAmount, 0, sndCmd, 0, 6);
		    System.arraycopy(transTime, 0, sndCmd, 6, 6);
		    
		    sndCmd[12] = 0x31 ;
		    
		    sndCmd[13] = 0x64 ;
		   
		    rcvTemp = new byte[300];
		    
		    byte[] bCmd = new byte[19];
		    
		    bCmd[0] = (byte)0xf0;
			bCmd[1] = (byte)0xf0;
			
			bCmd[4] = 14;
			
			byte[] bHeadCmd = new byte[bCmd.length];
				
			bCmd[4] = (byte) (sndCmd.length & 0xFF);
			System.arraycopy(bCmd, 0, bHeadCmd, 0, bCmd.length);
			System.arraycopy(sndCmd, 0, bHeadCmd, 5, sndCmd.length);
			
			int nRealFlag = 0;
			nRealFlag = deviceApi.transCommand(bHeadCmd, bHeadCmd.length,rcvTemp,3000);      //执行startTrans指令
			if(nRealFlag <= 0)
			{
				Log.e(tag, "刷卡指令返回错误");
				// Here a failed exchange is reported as F3 and the transaction is ended, unlike
				// the other card reads.
				callback.onReceiveError("F3", 5, "该版本不支持此指令") ;
				emvStop();
			}
			else
			{
				byte[] rcvBuf = rcvTemp;
				rcvTemp = new byte[nRealFlag];
				System.arraycopy(rcvBuf, 0, rcvTemp, 0, nRealFlag);
				Log.d(tag, "刷卡指令返回长度" + rcvTemp.length);
				//刷卡指令返回的卡信息判断
				if((rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00))
				{
					//磁条卡&IC卡处理
					byte[] startTxnTlvs = new byte[rcvTemp.length-1-1];
					System.arraycopy(rcvTemp, 1, startTxnTlvs, 0, rcvTemp.length-1-2);
					byte[] tlvs = new byte[]{1,2,3,4,5,6,7,8,9,10};
					TLVParser mTLVParser = new TLVParser(tlvs);
					TLV[] mTLVs = mTLVParser.getTLVs(startTxnTlvs);
					
					// At least 4 entries are needed. The card number is entry 0 for a magnetic
					// card and entry 1 for an IC card; any other card-type byte leaves it "".
					if(mTLVs == null || mTLVs.length < 4)
					{
						Log.d(tag, "checkCard返回信息不全！");
					}
					else
					{
						//卡号
						cardNumber = "";
						if(rcvTemp[0] == 0) //表示磁条卡
						{
							if (mTLVs[0].getData() != null && mTLVs[0].getData().length > 0) {
								cardNumber = Utils.bytesToHexString(mTLVs[0].getData(), mTLVs[0].getData().length);
								Log.d(tag, "checkCard cardNumber length:"+ cardNumber.length());
							}else{
								Log.e(tag, "卡号读取失败!");
							}
						}
						if(rcvTemp[0] == 1)//表示IC卡
						{
							if (mTLVs[1].getData() != null && mTLVs[1].getData().length > 0) {// IC卡卡号
								cardNumber = Utils.bytesToHexString(mTLVs[1].getData(), mTLVs[1].getData().length);
								Log.d(tag, "checkCard cardNumber length:"+ cardNumber.length());
							}else{
								Log.e(tag, "卡号读取失败!");
							}
						}
						if(cardNumber.indexOf("f")>0) {
							cardNumber = cardNumber.substring(0, cardNumber.length()-1);
						}
					}
				}
				
				// These status checks run after parsing for every reply: 80 27 reports 01 and 80
				// 05 reports 0E.
				if(rcvTemp[rcvTemp.length-2]==(byte) 0x80 && rcvTemp[rcvTemp.length-1] == (byte)0x27 )
				{
					//刷卡超时
					callback.onReceiveError("01", 5, "刷卡超时") ;
				}
				
				if(rcvTemp[rcvTemp.length-2]==(byte) 0x80 && rcvTemp[rcvTemp.length-1] == (byte)0x05 )
				{
					//用户取消命令
					callback.onReceiveError("0E", 5, "用户按了取消键") ;
				}				
					
				// emvStop and onReceiveCardCode run for every non-empty reply, even after an error
				// callback; after a cancel the caller gets onReceiveError("0E", ...) followed by
				// onReceiveCardCode("").
				emvStop();//结束交易指令
				callback.onReceiveCardCode(cardNumber);
				
			}
			
		}
	}

	@Override
	public void requestMacDataEnc(byte[] randomNum, byte[] data, int timeOut) {
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}
		else
		{
			byte[] bCmd;
			// Data under 256 bytes uses a 5-byte header whose byte 4 is the length: 16 bytes give
			// header F0 A6 00 00 10 and a 21-byte frame.
			if (data.length < 256) {
				bCmd = new byte[7 - 2];
				bCmd[0] = (byte) 0xF0;
				bCmd[1] = (byte) 0xA6;

				bCmd[4] = (byte) (data.length & 0xff);
			} else {
				// From 256 bytes on, the header is 7 bytes with byte 4 zero and the length
				// big-endian in bytes 5 and 6: 300 bytes give 01 2C and a 307-byte frame.
				bCmd = new byte[7];
				bCmd[0] = (byte) 0xF0;
				bCmd[1] = (byte) 0xA6;
				bCmd[5] = (byte) (data.length / 256);
				bCmd[6] = (byte) (data.length % 256);
			}

			// 合并指令头和数据
			byte[] bHeadCmd = new byte[bCmd.length + data.length];
			System.arraycopy(bCmd, 0, bHeadCmd, 0, bCmd.length);
			System.arraycopy(data, 0, bHeadCmd, bCmd.length, data.length);
			byte rcvTemp[] = null;
			rcvTemp = PSamCardApi.TRANSCOMMAND(bHeadCmd);
			if (rcvTemp != null) {
				System.out.println(Utils.bytesToHexString(rcvTemp,
						rcvTemp.length));
				if (rcvTemp[rcvTemp.length - 2] == (byte) 0x90
						&& rcvTemp[rcvTemp.length - 1] == (byte) 0x00) {
					// The result is the string form of every byte before the 90 00 status, and the
					// second argument is always null.
					String result = Utils.bytesToHexString(rcvTemp,
							rcvTemp.length - 2);
					callback.onReceiveMacDataEnc(result, null);
				} else {
					// Any other status reports 0C; a null reply reports F3.
					callback.onReceiveError("0C", 6, "终端加密失败") ;
				}
			} else {
				callback.onReceiveError("F3", 6, "该版本不支持此指令") ;
			}
		}
	}

	@Override
	public void requestPosSignUp(int commandType, int pedType, String checkValue,
			String key, int timeOut) {
		/************************工作秘钥更新*********************/
		byte[] bPinKey;
		byte[] bMacKey;
		byte[] bTdkKey;
		byte[] rcvTemp;
		rcvTemp = null;
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}
		else
		{		
			// The key string must have exactly 120 characters, three 40-character parts. Any other
			// length reports onReceiveSignUp(false) and then error 06; a null key throws
			// NullPointerException here, which is outside the try block.
			if(key.length() != 120)
			{
				Log.e(tag, "工作秘钥参数格式错误");
				callback.onReceiveSignUp(false);
				callback.onReceiveError("06", 3, "工作秘钥长度错误");
				return;
			}
			
			try
			{
				//PIN KEY
				bPinKey = PSamCardApi.str2Bcd(key.substring(0, 40));
				rcvTemp = PSamCardApi.DeviceUpdatePin(1,bPinKey);      //执行指令
				if(rcvTemp != null)
				{
					if(rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00)
					{
						Log.d(tag, "updatePinKey返回:" + Utils.bytesToHexString(rcvTemp, rcvTemp.length)); 

						//MAC KEY
						bMacKey = PSamCardApi.str2Bcd(key.substring(40, 80));
						rcvTemp = PSamCardApi.DeviceUpdatePin(2,bMacKey);      //执行指令
						if(rcvTemp != null && rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00)
						{
							Log.d(tag, "updateMacKey指令返回" + Utils.bytesToHexString(rcvTemp, rcvTemp.length)); 
							//TDK KEY
							bTdkKey = PSamCardApi.str2Bcd(key.substring(80));
							rcvTemp = PSamCardApi.DeviceUpdatePin(0,bTdkKey);      //执行指令
							if(rcvTemp != null && rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00)
							{
								Log.d(tag, "更新TDK秘钥成功");
								// Success is reported only when all three keys returned 90 00. On
								// every failure path onReceiveSignUp(false) comes before
								// onReceiveError.
								callback.onReceiveSignUp(true);
							}
							else
							{
								Log.e(tag, "更新TDK秘钥失败");
								if(rcvTemp != null) {
									Log.d(tag, "updateTDKKey指令返回" + Utils.bytesToHexString(rcvTemp, rcvTemp.length)); 
								}
								callback.onReceiveSignUp(false);
								callback.onReceiveError("08", 3, "工作秘钥更新失败") ;
							}
							
						}
						else
						{
							Log.e(tag, "更新MAC秘钥失败");
							if(rcvTemp != null) {
								Log.d(tag, "updateMacKey指令返回" + Utils.bytesToHexString(rcvTemp, rcvTemp.length));
							}
							callback.onReceiveSignUp(false);
							callback.onReceiveError("08", 3, "工作秘钥更新失败") ;
						}
					}
					else
					{										
						Log.d(tag, "updatePinKey指令返回" + Utils.bytesToHexString(rcvTemp, rcvTemp.length)); 
						Log.e(tag, "更新pin秘钥失败,不继续执行mac秘钥更新，TDK秘钥更新！");
						callback.onReceiveSignUp(false);
						callback.onReceiveError("08", 3, "工作秘钥更新失败") ;
					}
				
				}
				else
				{
					// A null reply to the first key reports F3; a null reply at the MAC or TDK
					// step reports 08.
					Log.e(tag, "设备无响应,更新pin秘钥失败");
					callback.onReceiveSignUp(false);
					callback.onReceiveError("F3", 3, "该版本不支持此指令") ;
				}
			}
			catch(Exception ex)
			{
				// Exceptions thrown inside the try block, such as a reply shorter than two bytes,
				// report failure and code 08.
				ex.printStackTrace();
				callback.onReceiveSignUp(false);
				callback.onReceiveError("08", 3, "工作秘钥更新失败") ;
			}
		}
	}

	@Override
	public void requestPrintData(String[] data, int fontSize) {
		// No command is sent; every call reports false and error 42.
		callback.onReceivePrintOver(false);
		callback.onReceiveError("42", 7, "打印失败:没有打印机") ;
	}

	@Override
	public void requestOpenDevice(int connectionType, String macAdr,
			int connectionTimeOut) {
		// Only connection type 1 is accepted. getRemoteDevice throws IllegalArgumentException for
		// a malformed address, and that exception is not caught here.
		if (connectionType == 1) {
			BluetoothDevice device;
			device = BlueToothConfig.mBluetoothAdapter.getRemoteDevice(macAdr);
			if (deviceApi.connect(device)) {
				Log.d(tag, "蓝牙连接成功");
				callback.onReceiveOpenDevice(true) ;
			} else {
				Log.d(tag, "蓝牙连接失败");
				callback.onReceiveOpenDevice(false);
				callback.onReceiveError("05", 1, "打开设备失败");
			}
		} else {
			callback.onReceiveOpenDevice(false);
			callback.onReceiveError("05", 1, "打开设备失败,当前只支持蓝牙连接") ;
		}
	}

	@Override
	public void requestCloseDevice() {
		// The disconnect result is only logged; no callback is made in any case.
		if (isDeviceConnected()) {
			if(deviceApi.disConnect()) {
				Log.d(tag, "断开连接成功");
			} else {
				Log.d(tag, "断开连接失败");
			}
		} else {
			Log.e(tag, "当前无连接，无需做断开连接操作");
		}
	}

	
	/**
	 * IC-only card read. The amount is fixed at 1, the time is the current time, the mode bytes
	 * are 0x31 0x64 with no random number, and the caller's timeOut is passed to the device.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void emvStart(int commandType, int keyIndex, String money,
			String authAmount, String textAdditionalAmount,String randomNumber, boolean isForceModel, int timeOut) {
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
			
		}else {
			String cardSerial = "";
			String cardSeqNum = "";
			String icData = "";
			String encTrack2 = "";
			String pin = "";
			String randomNum="";
			String cardNumber = "";
			String terminalNo ;
			String transAmount;
			String transDate;
			byte[] temp;
			byte[] padTransAmount;
			byte[] transTime; 
			byte[] sndCmd;
			byte[] rcvTemp;
			
			cardSerial = PSamCardApi.Return_CSN();
			
			
			
			temp = PSamCardApi.DeviceGetTNO();
			if(temp != null && temp[temp.length-2] == (byte)0x90 && temp[temp.length-1] == 0x00)
			{
				Log.d(tag, "getMerchantIDTerminalID指令返回"+Utils.bytesToHexString(temp, temp.length));
				//终端信息提取(包含商户号,卡机号)
				byte[] bMchtNo = new byte[15];
				byte[] bTermNo = new byte[8];
				System.arraycopy(temp, 0, bMchtNo, 0, 15);
				System.arraycopy(temp, 15, bTermNo, 0, 8);
				terminalNo = Utils.bytesToHexString(bTermNo, bTermNo.length);
				terminalNo = bytesToString(bTermNo);
			}
			else
			{
				Log.d(tag, "getMerchantIDTerminalID指令返回数据有误");
				terminalNo = "";
			}

			//交易命令传输
			//交易::交易金额
			transAmount = padToTwelveDigits(String.valueOf(1));
			//交易时间
			
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			// The yyMMddHHmmss pattern always gives 12 digits, the length str2Bcd needs to fill
			// the 6 time bytes.
			transDate = format.format(new Date());
			
			//交易金额 转换成金额配置表
			padTransAmount = PSamCardApi.getAmountBytes(transAmount);
			//交易时间处理
		    transTime = PSamCardApi.str2Bcd(transDate);
		    
		    
		    //startTrans指令处理
		    sndCmd = new byte[14];
		    System.arraycopy(padTransAmount, 0, sndCmd, 0, 6);
		    System.arraycopy(transTime, 0, sndCmd, 6, 6);
		    
		    sndCmd[12] = 0x31 ;
		    
		    sndCmd[13] = 0x64 ;
		   
		    rcvTemp = new byte[300];
		    
		    byte[] bCmd = new byte[19];
		    
		    bCmd[0] = (byte)0xf0;
			bCmd[1] = (byte)0xf0;
			
			bCmd[4] = 14;
			
			byte[] bHeadCmd = new byte[bCmd.length];
				
			bCmd[4] = (byte) (sndCmd.length & 0xFF);
			System.arraycopy(bCmd, 0, bHeadCmd, 0, bCmd.length);
			System.arraycopy(sndCmd, 0, bHeadCmd, 5, sndCmd.length);
			
			int nRealFlag = 0;
			nRealFlag = deviceApi.transCommand(bHeadCmd, bHeadCmd.length,rcvTemp,timeOut);      //执行startTrans指令
			// A failed exchange is only logged, with no callback.
			if(nRealFlag <= 0)
			{
				Log.e(tag, "刷卡指令返回错误");
			}
			else
			{
				byte[] rcvBuf = rcvTemp;
				rcvTemp = new byte[nRealFlag];
				
				System.arraycopy(rcvBuf, 0, rcvTemp, 0, nRealFlag);
				Log.d(tag, "刷卡指令返回长度" + rcvTemp.length);
				//刷卡指令返回的卡信息判断
				if((rcvTemp[rcvTemp.length-2] == (byte)0x90 && rcvTemp[rcvTemp.length-1] == 0x00))
				{
					byte[] startTxnTlvs = new byte[rcvTemp.length-1-1];
					System.arraycopy(rcvTemp, 1, startTxnTlvs, 0, rcvTemp.length-1-2);
					// Only card-type byte 1 is read; a magnetic card or any other value ends the
					// transaction without an error callback.
					if(rcvTemp[0] == 1)//表示IC卡
					{	
						
						byte[] tlvs = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
						TLVParser mTLVParser = new TLVParser(tlvs);
						TLV[] mTLVs = mTLVParser.getTLVs(startTxnTlvs);
						// Fewer than 5 entries is logged; more than 5 falls through silently.
						// Neither case makes a callback.
						if(mTLVs == null || mTLVs.length < 5)
						{
							Log.d(tag, "checkCard返回信息不全！");
						}
						else
						{
							
							if(mTLVs.length == 5)// IC卡
							{
								if (mTLVs[0].getData() != null && mTLVs[0].getData().length > 0) {
									cardSeqNum= Utils.bytesToHexString(mTLVs[0].getData(), mTLVs[0].getData().length);
									Log.d(tag, "checkCard ic cardSeqNum:"+ cardSeqNum);
								}
								if (mTLVs[1].getData() != null	&& mTLVs[1].getData().length > 0) {
									cardNumber = Utils.bytesToHexString(mTLVs[1].getData(), mTLVs[1].getData().length);
									if(cardNumber.indexOf("f")>0) {
										cardNumber = cardNumber.substring(0, cardNumber.length()-1);
									}
									Log.d(tag, "checkCard ic cardNumber length:"+ cardNumber.length());
								}
								if (mTLVs[2].getData() != null && mTLVs[2].getData().length > 0) {
									icData = Utils.bytesToHexString(mTLVs[2].getData(),mTLVs[2].getData().length);
									Log.d(tag, "checkCard ic icData length:"+ icData.length());
								}
								if (mTLVs[3].getData() != null && mTLVs[3].getData().length > 0) {
									encTrack2 = Utils.bytesToHexString(mTLVs[3].getData(), mTLVs[3].getData().length);
									Log.d(tag, "checkCard ic encTrack2Ex length:"+ encTrack2.length());
								}
								if (mTLVs[4].getData() != null && mTLVs[4].getData().length > 0) {// IC卡随机数
									randomNum = Utils.bytesToHexString(mTLVs[4].getData(), mTLVs[4].getData().length);
									Log.d(tag, "checkCard randomNum:"+ randomNum);
								}
								
								
								//PIN输入处理
								byte[] reqContent = new byte[5];
								reqContent[0] = (byte)0xF0;
								reqContent[1] = (byte)0xF1;
								byte[] response = PSamCardApi.TRANSCOMMAND(reqContent);
								if(response != null) {
									Log.d(tag, "requestPIN指令返回长度"+response.length);
									// Any status other than 90 00, including a cancel, leaves pin
									// "" and the result is still reported; emvStop is not sent
									// after it.
									if(response[response.length-2] == (byte)0x90 && response[response.length-1]==(byte)0x00) {
										//交易成功
										pin = Utils.bytesToHexString(response, response.length-2);
									}
								}
								
								callback.onReceiveEMVStartResult(cardSerial, terminalNo, encTrack2, pin, randomNum, cardNumber, cardSeqNum, icData);
							}
						}
						
						
					}
					else
					{
						emvStop();
						Log.e(tag, "检测到非IC卡刷卡动作");
					}
				}
				else
				{
					// A reply without 90 00 ends the transaction but reports nothing to the
					// callback.
					emvStop();
					Log.e(tag, "设备响应刷卡指令有误!");
					
				}
				
			}
		}
		
	}

	@Override
	public void setCallBack(ICallBackPosInteface callback) {
		// Replaces any earlier callback; every later report goes to the one stored last.
		this.callback = callback ;
	}

	@Override
	public void requestDeviceInfo(int length, int executeTime) {
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}else {
			String cardSerial = null;
			String terminalNo = null;
			cardSerial = PSamCardApi.Return_CSN();
			// A null serial reports F3 but does not stop the method, so onReceiveDeviceInfo still
			// follows.
			if(cardSerial==null){
				callback.onReceiveError("F3", 2, "该版本不支持此指令") ;
			}
			
			byte[] temp = PSamCardApi.DeviceGetTNO();
			// A non-null reply is treated as present even without 90 00; only null reports F3.
			if(temp != null) {
				Log.d(tag, "getMerchantIDTerminalID指令返回"+Utils.bytesToHexString(temp, temp.length));
				// A status other than 90 00 leaves terminalNo null without an error callback.
				if(temp[temp.length-2] == (byte)0x90 && temp[temp.length-1] == 0x00) {
					//终端信息提取(包含商户号,卡机号)
					byte[] bMchtNo = new byte[15];
					byte[] bTermNo = new byte[8];
					System.arraycopy(temp, 0, bMchtNo, 0, 15);
					System.arraycopy(temp, 15, bTermNo, 0, 8);
					terminalNo = bytesToString(bTermNo);
				}
			}else {
				Log.e(tag, "getMerchantIDTerminalID指令返回数据有误");
				callback.onReceiveError("F3", 2, "该版本不支持此指令") ;
			}
			
			// Appending "" turns a null into the text "null", so after an error the caller can get
			// onReceiveError followed by onReceiveDeviceInfo("null", "null").
			callback.onReceiveDeviceInfo(cardSerial+"", terminalNo+"");
		}

	}

	@Override
	public void emvStop() {
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}else {
			//结束交易
			byte[] rcvTemp = PSamCardApi.DeviceResultConfirm();
			if(rcvTemp == null) {
				Log.e(tag, "设备无响应");
			}else {
				Log.d(tag, "结束交易指令返回"+Utils.bytesToHexString(rcvTemp, rcvTemp.length));
				if(rcvTemp[rcvTemp.length-2]==(byte)0x90 && rcvTemp[rcvTemp.length-1]==(byte)0x00)
				{
					Log.d(tag, "结束交易指令执行成功");
				}else {
					Log.e(tag, "结束交易指令执行失败");
				}
			}
		}

	}

	@Override
	public void emvOnlineDataProcess(int resultFlag, String icValidateData,
			int timeOut) {
		if(!isDeviceConnected())
		{
			Log.e(tag, "无设备连接，无法通讯！");
		}else {
			// Reports two nulls without sending anything to the device.
			callback.onReceiveEMVOnlineDataProcessResult(null,null);
		}

	}
	

	@Override
	public void emvUpdateParam(int commandType, int paramType,
			byte[] transactionParameters, int executeTime) {
		try {
			if(!isDeviceConnected())
			{
				Log.e(tag, "无设备连接，无法通讯！");
			}
			else
			{
				//直接执行更新参数指令
				int sndLen = transactionParameters.length;
				int offset = 0;
				// The frame is a 5-byte header followed by the parameters: F0 A3, then 00 for AID
				// or 01 for RID, then 00, then the length byte.
				byte[] bCmd = new byte[5+transactionParameters.length];
				if(paramType == 0)//更新AID参数
				{					
					bCmd[offset++] = (byte)0xF0;
					bCmd[offset++] = (byte)0xA3;
					bCmd[offset++] = (byte)0;
					bCmd[offset++] = (byte)0;
					// The cast keeps only the low 8 bits, so the payload length must be at most
					// 255 to match the byte; 200 bytes are recorded as 0xC8.
					bCmd[offset++] = (byte)sndLen;
					
					System.arraycopy(transactionParameters, 0, bCmd, 5, sndLen);
					
				}
				if(paramType == 1)//更新RID参数
				{					
					bCmd[offset++] = (byte)0xF0;
					bCmd[offset++] = (byte)0xA3;
					bCmd[offset++] = 0x01;
					bCmd[offset++] = (byte)0;
					bCmd[offset++] = (byte)sndLen;
					
					System.arraycopy(transactionParameters, 0, bCmd, 5, sndLen);
				}

				
				//开始執行更新參數指令
				byte[] rcvBuf = null;
				if(paramType == 0)
				{
					Log.d(tag, "准备更新AID参数");
					rcvBuf = PSamCardApi.TRANSCOMMAND(bCmd);
				}
				else if(paramType == 1)
				{
					Log.d(tag, "准备更新RID参数");
					rcvBuf = PSamCardApi.TRANSCOMMAND(bCmd);
				}
				else
				{
					// Any paramType other than 0 or 1 reports false and error FC; the zero-header
					// frame built above is not sent.
					Log.e(tag, "POS参数类型不对");
					callback.onReceiveUpdateParam(false);
					callback.onReceiveError("FC", 8, "传入的POS参数类型不对") ;
					return ;
				}
				
				if(rcvBuf != null) {
					Log.d(tag, "emvUpdateParam指令返回" + Utils.bytesToHexString(rcvBuf, rcvBuf.length));
					// Only a trailing 90 00 counts as success; any other status reports false and
					// error 01, and a null reply reports false and error F3.
					if(rcvBuf[rcvBuf.length-2] == (byte)0x90 && rcvBuf[rcvBuf.length-1] == (byte)0x00) {
						Log.d(tag, "参数更新成功！");
						callback.onReceiveUpdateParam(true);
						return ;
					}else {
						Log.e(tag, "更新AID/RID失败");
						callback.onReceiveUpdateParam(false);
						callback.onReceiveError("01", 8, "参数更新失败") ;
					}
				}else {
					Log.e(tag, "emvUpdateParam指令返回null");
					Log.e(tag, "更新AID/RID失败");
					callback.onReceiveUpdateParam(false);
					callback.onReceiveError("F3", 8, "该版本不支持此指令") ;
					return ;
				}
				
			}
		
		} catch (Exception e) {
			  // Any exception thrown in the try block, such as a reply shorter than two bytes,
			  // ends here with false and error 01.
			  e.printStackTrace();
			  Log.e(tag, "更新AID/RID失败");
			  callback.onReceiveUpdateParam(false);
			  callback.onReceiveError("01", 8, "未知原因导致的参数更新失败") ;
			  return ;
		}

	}

	
	

}
