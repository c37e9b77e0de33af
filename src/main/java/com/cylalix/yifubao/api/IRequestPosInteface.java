/*
 * Declares the requests a caller sends to a card-reading POS device, from opening the connection
 * through card reading, EMV processing, MAC encryption, printing and closing. Every method returns
 * void, so results and errors have to come back through the ICallBackPosInteface passed to
 * setCallBack.
 */
package com.cylalix.yifubao.api;

/**
 * Pos接口
 * */
public interface IRequestPosInteface {
	
	/**
	 * Register the callback before making any requests, since no request returns its result
	 * directly.
	 */
	void setCallBack(ICallBackPosInteface iCallBackPosInteface);
	
	/**
	 * 打开设备
	 * @param connectionType --> 连接方式
	 */
	void requestOpenDevice(int connectionType,String macAdr,int connectionTimeOut);
	
	/**
	 * 获取设备信息
	 * **/
	void requestDeviceInfo(int platfromType,int mode);
	
	/**
	 * 刷卡
	 * **/
	void requestCardSwiper(int timeOut,byte[] randomNumber,String amt,int trandate);
	
	/**
	 * 数据加密
	 * **/
	void requestMacDataEnc(byte[] randomNum,byte[] data,int timeOut);
	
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
	void emvOnlineDataProcess(int resultFlag, String icValidateData, int timeOut);
	
	/**
	 * emv调参
	 */
	void emvUpdateParam(int commandType, int paramType, byte[] transactionParameters, int executeTime);

	void requestPosSignUp(int commandType, int pedType, String checkValue, String key, int timeOut);

	void requestCloseDevice();

	/**
	 * Unlike requestCardSwiper, this takes the transaction date as a String and adds a flag.
	 */
	void checkCard(int timeOut, byte[] randomNumber,String amt,String trandate,int flag);


}
