/*
 * Sends one command to a card reader over bulk USB and reads its reply; the three public methods
 * lock the class, so calls from different threads run one at a time. transCommand chooses what to
 * send, finds the bulk endpoints of interface 0 and writes through partPackageSendData. It then
 * waits on a queued UsbRequest, polling again while the reader answers that it is still busy. The
 * result is the reply's payload length or a negative code. powerOnIcc and powerOffIcc build fixed
 * 10-byte commands and pass them through transCommand unchanged.
 */
package com.cylalix.usbsdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.audio.manage.Utils;

import java.nio.ByteBuffer;

/**
 * @Description: 该类用于处理usb数据
 */
public class USBApi {
	
	private static final String TAG = "USBApi";
	/**
	 * 单个byte[]最大字节
	 */
	private static final int BYTE_BUFF_MAX = 1024;
	/**
	 * Holds the last timeout given to transCommand, in milliseconds, and is shared by all calls.
	 */
	public static long mtimeout = 0;

	/**
	 * 按每包128字节分包批量发送数据
	 */
	private static boolean partPackageSendData(UsbDeviceConnection connection,
			UsbEndpoint outEndpoint, byte[] data, int len, long mtimeout) {
		// Splits data into 128-byte slices when Utils.getPackageNum reports more than one package,
		// and otherwise sends it in one transfer. For example, len 300 in three packages gives
		// slices of 128, 128 and 300 - 2 * 128 = 44 bytes. Success means the summed bulkTransfer
		// results equal len, so a negative result from any transfer makes it false.
		boolean result = false;
		int packageNum = 0;
		int sentLen = 0;
		Log.d(TAG, "outEndpoint.getMaxPacketSize() : "
				+ outEndpoint.getMaxPacketSize()); 
		packageNum = Utils.getPackageNum(len, 128);
		if (packageNum > 1) {
			// 超过单包长度，分包传输
			for (int i = 0; i < packageNum; i++) {
				int currentPackageSize = 0;
				if (i == (packageNum - 1)) {
					// 最后一包
					currentPackageSize = len - i * 128;
				} else {
					// 非最后一包
					currentPackageSize = 128;
				}
				byte[] currentPackageData = new byte[currentPackageSize];
				System.arraycopy(data, i * 128,
						currentPackageData, 0, currentPackageSize);
				sentLen += connection.bulkTransfer(outEndpoint, currentPackageData,
						currentPackageData.length, (int) mtimeout);
			}
		} else {
			// 未超过单包长度
			sentLen += connection.bulkTransfer(outEndpoint, data, len, (int) mtimeout);
		}
		result = (sentLen == len);
		return result;
	}

