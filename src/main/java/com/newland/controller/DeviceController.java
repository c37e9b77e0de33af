/*
 * Contract for a controller that runs one payment device end to end: connection lifecycle,
 * display, card reading, PIN entry, key loading and cryptography, EMV steps and printing. init
 * receives the driver name, the connection parameters and a listener for ConnectionCloseEvent.
 * SetCurrentCaller ties the controller to an EptokFunction. Card and PIN steps come in two shapes:
 * one returns its result to the caller, the other reports later through a SwipCallback or a
 * DeviceEventListener.
 */
package com.newland.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.eptok.EptokFunction;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.util.concurrent.TimeUnit;

/**
 * 新大陆设备控制器
 */
public interface DeviceController {

	void init(Context context, String driverName, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener);

	void connect() throws Exception;

	void disConnect();

	void destroy();

	void reset();

	void SetCurrentCaller(EptokFunction caller);

	DeviceManager.DeviceConnState getDeviceConnState();

	DeviceConnParams getDeviceConnParams();

	DeviceInfo getDeviceInfo();

	byte[] getParam(int tag);

	void setParam(int tag, byte[] value);

	String getStateCode();

	void clearScreen();

	void showMessage(String msg);

	void showMessageWithinTime(String msg, int showTime);

	/**
	 * Returns nothing; the outcome arrives through the methods of callBack, whereas
	 * swipCardForPlain below hands its SwipResult straight back.
	 */
	void swipCard(String msg, byte[] random, long timeout, TimeUnit timeUnit, SwipCallback callBack);

	SwipResult swipCardForPlain(String msg, long timeout, TimeUnit timeUnit);

	SwipResult getCurrentSwipResult();

	PinInputEvent startPininput(String acctHash, int inputMaxLen, String msg);

	void startPininput(String acctHash, int inputMaxLen, String msg,
			DeviceEventListener<PinInputEvent> listener);

	/**
	 * Declares InterruptedException, so every caller must handle or pass on an interrupt.
	 */
	String inputPlainPwd(String msg, String title, int displayTime, int minLen, long maxLen)
			throws InterruptedException;

	void updateWorkingKey(int mainKeyIndex, WorkingKeyType keyType, byte[] workingKey, byte[] kcv);

	MacResult calculateMac(WorkingKey key, byte[] data);

	byte[] encrypt(WorkingKey key, byte[] data);

	void addAid(byte[] aid);

	/**
	 * The key parts are byte arrays, but expiryDate travels as text and index as an int.
	 */
	void addCapk(byte[] rid, byte[] modulus, byte[] checkSum, byte[] exponent, String expiryDate, int index);

	void emvTransStart(String authAmount, String otherAmount, long tradeTime);

	void emvSecondAuth(String field55);

	void emvStop();

	PrinterStatus getPrintStatus();

	void printString(String data);

	void printBitMap(int align, Bitmap bitmap);
}
