package com.cylalix.yifubao.api;

/**
 * Every request method in IRequestPosInteface returns void, so the results of those requests
 * arrive through this interface once it is registered with setCallBack.
 */
public interface ICallBackPosInteface {
	
	/**
	 * 获取设备信息
	 * **/
	public void onReceiveDeviceInfo(String deviceInfo ,String cmd);
	
	/**
	 * 打开设备的状态
	 * **/
	public void onReceiveOpenDevice(boolean status);
	
	/**
	 * 刷卡信息
	 * **/
	public void onReceiveCardInfo(String cardNum,String track1Plain,String track2Plain,String track3Plain,String validDate,String serviceCode,String pan,String name,String cardType,String icCardData,String encryTrack2);
	
	/**
	 * 更新参数的状态
	 * **/
	public void onReceiveUpdateParam(boolean status);
	
	/**
	 * 数据加密
	 * **/
	public void onReceiveMacDataEnc(String plainData,String signData);
	
	/**
	 *  获取读卡信息
	 * **/
	public void onReceiveCardCode(String cardCode);
	
	/**
	 * 启动emv的结果
	 * **/
	public void onReceiveEMVStartResult(String cardNumber, String slotId,
			String icCardData, String encryTrack2Non, String serviceCode, String cardName, String pan  ,String retrunCode);
	
	/**
	 * emv联机处理的结果
	 * **/
	public void onReceiveEMVOnlineDataProcessResult(String icCardData,String retrunCode);
	
	/**
	 * 打印完成状态
	 * **/
	public void onReceivePrintOver(boolean status);
	
	/**
	 * 平台注册状态
	 * **/
	public void onReceiveSignUp(boolean status);
	
	/**
	 * A failure is reported as a message, a numeric code and a type string instead of through the
	 * result callbacks.
	 */
	public void onReceiveError(String errorMsg ,int errorCode, String errorType);
	
}