	/**
	 * 
	 * @Title: powerOnIcc
	 * @Description: 冷复位
	 * @param @param atr
	 * @param @return
	 * @return int 数据长度，-1表示失败
	 * @throws
	 */
	public synchronized static int powerOnIcc(byte[] atr, long timeout, UsbDevice usbDevice, UsbDeviceConnection mUsbDeviceConnection) {
		// Bytes 1 to 4 are zero because no data follows the header. Passing isRedirect true sends
		// these 10 bytes as they stand; the reply payload lands in atr, and transCommand's length
		// or negative code is returned.
		byte[] powerOnIcc = new byte[10];
		int len = -1;
		try {
			powerOnIcc[0] = 0x62; // 操作编码
			powerOnIcc[1] = 0x00; // 余下long的长度
			powerOnIcc[2] = 0x00; // 余下long的长度
			powerOnIcc[3] = 0x00; // 余下long的长度
			powerOnIcc[4] = 0x00; // 余下long的长度
			powerOnIcc[5] = 0x00; // 插槽号
			powerOnIcc[6] = 0x24; // 序列号，任意一个字节都可以，以便对应Bulkout和Bulkin
			powerOnIcc[7] = 0x00; // 电压等级
			powerOnIcc[8] = 0x00;
			powerOnIcc[9] = 0x00;
			len = USBApi.transCommand(powerOnIcc, powerOnIcc.length, atr, timeout, usbDevice, mUsbDeviceConnection,false,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 
	 * @Title: powerOffIcc
	 * @Description: 下电
	 * @param @param atr
	 * @param @return
	 * @return int 数据长度，-1表示失败
	 * @throws
	 */
	public synchronized static int powerOffIcc(byte[] atr, long timeout, UsbDevice usbDevice, UsbDeviceConnection mUsbDeviceConnection) {
		byte[] powerOffIcc = new byte[10];
		int len = -1;
		try {
			powerOffIcc[0] = 0x63; // 操作编码 (PC_to_RDR_IccPowerOff)
			powerOffIcc[1] = 0x00; // 余下long的长度
			powerOffIcc[2] = 0x00; // 余下long的长度
			powerOffIcc[3] = 0x00; // 余下long的长度
			powerOffIcc[4] = 0x00; // 余下long的长度
			powerOffIcc[5] = 0x00; // 插槽号
			powerOffIcc[6] = 0x25; // 序列号，任意一个字节都可以，以便对应Bulkout和Bulkin
			powerOffIcc[7] = 0x00; // 保留
			powerOffIcc[8] = 0x00; // 保留
			powerOffIcc[9] = 0x00; // 保留
			len = USBApi.transCommand(powerOffIcc, powerOffIcc.length, atr, timeout, usbDevice, mUsbDeviceConnection,false,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 
	 * @Title: transCommand
	 * @Description: 发送命令
	 * @param @param cmd
	 * @param @return
	 * @return int 数据长度，负数表示失败
	 * @throws
	 */
	public synchronized static int transCommand(byte[] cmd, int cmdLen, byte[] rspBuf, long timeout,
			UsbDevice usbDevice, UsbDeviceConnection mUsbDeviceConnection, boolean isCancelCMD, boolean isRedirect) {
		// Result codes: -7 no connection, -2 send failed, -6 the wait returned another request, -4
		// reply array of 4 bytes or fewer, -3 polling timed out, -5 exception. Any other result is
		// the payload length.
		int realDataLen = -1, wantSendLen = -1;
		byte[] returnData = new byte[BYTE_BUFF_MAX];
		byte[] realSendData = null;

		if(mUsbDeviceConnection==null){//usb连接已关闭
			return -7;
		}
		try {
			mtimeout = timeout;
			Log.d(TAG, "wantSendData : " + Utils.bytesToHexString(cmd, cmdLen));
			if (isCancelCMD) {
				// 发送取消命令
				realSendData = CCID.CANCEL_CMD;
				wantSendLen = CCID.CANCEL_CMD.length;
			} else if (isRedirect) {
				//重定向发送命令
				realSendData = cmd;
				wantSendLen = cmdLen;
			} else {
				// 发送数据命令
				realSendData = CCID.fillCmd(cmd, cmdLen);
				// The sent length is cmdLen + 10, matching the 10-byte header that reply parsing
				// also skips; a 5-byte command goes out as 15 bytes.
				wantSendLen = cmdLen + 10;
			}
			Log.d(TAG, "realSendData : " + Utils.bytesToHexString(realSendData, wantSendLen));
			// 使用设备的第0个接口
			UsbInterface usbInterface = usbDevice.getInterface(0);
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;
			// Keeps the last bulk IN and the last bulk OUT endpoint found; endpoints of other
			// types are skipped.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				Log.d(TAG, "aEndpoint" + i + ": "
						+ usbInterface.getEndpoint(i).getType());
				Log.d(TAG, "aEndpoint" + i + ": " + UsbConstants.USB_ENDPOINT_XFER_BULK);
				Log.d(TAG, "bEndpoint" + i + ": "
						+ usbInterface.getEndpoint(i).getDirection());
				Log.d(TAG, "bEndpoint" + i + ": " + UsbConstants.USB_DIR_IN);
				if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						inEndpoint = usbInterface.getEndpoint(i);
						Log.d(TAG, "inEndpoint: " + i);
					} else {
						outEndpoint = usbInterface.getEndpoint(i);
						Log.d(TAG, "outEndpoint: " + i);
					}
				}
			}
			// Claims interface 0 with force set to true, detaching any kernel driver, before any
			// transfer.
			mUsbDeviceConnection.claimInterface(usbInterface, true);

			boolean isSendSuccess = partPackageSendData(mUsbDeviceConnection,
					outEndpoint, realSendData, wantSendLen, mtimeout);
			if (isSendSuccess) {
				// Bulk In 接收
				ByteBuffer buffer = ByteBuffer.allocate(BYTE_BUFF_MAX);
				UsbRequest request = new UsbRequest();
				request.initialize(mUsbDeviceConnection, inEndpoint);
				request.queue(buffer, BYTE_BUFF_MAX);
				if (mUsbDeviceConnection.requestWait() == request) {
					// get response data OK.
					returnData = buffer.array();
					Log.d(TAG,
							"receiveRealData : "
									+ Utils.bytesToHexString(returnData, 100));
					if (returnData != null && returnData.length > 4) {
						// A reply whose first byte reads 81 in hex is treated as a cancel reply:
						// wantSendLen bytes of the raw reply are copied and returned, not the
						// payload.
						if (Utils.bytesToHexString(returnData, 1).equals("81")) {
							// 取消操作
							System.arraycopy(returnData, 0, rspBuf, 0,
									wantSendLen);
							return wantSendLen;
						}
						realDataLen = Utils.getRealDataLength(returnData);
						Log.d(TAG, "receiveRealDataLength : " + realDataLen);
						// A zero length with byte 7 equal to 0x80 means the reader is still
						// working, so the loop below keeps re-queuing the same request.
						if (realDataLen == 0
								&& Utils.bytesToHexStringByIndex(returnData, 7,
										1).equals("80")) {
							long beginTime = 0;
							boolean isTimeout = false;
							boolean isGetData = false;
							beginTime = SystemClock.elapsedRealtime();
							// The timeout counts from the last keep-polling reply, because each
							// such reply resets beginTime; a reader that keeps answering that way
							// holds the call open.
							while (true) {
								if (SystemClock.elapsedRealtime() - beginTime > mtimeout) {
									isTimeout = true;
									// USB处理已超时，取消
									break;
								}
								buffer.clear();
								request.queue(buffer, BYTE_BUFF_MAX);
								if (mUsbDeviceConnection.requestWait() == request) {
									// get response data OK.
									returnData = buffer.array();
									// Data is accepted only with a positive length and a first
									// byte of 0x80. Any other completed reply, or a wait that
									// returns another request, just polls again without resetting
									// the timer.
									if (returnData != null
											&& Utils.getRealDataLength(returnData) > 0
											&& Utils.bytesToHexStringByIndex(
													returnData, 0, 1).equals(
													"80")) {
										// 有数据返回
										isGetData = true;
										break;
									} else if (returnData != null
											&& Utils.getRealDataLength(returnData) == 0
											&& Utils.bytesToHexStringByIndex(
													returnData, 7, 1).equals(
													"80")) {
										// 继续POLLING，刷新超时时间
										beginTime = SystemClock
												.elapsedRealtime();
										continue;
									} else if (returnData != null
											&& Utils.bytesToHexString(
													returnData, 1).equals("81")) {
										// 取消操作
										System.arraycopy(returnData, 0,
												rspBuf, 0, wantSendLen);
										return wantSendLen;
									}
								}
							}
							// The loop exits only by timeout or by data, so one of these branches
							// applies.
							if (isTimeout && !isGetData) {
								// 超时并未获取到数据
								realDataLen = -3;
							} else if (isGetData) {
								realDataLen = Utils
										.getRealDataLength(returnData);
								// 获取到数据
								System.arraycopy(returnData, 10, rspBuf, 0,
										realDataLen);
								Log.d(TAG,
										"receiveData(hasWait) : "
												+ Utils.bytesToHexString(rspBuf,
														realDataLen));
								return realDataLen;
							}
						} else {
							System.arraycopy(returnData, 10, rspBuf, 0,
									realDataLen);
							Log.d(TAG, "receiveData : "
									+ Utils.bytesToHexString(rspBuf,
											realDataLen));
						}
					} else {
						// parse error
						realDataLen = -4;
					}
				} else {
					// request wait error
					realDataLen = -6;
				}
			} else {
				// send error
				realDataLen = -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a missing OUT endpoint or a copy past the end of rspBuf, is
			// reported as -5.
			realDataLen = -5;
		}

		return realDataLen;
	}

}
