/*
 * Sends fixed-format byte commands to an attached card-reader device through the static deviapi
 * handle and returns the raw replies; it also carries hex, BCD and DES helpers. Most public
 * methods copy the caller's bytes into a static command template (a 5-byte header, then the
 * payload). They then call deviapi.transCommand with a 300-byte receive buffer and return
 * ArraysCopyOfRange(rec, 0, len) when at least 2 bytes came back, or null otherwise. The templates
 * are shared static arrays that each call overwrites in place, so a template keeps the previous
 * caller's payload until the next write. deviapi must be assigned, through setDeviapi or directly,
 * before any method that talks to the device runs.
 */
package com.cylalix.pSamCardLib;

import android.content.Context;
import android.util.Log;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.device.inter.AndroidDeviceApi;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static except setDeviapi, so an instance is only needed to install the device
 * handle.
 */
public class PSamCardApi {

	public static final String VERSION = "v1.00.00.V1.00.00.R4231";
	/**
	 * This is the single device channel used by every method that sends a command. It starts as
	 * null, so calling any of those methods before it is assigned ends in a NullPointerException.
	 */
	public static AndroidDeviceApi<Boolean, Context, Object> deviapi = null;

	/**
	 * Copies original[from..to) into a new array of length to - from. If to runs past the end, the
	 * tail stays zero, so from 0, to 5 on a 3-byte array gives the 3 bytes plus two zeros. from >
	 * to throws IllegalArgumentException, and from outside 0..length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static byte[] ArraysCopyOfRange(byte[] original, int from, int to) {
		if (from > to)
			throw new IllegalArgumentException();
		int newLength;
		int originalLength = original.length;
		if (from < 0 || from > originalLength)
			throw new ArrayIndexOutOfBoundsException();
		newLength = to - from;
		// The copy is clamped to what the source still holds from 'from' onward, which keeps
		// System.arraycopy inside bounds; the rest of the new array stays zero.
		int copyLength = Math.min(newLength, originalLength - from);
		byte[] newArray = new byte[newLength];
		System.arraycopy(original, from, newArray, 0, copyLength);
		return newArray;
	}

	/**
	 * In the command templates, byte 4 gives the number of payload bytes after the 5-byte header,
	 * and methods write their payload starting at index 5. Templates whose byte 4 is 0 are sent as
	 * they are, except DEVICE_PIN_CMD, whose byte 2 DevicePin rewrites.
	 */
	private static final byte[] PSAMNO_CMD = { (byte) 0xF0, (byte) 0xB0, 0x00,
			0x00, 0x00 };
	private static final byte[] PSAMPIN_CMD = { (byte) 0xF0, (byte) 0xB3, 0x00,
			0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Its 14 payload bytes are 8 amount bytes at indices 5..12 and the first 6 bytes of panSrc at
	 * indices 13..18, as filled by the two-array Return_PSAMPIN.
	 */
	private static final byte[] PSAMPIN_CMD_WITH_AMOUNT = { (byte) 0xF0,
			(byte) 0xB3, 0x00, 0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * This template is not final and uses the same amount-then-panSrc layout, filled by the
	 * two-array Return_PSAMTrack.
	 */
	private static byte[] PSAMTrack_CMD = { (byte) 0xF0, (byte) 0xD0, 0x00,
			0x02, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] PAN_CMD = { (byte) 0xF0, (byte) 0xD0, 0x00,
			0x03, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Byte 4 is 0x34 (52) for the payload. The payload is five fixed bytes followed by 47 free
	 * bytes; the fifth fixed byte, 0x2F, equals the 47 terminal bytes that DeviceUpdateTno copies
	 * in from index 10.
	 */
	private static final byte[] UPDATETNO_CMD = { (byte) 0xF0, (byte) 0xB8,
			0x01, 0x00, 0x34, 0x00, (byte) 0xE0, 0x00, 0x00, 0x2F,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] USERDEFINE1_CMD = { (byte) 0xF0, (byte) 0xA4,
			0x00, (byte) 0xFF, 0x00 };
	private static final byte[] USERDEFINE2_CMD = { (byte) 0xF0, (byte) 0xA4,
			0x00, (byte) 0xFE, 0x00 };
	private static final byte[] TNO_CMD = { (byte) 0xF0, (byte) 0xB0, 0x01,
			0x00, 0x00 };
	private static final byte[] DEVICE_CONFIRM_CMD = { (byte) 0xF0, (byte) 0xC3,
			0x00, 0x00, 0x00 };
	private static final byte[] DEVICE_PUBLISH_CMD = { (byte) 0xF0, (byte) 0xA2,
			0x00, 0x00, 0x00 };
	private static final byte[] DEVICE_INFO_CMD = { (byte) 0xF0, (byte) 0xA1,
			0x00, 0x00, 0x00 };
	/**
	 * This template is not final because DevicePin rewrites byte 2 on every call.
	 */
	private static byte[] DEVICE_PIN_CMD = { (byte) 0xF0, (byte) 0xD1, 0x00,
			0x00, 0x00 };
	/**
	 * DeviceUpdatePin writes a key selector into byte 2 and 20 key bytes from index 5; byte 4 is
	 * 20 to match.
	 */
	private static byte[] DEVICE_UPDATEKEY_CMD = { (byte) 0xF0, (byte) 0xA5,
			0x02, 0x00, 20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };
	private static final byte[] DEVICE_GETSERIALNUMBER_CMD = { (byte) 0xF0,
			(byte) 0xA4, 0x00, 0x00, 0x00 };
	private static byte[] DEVICE_UPDATESERIALNUMBER_CMD = { (byte) 0xF0,
			(byte) 0xA4, 0x01, 0x00, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static byte[] DEVICE_UPDATEAID_CMD = { (byte) 0xF0, (byte) 0xA3,
			0x00, 0x00, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static byte[] DEVICE_UPDATERID_CMD = { (byte) 0xF0, (byte) 0xA3,
			0x01, 0x00, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] DEVICE_RESULTCONFIRM_CMD = { (byte) 0xF0,
			(byte) 0xD4, 0x00, 0x00, 0x00 };
	private static byte[] DEVICE_ONLINE_CMD = { (byte) 0xF0, (byte) 0xD3, 0x00,
			0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00 };
	private static byte[] DEVICE_GETMAC_CMD = { (byte) 0xF0, (byte) 0xA6, 0x00,
			0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] DEVICE_AIDVERSION_CMD = { (byte) 0xF0,
			(byte) 0xA4, 0x00, 0x01, 0x00 };
	private static byte[] DEVICE_UPDATEAIDVERSION_CMD = { (byte) 0xF0,
			(byte) 0xA4, 0x01, 0x01, 0x04, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * The reset, open and close templates each use one instruction byte per action and pick the
	 * target with byte 3: 0x01 for the PSAM commands, 0x02 for the TOUCH ones and 0x03 for the
	 * UNTOUCH ones. CARD_CLOSE_CMD alone uses 0x00.
	 */
	private static final byte[] PSAM_RESET_CMD = { (byte) 0xF0, (byte) 0xC2, 0x00, 0x01,
			0x00 };
	private static final byte[] UNTOUCH_RESET_CMD = { (byte) 0xF0, (byte) 0xC2, 0x00,
			0x03, 0x00 };
	private static final byte[] TOUCH_RESET_CMD = { (byte) 0xF0, (byte) 0xC2, 0x00,
			0x02, 0x00 };
	private static final byte[] PSAM_OPEN_CMD = { (byte) 0xF0, (byte) 0xB1, 0x00,
			0x01, 0x00 };
	private static final byte[] UNTOUCH_OPEN_CMD = { (byte) 0xF0, (byte) 0xB1, 0x00,
			0x03, 0x00 };
	private static final byte[] TOUCH_OPEN_CMD = { (byte) 0xF0, (byte) 0xB1, 0x00,
			0x02, 0x00 };
	private static final byte[] CARD_CLOSE_CMD = { (byte) 0xF0, (byte) 0xB2, 0x00, 0x00,
			0x00 };
	private static final byte[] PSAM_CARD_CLOSE_CMD = { (byte) 0xF0, (byte) 0xB2, 0x00,
			0x01, 0x00 };
	private static final byte[] TOUCHED_CARD_CLOSE_CMD = { (byte) 0xF0, (byte) 0xB2,
			0x00, 0x02, 0x00 };
	private static final byte[] UNTOUCHED_CARD_CLOSE_CMD = { (byte) 0xF0,(byte) 0xB2,
			0x00, 0x03, 0x00 };
	
	/**
	 * Holds 13 payload bytes at indices 5..17, filled by TOUCHED_TRADE_REQ.
	 */
	private static final byte[] TOUCHED_CARD_TRACE_REQ_CMD = { (byte) 0xF0,
			(byte) 0xB4, 0x00, 0x00, 0x0D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Holds 22 payload bytes (0x16) at indices 5..26, filled by COMBIN_TRADE_REQ.
	 */
	private static final byte[] PBOC_OR_CI_CARD_CMD = { (byte) 0xF0, (byte) 0xB5,
			0x00, 0x00, 0x16, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };
	/**
	 * Holds 14 payload bytes at indices 5..18, filled by COMBIN_TRADE_REQ_SJ.
	 */
	private static final byte[] PBOC_OR_CI_CARD_CMD_SJ = { (byte) 0xF0, (byte) 0xD2,
			0x00, 0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Holds 14 payload bytes at indices 5..18, filled by BANK_RESPONSE.
	 */
	private static final byte[] PBOC_RESPONSE_CMD = { (byte) 0xF0, (byte) 0xB6,
			0x00, 0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/***
	 * 下发银行应答数据
	 * 
	 * @param cmd
	 *            参数-14字节
	 * @return
	 */
	public static byte[] BANK_RESPONSE(byte[] cmd) {
		// Any length other than 14 returns null before the device is contacted. A null cmd throws
		// a NullPointerException here.
		if (cmd.length != 14)
			return null;
		// This is the receive buffer handed to transCommand; every command method allocates the
		// same 300 bytes.
		byte[] rec = new byte[300];

		// The payload is written in place into the shared template, cmd[i] at index 5 + i.
		PBOC_RESPONSE_CMD[5] = cmd[0];
		PBOC_RESPONSE_CMD[6] = cmd[1];
		PBOC_RESPONSE_CMD[7] = cmd[2];
		PBOC_RESPONSE_CMD[8] = cmd[3];
		PBOC_RESPONSE_CMD[9] = cmd[4];
		PBOC_RESPONSE_CMD[10] = cmd[5];
		PBOC_RESPONSE_CMD[11] = cmd[6];
		PBOC_RESPONSE_CMD[12] = cmd[7];
		PBOC_RESPONSE_CMD[13] = cmd[8];
		PBOC_RESPONSE_CMD[14] = cmd[9];
		PBOC_RESPONSE_CMD[15] = cmd[10];
		PBOC_RESPONSE_CMD[16] = cmd[11];
		PBOC_RESPONSE_CMD[17] = cmd[12];
		PBOC_RESPONSE_CMD[18] = cmd[13];

		// The reply is returned whole, including its last two bytes. A len below 2, negative
		// values included, gives null.
		int len = deviapi.transCommand(PBOC_RESPONSE_CMD,
				PBOC_RESPONSE_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}

		return null;
	}

	/**
	 * 关闭卡片
	 * 
	 * @return
	 */
	public static byte[] CLOSE_CARD() {
		// Sends the close template with target byte 0x00, unlike the three per-target close
		// methods that follow.
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(CARD_CLOSE_CMD, CARD_CLOSE_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 关闭PSAM卡
	 * 
	 * @return
	 */
	public static byte[] CLOSE_PSAM_CARD() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(PSAM_CARD_CLOSE_CMD,
				PSAM_CARD_CLOSE_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 关接触卡
	 * 
	 * @return
	 */
	public static byte[] CLOSE_TOUCHED_CARD() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(TOUCHED_CARD_CLOSE_CMD,
				TOUCHED_CARD_CLOSE_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 关非接触卡
	 * 
	 * @return
	 */
	public static byte[] CLOSE_UNTOUCHED_CARD() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(UNTOUCHED_CARD_CLOSE_CMD,
				UNTOUCHED_CARD_CLOSE_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * PBoc或复合卡应用
	 * 
	 * @param cmd
	 *            参数-22字节
	 * @return
	 */
	public static byte[] COMBIN_TRADE_REQ(byte[] cmd) {
		// Requires exactly 22 bytes, matching the template's length byte of 0x16.
		if (cmd.length != 22)
			return null;
		byte[] rec = new byte[300];

		PBOC_OR_CI_CARD_CMD[5] = cmd[0];
		PBOC_OR_CI_CARD_CMD[6] = cmd[1];
		PBOC_OR_CI_CARD_CMD[7] = cmd[2];
		PBOC_OR_CI_CARD_CMD[8] = cmd[3];
		PBOC_OR_CI_CARD_CMD[9] = cmd[4];
		PBOC_OR_CI_CARD_CMD[10] = cmd[5];
		PBOC_OR_CI_CARD_CMD[11] = cmd[6];
		PBOC_OR_CI_CARD_CMD[12] = cmd[7];
		PBOC_OR_CI_CARD_CMD[13] = cmd[8];
		PBOC_OR_CI_CARD_CMD[14] = cmd[9];
		PBOC_OR_CI_CARD_CMD[15] = cmd[10];
		PBOC_OR_CI_CARD_CMD[16] = cmd[11];
		PBOC_OR_CI_CARD_CMD[17] = cmd[12];
		PBOC_OR_CI_CARD_CMD[18] = cmd[13];
		PBOC_OR_CI_CARD_CMD[19] = cmd[14];
		PBOC_OR_CI_CARD_CMD[20] = cmd[15];
		PBOC_OR_CI_CARD_CMD[21] = cmd[16];
		PBOC_OR_CI_CARD_CMD[22] = cmd[17];
		PBOC_OR_CI_CARD_CMD[23] = cmd[18];
		PBOC_OR_CI_CARD_CMD[24] = cmd[19];
		PBOC_OR_CI_CARD_CMD[25] = cmd[20];
		PBOC_OR_CI_CARD_CMD[26] = cmd[21];

		int len = deviapi.transCommand(PBOC_OR_CI_CARD_CMD,
				PBOC_OR_CI_CARD_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * PBoc或复合卡应用
	 * 
	 * @param cmd
	 *            参数-14字节
	 * @return
	 */
	public static byte[] COMBIN_TRADE_REQ_SJ(byte[] cmd) {
		if (cmd.length != 14)
			return null;
		byte[] rec = new byte[300];

		PBOC_OR_CI_CARD_CMD_SJ[5] = cmd[0];
		PBOC_OR_CI_CARD_CMD_SJ[6] = cmd[1];
		PBOC_OR_CI_CARD_CMD_SJ[7] = cmd[2];
		PBOC_OR_CI_CARD_CMD_SJ[8] = cmd[3];
		PBOC_OR_CI_CARD_CMD_SJ[9] = cmd[4];
		PBOC_OR_CI_CARD_CMD_SJ[10] = cmd[5];
		PBOC_OR_CI_CARD_CMD_SJ[11] = cmd[6];
		PBOC_OR_CI_CARD_CMD_SJ[12] = cmd[7];
		PBOC_OR_CI_CARD_CMD_SJ[13] = cmd[8];
		PBOC_OR_CI_CARD_CMD_SJ[14] = cmd[9];
		PBOC_OR_CI_CARD_CMD_SJ[15] = cmd[10];
		PBOC_OR_CI_CARD_CMD_SJ[16] = cmd[11];
		PBOC_OR_CI_CARD_CMD_SJ[17] = cmd[12];
		PBOC_OR_CI_CARD_CMD_SJ[18] = cmd[13];

		// Uses a wait value of 16000 instead of the usual 3000; DevicePin does the same.
		int len = deviapi.transCommand(PBOC_OR_CI_CARD_CMD_SJ,
				PBOC_OR_CI_CARD_CMD_SJ.length, rec, 16000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 设备确认
	 * 
	 * @return
	 */
	public static byte[] CheckDevice() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(DEVICE_CONFIRM_CMD,
				DEVICE_CONFIRM_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取设备AID版本
	 * 
	 * @return
	 */
	public static byte[] DeviceAIDVersion() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(DEVICE_AIDVERSION_CMD,
				DEVICE_AIDVERSION_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 计算MAC
	 * 
	 * @param cmd
	 *            参数-8字节
	 * @return
	 */
	public static byte[] DeviceGetMac(byte[] cmd) {
		if (cmd.length != 8)
			return null;
		byte[] rec = new byte[300];

		// This loop does the same index 5 + i copy that other methods spell out one line per byte.
		for (int i = 0; i < 8; i++)
			DEVICE_GETMAC_CMD[5 + i] = cmd[i];

		int len = deviapi.transCommand(DEVICE_GETMAC_CMD,
				DEVICE_GETMAC_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取设备终端号
	 * 
	 * @return
	 */
	public static byte[] DeviceGetTNO() {
		byte[] rec = new byte[300];
		// TNO_CMD shares instruction byte 0xB0 with PSAMNO_CMD and differs only in byte 2, which
		// is 0x01 here.
		int len = deviapi.transCommand(TNO_CMD, TNO_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取设备自定义参数1
	 * 
	 * @return
	 */
	public static byte[] DeviceGetUserDefine1() {
		byte[] rec = new byte[300];
		// The read uses byte 3 = 0xFF, and DeviceGetUserDefine2 uses 0xFE. The update methods
		// reuse the same selectors with byte 2 set to 0x01.
		int len = deviapi.transCommand(USERDEFINE1_CMD, USERDEFINE1_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取设备自定义参数2
	 * 
	 * @return
	 */
	public static byte[] DeviceGetUserDefine2() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(USERDEFINE2_CMD, USERDEFINE2_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/***
	 * 读机具信息
	 * 
	 * @return
	 */
	public static byte[] DeviceInfo() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(DEVICE_INFO_CMD, DEVICE_INFO_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/***
	 * 联机数据下发
	 * 
	 * @param cmd
	 *            参数-14字节
	 * @return
	 */
	public static byte[] DeviceOnLine(byte[] cmd) {
		if (cmd.length != 14)
			return null;
		byte[] rec = new byte[300];

		// Requires exactly 14 bytes, copied to indices 5..18 of DEVICE_ONLINE_CMD.
		for (int i = 0; i < 14; i++)
			DEVICE_ONLINE_CMD[5 + i] = cmd[i];

		int len = deviapi.transCommand(DEVICE_ONLINE_CMD,
				DEVICE_ONLINE_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 设备密码
	 * 
	 * @return
	 */
	public static byte[] DevicePin(int type) {
		byte[] rec = new byte[300];
		// A type of 0 writes 0x00 into byte 2; every other value, negative ones included, writes
		// 0x01.
		if (type == 0)
			DEVICE_PIN_CMD[2] = 0x00;
		else

			DEVICE_PIN_CMD[2] = 0x01;

		// Uses the longer wait value of 16000.
		int len = deviapi.transCommand(DEVICE_PIN_CMD, DEVICE_PIN_CMD.length,
				rec, 16000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 结果确认
	 * 
	 * @return
	 */
	public static byte[] DeviceResultConfirm() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(DEVICE_RESULTCONFIRM_CMD,
				DEVICE_RESULTCONFIRM_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取设备状态信息
	 * 
	 * @return
	 */
	public static byte[] DeviceStatus() {
		byte[] rec = new byte[300];
		// Sends DEVICE_PUBLISH_CMD, whose instruction byte is 0xA2.
		int len = deviapi.transCommand(DEVICE_PUBLISH_CMD,
				DEVICE_PUBLISH_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取设备序列号
	 * 
	 * @return
	 */
	public static byte[] DeviceTSerialNumber() {
		byte[] rec = new byte[300];
		// Sends 0xA4 with bytes 2 and 3 both 0x00. DeviceUpdateTSerialNumber sends 0xA4 with byte
		// 2 set to 0x01 and six bytes of data.
		int len = deviapi.transCommand(DEVICE_GETSERIALNUMBER_CMD,
				DEVICE_GETSERIALNUMBER_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 更新AID配置
	 * 
	 * @param data
	 *            要更新的AID 举例：A00000000101
	 * @return
	 */
	public static byte[] DeviceUpdateAID(byte[] data) {

		// Requires exactly 6 bytes. The AID A00000000101, for example, reaches this method as A0
		// 00 00 00 01 01, which is what str2bytes("A00000000101") produces.
		if (data.length != 6)
			return null;

		byte[] rec = new byte[300];

		for (int i = 0; i < 6; i++) {
			DEVICE_UPDATEAID_CMD[5 + i] = data[i];
		}

		int len = deviapi.transCommand(DEVICE_UPDATEAID_CMD,
				DEVICE_UPDATEAID_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 更新AID版本
	 * 
	 * @param data
	 *            AID版本, 4字节
	 * @return
	 */
	public static byte[] DeviceUpdateAIDVersion(byte[] data) {
		// Requires exactly 4 bytes, copied to indices 5..8.
		if (data.length != 4)
			return null;

		byte[] rec = new byte[300];

		for (int i = 0; i < 4; i++)
			DEVICE_UPDATEAIDVERSION_CMD[5 + i] = data[i];

		int len = deviapi.transCommand(DEVICE_UPDATEAIDVERSION_CMD,
				DEVICE_UPDATEAIDVERSION_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 更新设备密钥信息
	 * 
	 * @param index
	 *            密钥类型, 0、1或其他
	 * @param keydata
	 *            密钥数据, 20字节
	 * @return
	 */
	public static byte[] DeviceUpdatePin(int index, byte[] keydata) {
		if (keydata.length != 20)
			return null;

		byte[] rec = new byte[300];

		// An index of 0 selects 0x02, 1 selects 0x03, and any other value, negative ones included,
		// selects 0x04.
		if (index == 0)
			DEVICE_UPDATEKEY_CMD[2] = 0x02;
		else if (index == 1)
			DEVICE_UPDATEKEY_CMD[2] = 0x03;
		else
			DEVICE_UPDATEKEY_CMD[2] = 0x04;

		for (int i = 0; i < 20; i++)
			DEVICE_UPDATEKEY_CMD[5 + i] = keydata[i];

		int len = deviapi.transCommand(DEVICE_UPDATEKEY_CMD,
				DEVICE_UPDATEKEY_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 更新RID配置
	 * 
	 * @param data
	 *            要更新的RID 举例：A00000000101
	 * @return
	 */
	public static byte[] DeviceUpdateRID(byte[] data) {
		if (data.length != 6)
			return null;

		byte[] rec = new byte[300];

		for (int i = 0; i < 6; i++) {
			DEVICE_UPDATERID_CMD[5 + i] = data[i];
		}

		// The layout is the same as in DeviceUpdateAID; only byte 2 differs, at 0x01.
		int len = deviapi.transCommand(DEVICE_UPDATERID_CMD,
				DEVICE_UPDATERID_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 更新设备序列号
	 * 
	 * @return
	 */
	public static byte[] DeviceUpdateTSerialNumber(byte[] data) {

		// Requires exactly 6 bytes, copied to indices 5..10.
		if (data.length != 6)
			return null;

		byte[] rec = new byte[300];
		for (int i = 0; i < 6; i++) {
			DEVICE_UPDATESERIALNUMBER_CMD[5 + i] = data[i];
		}

		int len = deviapi.transCommand(DEVICE_UPDATESERIALNUMBER_CMD,
				DEVICE_UPDATESERIALNUMBER_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/***
	 * 修改设备终端号
	 * 
	 * @param TNO
	 *            参数-47字节
	 * @return
	 */
	public static byte[] DeviceUpdateTno(byte[] TNO) {

		if (TNO.length != 47)
			return null;

		byte[] rec = new byte[300];

		// The payload starts at index 10, after the five fixed payload bytes, and fills indices
		// 10..56, the last slot of the template.
		for (int i = 0; i < 47; i++)
			UPDATETNO_CMD[10 + i] = TNO[i];

		int len = deviapi.transCommand(UPDATETNO_CMD, UPDATETNO_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/***
	 * 更改终端自定义参数1
	 * 
	 * @param user1
	 *            自定义参数 举例：A00000000101
	 * @return
	 */
	public static byte[] DeviceUpdateUserDefine1(byte[] user1) {
		// Builds a new array sized to the data on each call, so this command has no shared
		// template state.
		if (user1 == null)
			return null;

		byte[] rec = new byte[300];
		byte[] mUSERDEFINE1_CMD = new byte[user1.length + 5];
		mUSERDEFINE1_CMD[0] = (byte) 0xF0;
		mUSERDEFINE1_CMD[1] = (byte) 0xA4;
		mUSERDEFINE1_CMD[2] = 0x01;
		mUSERDEFINE1_CMD[3] = (byte) 0xFF;
		// The cast keeps only the low 8 bits of the length, so the byte can hold 0..255. An empty
		// array sends a bare 5-byte header.
		mUSERDEFINE1_CMD[4] = (byte) user1.length;

		for (int i = 0; i < user1.length; i++) {
			mUSERDEFINE1_CMD[5 + i] = user1[i];
		}

		int len = deviapi.transCommand(mUSERDEFINE1_CMD,
				mUSERDEFINE1_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;

	}

	/***
	 * 更改终端自定义参数2
	 * 
	 * @param data
	 *            自定义参数 举例：A00000000101
	 * @return
	 */
	public static byte[] DeviceUpdateUserDefine2(byte[] data) {
		if (data == null)
			return null;

		byte[] rec = new byte[300];
		byte[] mUSERDEFINE2_CMD = new byte[data.length + 5];
		mUSERDEFINE2_CMD[0] = (byte) 0xF0;
		mUSERDEFINE2_CMD[1] = (byte) 0xA4;
		mUSERDEFINE2_CMD[2] = 0x01;
		// This is the same construction as DeviceUpdateUserDefine1, with selector 0xFE in byte 3.
		mUSERDEFINE2_CMD[3] = (byte) 0xFE;
		mUSERDEFINE2_CMD[4] = (byte) data.length;

		for (int i = 0; i < data.length; i++) {
			mUSERDEFINE2_CMD[5 + i] = data[i];
		}

		int len = deviapi.transCommand(mUSERDEFINE2_CMD,
				mUSERDEFINE2_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * The string getters send a 5-byte command 0xFE 0x01 0x01 whose byte 3 picks the item: 0x05
	 * here, 0x07 for ID, 0x03 for PN, 0x06 for SN and 0x04 for SVERSION. They return
	 * getDeviceInfoByCmd's hex string, or null.
	 */
	public static String GET_DEVICE_HVERSION() {
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xfe;
		cmd[1] = (byte) 0x01;
		cmd[2] = (byte) 0x01;
		cmd[3] = (byte) 0x05;

		return getDeviceInfoByCmd(cmd);
	}

	public static String GET_DEVICE_ID() {

		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xfe;
		cmd[1] = (byte) 0x01;
		cmd[2] = (byte) 0x01;
		cmd[3] = (byte) 0x07;

		return getDeviceInfoByCmd(cmd);
	}

	public static String GET_DEVICE_PN() {
		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xfe;
		cmd[1] = (byte) 0x01;
		cmd[2] = (byte) 0x01;
		cmd[3] = (byte) 0x03;

		return getDeviceInfoByCmd(cmd);
	}

	/**
	 * Sends 0xF0 0xA0 followed by three zero bytes. Unlike the other byte[] methods, it drops the
	 * last two reply bytes without checking them, so a 2-byte reply gives an empty array.
	 */
	public static byte[] GET_DEVICE_POWER() {

		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xF0;
		cmd[1] = (byte) 0xA0;

		byte[] rec = new byte[300];
		int len = deviapi.transCommand(cmd, cmd.length, rec, 3000);

		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len - 2);
		}
		return null;
	}

	public static String GET_DEVICE_SN() {

		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xfe;
		cmd[1] = (byte) 0x01;
		cmd[2] = (byte) 0x01;
		cmd[3] = (byte) 0x06;

		String value = getDeviceInfoByCmd(cmd);
		if (value != null) {
			// keep at most the last 16 characters
			int len = Math.min(value.length(), 16);
			// A 20-character value keeps characters 4..19, and a 12-character value is kept whole.
			value = value.substring(value.length() - len, value.length());
		}
		return value;
	}

	public static String GET_DEVICE_SVERSION() {

		byte[] cmd = new byte[5];
		cmd[0] = (byte) 0xfe;
		cmd[1] = (byte) 0x01;
		cmd[2] = (byte) 0x01;
		cmd[3] = (byte) 0x04;

		return getDeviceInfoByCmd(cmd);
	}

	/**
	 * 打开PSAM卡
	 * 
	 * @return
	 */
	public static byte[] OPEN_PSAM() {
		// The open, reset and close methods for each target are identical apart from the template
		// they send.
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(PSAM_OPEN_CMD, PSAM_OPEN_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 打开接触卡
	 * 
	 * @return
	 */
	public static byte[] OPEN_TOUCHED() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(TOUCH_OPEN_CMD, TOUCH_OPEN_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 打开非接触卡
	 * 
	 * @return
	 */
	public static byte[] OPEN_UNTOUCHED() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(UNTOUCH_OPEN_CMD,
				UNTOUCH_OPEN_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 复位PSAM
	 * 
	 * @return
	 */
	public static byte[] RESET_PSAM() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(PSAM_RESET_CMD, PSAM_RESET_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 复位接触卡
	 * 
	 * @return
	 */
	public static byte[] RESET_TOUCHED() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(TOUCH_RESET_CMD, TOUCH_RESET_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 复位非接触卡
	 * 
	 * @return
	 */
	public static byte[] RESET_UNTOUCHED() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(UNTOUCH_RESET_CMD,
				UNTOUCH_RESET_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 读CSN
	 * 
	 * @return
	 */
	public static String Return_CSN() {
		byte[] tmp = Return_PSAMNo();
		// Return_PSAMNo only returns arrays of at least 2 bytes, so both indices are in range.
		// Only a reply ending in 0x90 0x00 is accepted, and those two bytes are dropped before hex
		// encoding: the reply 12 34 90 00 gives "1234".
		if (tmp != null && (tmp[tmp.length - 2] == (byte) 0x90)
				&& (tmp[tmp.length - 1] == (byte) 0x00)) {
			byte[] CSN = new byte[tmp.length - 2];
			System.arraycopy(tmp, 0, CSN, 0, tmp.length - 2);
			return bytesToHexString(CSN);
		}
		return null;
	}

	/***
	 * 获取PAN
	 * 
	 * @param cmd
	 *            参数-8字节
	 * @return
	 */
	public static byte[] Return_PAN(byte[] cmd) {
		// Requires exactly 8 bytes, written to indices 5..12 of PAN_CMD.
		if (cmd.length != 8)
			return null;
		byte[] rec = new byte[300];

		PAN_CMD[5] = cmd[0];
		PAN_CMD[6] = cmd[1];
		PAN_CMD[7] = cmd[2];
		PAN_CMD[8] = cmd[3];
		PAN_CMD[9] = cmd[4];
		PAN_CMD[10] = cmd[5];
		PAN_CMD[11] = cmd[6];
		PAN_CMD[12] = cmd[7];

		int len = deviapi
				.transCommand(PAN_CMD, PAN_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 读PSAM卡Number
	 * 
	 * @return
	 */
	public static byte[] Return_PSAMNo() {
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(PSAMNO_CMD, PSAMNO_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 获取PSAM卡计算结果PIN
	 * 
	 * @param value
	 *            金额字符串
	 * @return
	 */
	public static byte[] Return_PSAMPIN(String value,byte[] panSrc) {
		// getAmountBytes turns the amount text into BCD bytes, or null for a null string. The
		// result and panSrc are then passed on to the overload that takes two byte arrays.
		byte[] amount = getAmountBytes(value);
		return Return_PSAMPIN(amount,panSrc);
	}
	
	/**
	 * This amount-only form takes exactly 8 bytes and writes them to indices 5..12 of PSAMPIN_CMD.
	 */
	public static byte[] Return_PSAMPIN(byte[] amount) {
		if (amount.length != 8)
			return null;
		byte[] rec = new byte[300];

		PSAMPIN_CMD[5] = amount[0];
		PSAMPIN_CMD[6] = amount[1];
		PSAMPIN_CMD[7] = amount[2];
		PSAMPIN_CMD[8] = amount[3];
		PSAMPIN_CMD[9] = amount[4];
		PSAMPIN_CMD[10] = amount[5];
		PSAMPIN_CMD[11] = amount[6];
		PSAMPIN_CMD[12] = amount[7];

		int len = deviapi.transCommand(PSAMPIN_CMD, PSAMPIN_CMD.length,
				rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * Only the first 6 bytes of panSrc are copied, to indices 13..18. A shorter panSrc makes
	 * System.arraycopy throw an IndexOutOfBoundsException after the amount bytes are already
	 * written into the shared template.
	 */
	public static byte[] Return_PSAMPIN(byte[]  panSrc, byte[] amount) {
		if (amount.length != 8)
			return null;
		byte[] rec = new byte[300];

		PSAMPIN_CMD_WITH_AMOUNT[5] = amount[0];
		PSAMPIN_CMD_WITH_AMOUNT[6] = amount[1];
		PSAMPIN_CMD_WITH_AMOUNT[7] = amount[2];
		PSAMPIN_CMD_WITH_AMOUNT[8] = amount[3];
		PSAMPIN_CMD_WITH_AMOUNT[9] = amount[4];
		PSAMPIN_CMD_WITH_AMOUNT[10] = amount[5];
		PSAMPIN_CMD_WITH_AMOUNT[11] = amount[6];
		PSAMPIN_CMD_WITH_AMOUNT[12] = amount[7];

		System.arraycopy(panSrc, 0, PSAMPIN_CMD_WITH_AMOUNT, 13, 6);

		int len = deviapi.transCommand(PSAMPIN_CMD_WITH_AMOUNT,
				PSAMPIN_CMD_WITH_AMOUNT.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	public static byte[] Return_PSAMTrack(String value, byte[] panSrc) {
		byte[] amount = getAmountBytes(value);
		return Return_PSAMTrack(amount, panSrc);
	}

	/**
	 * The receive buffer is allocated before the length check. The amount and panSrc layout is the
	 * same as in the two-array Return_PSAMPIN.
	 */
	public static byte[] Return_PSAMTrack(byte[] panSrc, byte[] amount) {
		byte[] rec = new byte[300];
		if (amount.length != 8)
			return null;

		PSAMTrack_CMD[5] = amount[0];
		PSAMTrack_CMD[6] = amount[1];
		PSAMTrack_CMD[7] = amount[2];
		PSAMTrack_CMD[8] = amount[3];
		PSAMTrack_CMD[9] = amount[4];
		PSAMTrack_CMD[10] = amount[5];
		PSAMTrack_CMD[11] = amount[6];
		PSAMTrack_CMD[12] = amount[7];

		System.arraycopy(panSrc, 0, PSAMTrack_CMD, 13, 6);

		int len = deviapi.transCommand(PSAMTrack_CMD,
				PSAMTrack_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * IC卡应用_请求交易
	 * 
	 * @param cmd
	 *            参数-13字节
	 * @return
	 */
	public static byte[] TOUCHED_TRADE_REQ(byte[] cmd) {
		// Requires exactly 13 bytes, matching the template's length byte of 0x0D.
		if (cmd.length != 13)
			return null;
		byte[] rec = new byte[300];

		TOUCHED_CARD_TRACE_REQ_CMD[5] = cmd[0];
		TOUCHED_CARD_TRACE_REQ_CMD[6] = cmd[1];
		TOUCHED_CARD_TRACE_REQ_CMD[7] = cmd[2];
		TOUCHED_CARD_TRACE_REQ_CMD[8] = cmd[3];
		TOUCHED_CARD_TRACE_REQ_CMD[9] = cmd[4];
		TOUCHED_CARD_TRACE_REQ_CMD[10] = cmd[5];
		TOUCHED_CARD_TRACE_REQ_CMD[11] = cmd[6];
		TOUCHED_CARD_TRACE_REQ_CMD[12] = cmd[7];
		TOUCHED_CARD_TRACE_REQ_CMD[13] = cmd[8];
		TOUCHED_CARD_TRACE_REQ_CMD[14] = cmd[9];
		TOUCHED_CARD_TRACE_REQ_CMD[15] = cmd[10];
		TOUCHED_CARD_TRACE_REQ_CMD[16] = cmd[11];
		TOUCHED_CARD_TRACE_REQ_CMD[17] = cmd[12];

		int len = deviapi.transCommand(TOUCHED_CARD_TRACE_REQ_CMD,
				TOUCHED_CARD_TRACE_REQ_CMD.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}
		return null;
	}

	/**
	 * 透传指令
	 * 
	 * @return 设备应答
	 */

	public static byte[] TRANSCOMMAND(byte[] cmd) {
		// Sends cmd to the device exactly as given, with no template and no length check. The
		// reply handling is the same as in every other byte[] method.
		byte[] rec = new byte[300];

		int len = deviapi.transCommand(cmd, cmd.length, rec, 3000);
		if (len >= 2) {
			return ArraysCopyOfRange(rec, 0, len);
		}

		return null;
	}

	/**
	 * Produces two lower-case hex digits per byte, so {0x0A, 0xFF} gives "0aff". A null input
	 * gives an empty string.
	 */
	private static String bytesToHexString(byte[] src) {
		StringBuffer stringBuilder = new StringBuffer();
		if (src == null) {
			return "";
		}
		for (int i = 0; i < src.length; i++) {

			// Integer.toHexString drops leading zeros, so values below 0x10 get a '0' prefix to
			// keep two digits per byte.
			if ((src[i] & 0xFF) < 0x10) {
				stringBuilder.append('0');
			}
			stringBuilder.append(Integer.toHexString(src[i] & 0xFF));
		}
		return stringBuilder.toString();
	}

	/**
	 * Encrypts hex text when encryOrdecry is 0 and decrypts it for any other value, using DES or
	 * triple DES in CBC mode without padding. Returns upper-case hex, or null if anything fails.
	 */
	public static String descbc(String key, String values, String mIV,
			int encryOrdecry) {
		String returnValue = null;
		int mMode = Cipher.ENCRYPT_MODE;
		SecretKeySpec deSkeySpec;
		Cipher cipher;

		try {
			mMode = (encryOrdecry == 0) ? Cipher.ENCRYPT_MODE
					: Cipher.DECRYPT_MODE;
			// Accepts key lengths of 16, 32 or 48 hex digits, which are 8, 16 or 24 bytes. Any
			// other length is logged and returns null.
			if (key.length() == 16) {
				deSkeySpec = new SecretKeySpec(str2bytes(key), "DES");
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
			} else if (key.length() == 32) {
				// A 32-digit key is two 8-byte halves, K1K2. Appending its first 16 digits gives
				// K1K2K1, the 24 bytes that DESede expects.
				deSkeySpec = new SecretKeySpec(str2bytes(key + key.substring(0, 16)), "DESede");
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			} else if (key.length() == 48) {
				deSkeySpec = new SecretKeySpec(str2bytes(key), "DESede");
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");

			} else {
				Log.d("GPMethod", "Key length is error");
				return returnValue;
			}

			// mIV must decode to 8 bytes. Odd-length or non-hex text makes str2bytes return null
			// or throw, and the exception lands in the catch below, leaving null.
			cipher.init(mMode, deSkeySpec, new IvParameterSpec(str2bytes(mIV)));

			// With NoPadding, values must be a multiple of 16 hex digits (8 bytes); otherwise
			// doFinal throws and the method returns null.
			returnValue = bytesToHexString(cipher.doFinal(str2bytes(values))).toUpperCase();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GPMethod", e.getMessage());
		}
		return returnValue;
	}

	/**
	 * Uses the same key-length rules as descbc, but in ECB mode with no IV. The result stays
	 * lower-case, as bytesToHexString produces it.
	 */
	public static String desecb(String key, String values, int encryOrdecry) {
		String returnValue = null;
		Cipher cipher;
		int mMode = Cipher.ENCRYPT_MODE;
		SecretKeySpec deSkeySpec;

		try {
			mMode = (encryOrdecry == 0) ? Cipher.ENCRYPT_MODE
					: Cipher.DECRYPT_MODE;
			if (key.length() == 16) {
				deSkeySpec = new SecretKeySpec(str2bytes(key), "DES");
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			} else if (key.length() == 32) {
				deSkeySpec = new SecretKeySpec(str2bytes(key
						+ key.substring(0, 16)), "DESede");
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			} else if (key.length() == 48) {
				deSkeySpec = new SecretKeySpec(str2bytes(key), "DESede");
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");

			} else {
				Log.d("GPMethod", "Key length is error");
				return returnValue;
			}

			cipher.init(mMode, deSkeySpec);
			returnValue = bytesToHexString(cipher.doFinal(str2bytes(values)));

		} catch (Exception e) {
			Log.d("GPMethod", e.getMessage());
		}
		return returnValue;
	}

	/**
	 * Left-pads the digits and packs them into BCD. For example, "100" pads to "00000000100" (11
	 * characters), str2Bcd adds one more leading '0', and the result is the 6 bytes 00 00 00 00 01
	 * 00.
	 */
	public static byte[] getAmountBytes(String value) {
		byte[] amount = null;
		if (value != null) {
			amount = str2Bcd(paddingLeft(value));
		}

		return amount;
	}

	/**
	 * Unlike the byte[] methods, this needs more than 2 reply bytes ending in 0x90 0x00. The bytes
	 * before those two are given to a TLVParser built with the byte list shown, and only the first
	 * element's data is hex-encoded; every other outcome gives null.
	 */
	private static String getDeviceInfoByCmd(byte[] cmd) {
		TLVParser mTlvParser = new TLVParser(new byte[] { 0x01, 0x02, 0x03,
				0x04, 0x05, 0x06, 0x07, 0x08, (byte) 0x86 });
		byte[] rec = new byte[300];
		int len = deviapi.transCommand(cmd, cmd.length, rec, 3000);
		if (len > 2 && rec[len - 2] == (byte) 0x90
				&& rec[len - 1] == (byte) 0x00) {
			byte[] data = new byte[len - 2];
			System.arraycopy(rec, 0, data, 0, len - 2);
			TLV[] tlvs = mTlvParser.getTLVs(data);
			if (tlvs != null && tlvs.length > 0) {
				return bytesToHexString(tlvs[0].getData());
			}
		}
		return null;
	}

	/**
	 * Adds pad - 1 zeros, where pad = 12 - length % 12. A length of 5 gives pad 7, six zeros and
	 * 11 characters, and str2Bcd later supplies the twelfth digit. Lengths of 0, 11, 12 or 24 come
	 * back unchanged. A null value throws a NullPointerException.
	 */
	public static String paddingLeft(String value) {
		int pad = 12 - value.length() % 12;
		if (pad != 12) {
			String zeros = "";
			for (int i = 1; i < pad; i++) {
				zeros = zeros + "0";
			}
			value = zeros + value;
			return value;
		}
		return value;
	}

	/**
	 * 选择蓝牙设备
	 *
	 */
	public static void selectBlueToothDevice(Context context) {
		// Passes callMethod a single array holding the method name, the BlueToothManage singleton,
		// the argument array and the matching parameter types.
		deviapi.callMethod(new Object[]{"selectBlueToothDevice", BlueToothManage.getInstance(), new Object[]{context}, new Class[]{Context.class}});
	}

	/**
	 * This instance method writes the static field, so it replaces the handle for every user of
	 * the class.
	 */
	public void setDeviapi(AndroidDeviceApi deviapi) {
		PSamCardApi.deviapi = deviapi;
	}

	public static void main(String[] args) {
	}

	/***
	 * 发送停止指令
	 * 
	 * @return true 成功, false 失败
	 */
	public static boolean stop() {
		// cnt starts at 1, so the loop sends the 0xF0 0xBF command once. If that reply is shorter
		// than 2 bytes, one more send decides the result. Any exception, such as one from a null
		// deviapi, returns false.
		boolean ret = false;
		try {
			byte[] rec = new byte[300];
			byte[] cmd = new byte[5];
			cmd[0] = (byte) 0xf0;
			cmd[1] = (byte) 0xbf;
			int cnt = 1;
			do {
				cnt--;
				int len = deviapi.transCommand(cmd, cmd.length, rec, 3000);
				if (len >= 2) {
					return true;
				}
			} while (cnt > 0);
			ret = deviapi.transCommand(cmd, cmd.length, rec, 3000) >= 2;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return ret;
	}

	/**
	 * Packs two characters into each byte, high nibble first: "0123" gives 01 23 and "A1" gives
	 * 0xA1. An odd length gets a leading '0', so "123" becomes 01 23.
	 */
	public static byte[] str2Bcd(String value) {
		int len = value.length();
		if (len % 2 != 0) {
			value = "0" + value;
			len = value.length();
		}
		// After the padding the length is even, so the ternary only matters for an empty string,
		// which yields an empty array.
		byte[] bcd = new byte[len >= 2 ? len / 2 : len];
		byte[] chars = value.getBytes();
		for (int i = 0; i < value.length() / 2; i++) {
			int high;
			int low;
			// Lower-case letters count up from 'a' as 10, and everything else from 'A' as 10, so
			// 'b' and 'B' both give 11.
			if (chars[i * 2] >= '0' && chars[i * 2] <= '9') {
				high = chars[i * 2] - '0';
			} else if (chars[i * 2] >= 'a' && chars[i * 2] <= 'z') {
				high = chars[i * 2] - 'a' + 10;
			} else {
				high = chars[i * 2] - 'A' + 10;
			}
			if (chars[i * 2 + 1] >= '0' && chars[i * 2 + 1] <= '9') {
				low = chars[i * 2 + 1] - '0';
			} else if (chars[i * 2 + 1] >= 'a' && chars[i * 2 + 1] <= 'z') {
				low = chars[i * 2 + 1] - 'a' + 10;
			} else {
				low = chars[i * 2 + 1] - 'A' + 10;
			}
			bcd[i] = (byte) ((high << 4) + low);
		}
		return bcd;
	}

	/**
	 * Returns null for null, empty or odd-length input. Otherwise each pair of hex digits becomes
	 * one byte, so "0aff" gives {0x0A, (byte) 0xFF}. A non-hex pair throws a
	 * NumberFormatException.
	 */
	public static byte[] str2bytes(String src) {
		if (src == null || src.length() == 0 || src.length() % 2 != 0) {
			return null;
		}
		byte[] result = new byte[src.length() / 2];
		for (int i = 0; i < src.length() - 1; i += 2) {
			String hex = src.substring(i, i + 2);
			// The cast keeps the low 8 bits, so "ff" parses as 255 and is stored as -1.
			result[i / 2] = (byte) Integer.parseInt(hex, 16);
		}
		return result;
	}
}
