package com.cylalix.usb.util;

public interface OnOpenListener {
	//连接成功
	void onOpened();
	//连接失败
	void onError(String msg);
	//关闭
	void onClosed();
	// 未发现设备
	void onNotFoundCard();
	// 设备已断开
	void onDetached();
	// 设备未通电
	void onNotPower();
	// 设备未建立连接
	void onNotConnected();
	// 设备被拒绝
	void onDenied();
}
