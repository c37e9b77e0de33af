package com.cylalix.yifubao.api;

/**
 * Every request method in IRequestPosInteface returns void, so the results of those requests
 * arrive through this interface once it is registered with setCallBack.
 */
public interface ICallBackPosInteface {
	
	/**
	 * 获取设备信息
	 * **/
	public void onReceiveDeviceInfo(String psamNo ,String terminalNo);
	
	/**
	 * 打开设备的状态
	 * **/
	public void onReceiveOpenDevice(boolean status);
	
	/**
	 * 刷卡信息
	 * **/
	public void onReceiveCardInfo(String cardFlag,String psamNo,String terminalNo,String track1,String track2,String track3,String encPin,String randomNum,String cardNumber,String expiryDate,String accountName);
	
	/**
	 * 更新参数的状态
	 * **/
	public void onReceiveUpdateParam(boolean status);
	
	/**
	 * 数据加密
	 * **/
	public void onReceiveMacDataEnc(String encMacData,String randomNum);
	
	/**
	 *  获取读卡信息
	 * **/
	public void onReceiveCardCode(String cardCode);
	
	/**
	 * 启动emv的结果
	 * **/
	public void onReceiveEMVStartResult(String psamNo, String terminalNo,
			String encTrack2, String encPin, String randomNum, String cardNumber, String cardSeqNum  ,String icData);
	
	/**
	 * emv联机处理的结果
	 * **/
	public void onReceiveEMVOnlineDataProcessResult(String icCardData,String returnCode);
	
	/**
	 * 打印完成状态
	 * **/
	public void onReceivePrintOver(boolean status);
	
	/**
	 * 平台注册状态
	 * **/
	public void onReceiveSignUp(boolean status);
	
	/**
	 * A failure is reported as a status code, the number of the request that failed and a message
	 * instead of through the result callbacks.
	 */
	public void onReceiveError(String statusCode ,int requestType, String errorMsg);
	
}
