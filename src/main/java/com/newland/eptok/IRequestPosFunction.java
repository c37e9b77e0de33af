/*
 * Keeps no state of its own beyond one EptokFunction, which the constructor builds from the
 * context and every request then shares, so all requests on one instance reach the same object and
 * the callback registered on it. Each override makes a single call and returns at once. The
 * request names differ from the EptokFunction names: sign-up maps to loadWorkKey, card code to
 * getPlainCard and close to destroyDeviceController.
 */
package com.newland.eptok;

import android.content.Context;

/**
 * IRequestPosInteface的实现，每个请求交由EptokFunction处理
 */
public class IRequestPosFunction implements IRequestPosInteface {
	private final EptokFunction function;

	public IRequestPosFunction(Context context) {
		function = new EptokFunction(context);
	}

	@Override
	public void setCallBack(ICallBackPosInteface iCallBackPosInteface) {
		// Goes to the shared EptokFunction, the same object that every request below is handed to.
		function.setCallBackFunction(iCallBackPosInteface);
	}

	@Override
	public void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut) {
		function.openDevice(intCommunicationMode, strParamValue, intTimeOut);
	}

	@Override
	public void requestDeviceInfo(int requestCode, int intTimeOut) {
		function.getMEDeviceInfo();
	}

	@Override
	public void requestCardSwiper(int intTimeOut, byte[] byRandomNum, String strTradeCash, int intWaitTime) {
		function.getSwipCard(byRandomNum, strTradeCash, intWaitTime);
	}

	@Override
	public void requestMacDataEnc(byte[] byRandomNum, byte[] byMacData, int intTimeOut) {
		function.doMacDataEnc(byRandomNum, byMacData);
	}

	@Override
	public void requestPrintData(String[] strPrintData, int intTimeOut) {
		function.printStrdata(strPrintData);
	}

	@Override
	public void requestGetCardCode(int requestCode, int intWaitTime) {
		function.getPlainCard(intWaitTime);
	}

	@Override
	public void emvStart(int iTimeoutControl, int iSpeedupRespond, String strAuthorizedAmount,
			String strOthersTrade, String strBlackorWhite, String strInputPin,
			boolean isReadPin, int intTimeOut) {
		// All eight arguments pass through unchanged and in the same order.
		function.emvStart(iTimeoutControl, iSpeedupRespond, strAuthorizedAmount, strOthersTrade,
				strBlackorWhite, strInputPin, isReadPin, intTimeOut);
	}

	@Override
	public void emvOnlineDataProcess(int iApprovalCode, String strField55, int icTransType) {
		function.emvOnlineDataProcess(iApprovalCode, strField55, icTransType);
	}

	@Override
	public void requestPosSignUp(int intTimeOut, int intKeyType, String strOpKey, String strWorkKey,
			int intKeyIndex) {
		function.loadWorkKey(intKeyType, strWorkKey);
	}

	@Override
	public void requestCloseDevice() {
		function.destroyDeviceController();
	}
}
