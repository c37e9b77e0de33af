package com.cylalix.yifubao.api;

/**
 * Pos接口
 * */
public interface IRequestPosInteface {
	
	/**
	 * Register the callback before calling any request method here. Each of them returns void, so
	 * the callback is the only way their results or errors reach the caller.
	 */
	void setCallBack(ICallBackPosInteface iCallBackPosInteface);
	
	/**
	 * 打开设备
	 * @param platfromType --> 平台类型
	 */
	void requestOpenDevice(int platfromType,String readerType,int comodo);
	
	/**
	 * 获取设备信息
	 * **/
	void requestDeviceInfo(int platfromType,int mode);
	
	/**
	 * 刷卡
	 * **/
	void requestCardSwiper(int platfromType,byte[] appData,String deviceName,int type);
	
	/**
	 * 数据加密
	 * **/
	void requestMacDataEnc(byte[] data,byte[] tlv,int algorithm);
	
	/**
	 * 打印
	 * **/
	void requestPrintData(String data[], int platformType);
	
	/**
	 * 获取读卡器的卡号信息
	 * **/
	void requestGetCardCode(int platfromType,int mode);
	
	/**
	 * 启动EMV
	 * **/
	void emvStart(int cardtype, int slotId, String money,
			String betME, String opCode, String callbackPwd,
			boolean isPbocTrue, int timeout);
	
	/**
	 * emv取消处理
	 * **/
	void emvStop();
	
	/**
	 * emv联机
	 */
	void emvOnlineDataProcess(int action, String respCode, int length);
	
	/**
	 * emv调参
	 */
	void emvUpdateParam(int i, int j, byte[] bb, int length);

	void requestPosSignUp(int i, int j, String max, String zde, int k);

	void requestCloseDevice();

	void checkCard(int ccid, byte[] appData,String deviceType,String cardType,int timeout);


}
