/*
 * Apart from getCurrentContext, which the implementer supplies, each method receives one kind of
 * result. Values arrive as String, except the booleans for the open, print and sign-up outcomes
 * and the int trade type in onReceiveError.
 */
package com.newland.eptok;

import android.content.Context;

/**
 * 新大陆pos请求结果回调，每个请求的结果或错误都经由此接口返回
 */
public interface ICallBackPosInteface {

	Context getCurrentContext();

	void onReceiveOpenDevice(boolean blnIsOpenOk);

	void onReceiveDeviceInfo(String strChipCode, String strTmk);

	void onReceiveCardInfo(String strCardFlag, String strChipCode, String strTerminalNum,
			String strTrackOne, String strTrackTwo, String strTrackThree, String strEncPin,
			String strRandomNum, String strPAN, String expiryDate, String strAccountName);

	void onReceiveCardCode(String strCardCode);

	void onReceiveMacDataEnc(String strEncMacData, String strRandomNum);

	void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2,
			String strEncPin, String strRandomNum, String strPAN, String strCardSequence,
			String resultBytes, String expiryDate);

	void onReceiveEMVOnlineDataProcessResult(String strField55, String strTerminalNo);

	void onReceivePrintOver(boolean blnIsPrintOk);

	void onReceiveSignUp(boolean blnIsSignUpOk);

	/**
	 * All requests share this one error method, so intTradeType is what tells their errors apart.
	 */
	void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);
}
