/*
 * Every request returns void, so outcomes come back only through the registered callback. Seven of
 * the eleven methods take a timeout as intTimeOut, requestGetCardCode takes a wait time instead,
 * and emvOnlineDataProcess, setCallBack and requestCloseDevice take neither.
 */
package com.newland.eptok;

/**
 * 新大陆pos请求接口，结果经由setCallBack注册的ICallBackPosInteface返回
 */
public interface IRequestPosInteface {

	void setCallBack(ICallBackPosInteface iCallBackPosInteface);

	void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut);

	void requestDeviceInfo(int requestCode, int intTimeOut);

	/**
	 * Takes both a timeout and a separate wait time.
	 */
	void requestCardSwiper(int intTimeOut, byte[] byRandomNum, String strTradeCash, int intWaitTime);

	void requestMacDataEnc(byte[] byRandomNum, byte[] byMacData, int intTimeOut);

	void requestPrintData(String[] strPrintData, int intTimeOut);

	void requestGetCardCode(int requestCode, int intWaitTime);

	void emvStart(int iTimeoutControl, int iSpeedupRespond, String strAuthorizedAmount,
			String strOthersTrade, String strBlackorWhite, String strInputPin,
			boolean isReadPin, int intTimeOut);

	void emvOnlineDataProcess(int iApprovalCode, String strField55, int icTransType);

	void requestPosSignUp(int intTimeOut, int intKeyType, String strOpKey, String strWorkKey,
			int intKeyIndex);

	void requestCloseDevice();
}
