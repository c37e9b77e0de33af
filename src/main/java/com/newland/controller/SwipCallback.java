package com.newland.controller;

/**
 * 刷卡及EMV流程结果回调
 */
public interface SwipCallback {

	/**
	 * @param iType 0 磁条卡, 1 IC卡, -2 用户取消, 其它为异常
	 */
	void SwipResultFunction(int iType);

	void emvTransFunction(int iBussinesStage, int iReturnValue, String strTrack2,
			String strPin, String strKsn, String strCardNo, String strTerminalNo,
			byte[] field55, String strExpandCode);
}
