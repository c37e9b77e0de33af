/*
 * Registers a simulated CCID reader with Robolectric's UsbManager and lets USBUtil find it through
 * the handler it was given. It then runs a power-on, two APDUs and a power-off. Before each
 * exchange, readerAnswersNext starts a thread that reads what the host sends on bulk-out and
 * writes CcidReader's reply back into the shadow connection. The expected replies are built from
 * CardSetting values.
 */
package com.cylalix.usb.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.albeza.android.yfbplugin.util.HexUtil;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.CardSetting;
import standin.CcidReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class USBUtilTest {

	/**
	 * The same VID and PID are given both to the plugged device and to USBUtil's filter, so the
	 * device matches.
	 */
	private static final int VID = 0x1234, PID = 0x5678;

	/** Answers the next bulk-out message over a fresh connection with the stand-in reader. */
	private static void readerAnswersNext(USBUtil util, UsbDevice device) {
		// connect sets the static mUsbDeviceConnection, and its shadow is what this thread serves.
		util.connect(device);
		final ShadowUsbDeviceConnection connection = shadowOf(USBUtil.mUsbDeviceConnection);
		Thread reader = new Thread(() -> {
			try {
				// The outgoing stream only becomes usable after the interface is claimed, so the
				// loop keeps retrying until available() stops throwing.
				InputStream fromHost = connection.getOutgoingDataStream();
				while (true) {
					try {
						fromHost.available();
						break;
					} catch (NullPointerException notYetClaimed) { // the shadow's pipe comes with claimInterface
						Thread.sleep(5);
						fromHost = connection.getOutgoingDataStream();
					}
				}
				// The reply is padded to 1024 bytes.
				byte[] reply = Arrays.copyOf(CcidReader.answer(fromHost), 1024);
				// writeIncomingData fails until the host has queued a read, so the write is
				// retried every 5 ms.
				while (true) {
					try {
						connection.writeIncomingData(reply);
						return;
					} catch (IllegalStateException notYetQueued) {
						Thread.sleep(5);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread that is never answered cannot keep the JVM running once the tests end.
		reader.setDaemon(true);
		reader.start();
	}

	@Test
	public void findsTheReaderPowersTheCardAndExchangesApdus() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UsbConfiguration configuration = new UsbConfiguration(1, "ccid", 0, 0);
		// Bulk-in endpoint 0x81 and bulk-out endpoint 0x01, each with a 64-byte maximum packet, on
		// an interface of the smart card class.
		UsbInterface ccid = new UsbInterface(0, 0, "ccid", UsbConstants.USB_CLASS_CSCID, 0, 0);
		ccid.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		configuration.setInterfaces(new UsbInterface[] { ccid });
		UsbDevice plugged = new UsbDevice.Builder("/dev/bus/usb/001/002", VID, PID, 0, 0, 0, "maker", "reader", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "1";
					}
				});
		// Passing true grants permission for the device at the same time as it is added.
		shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(plugged, true);

		final UsbDevice[] found = new UsbDevice[1];
		// Only MSG_USB_FOUND is recorded, and the device comes in msg.obj.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == IUSBMsg.MSG_USB_FOUND) {
					found[0] = (UsbDevice) msg.obj;
				}
			}
		};
		USBUtil util = new USBUtil(context, handler, new int[] { VID }, new int[] { PID });
		// Runs the main looper up to 100 times at 20 ms intervals, so the found message can be
		// delivered.
		for (int i = 0; found[0] == null && i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		util.getUsbDevicePermission(found[0]);

		byte[] rsp = new byte[1024];
		readerAnswersNext(util, found[0]);
		int n = util.powerOnIcc(rsp, 3000);
		// The answer to reset is 3B, then the serial's byte count, then the serial itself. A
		// serial of 0102 would give 3B020102.
		assertEquals(String.format("3B%02X%s", CardSetting.serial().length() / 2, CardSetting.serial()), HexUtil.toHexString(rsp, 0, n));

		readerAnswersNext(util, found[0]);
		n = util.transCommand(HexUtil.hexToBytes("00B2010C00"), 5, rsp, 3000, false);
		// With = written as D, a 16-digit track2 of 8 bytes is expected as 700A5708, the track2
		// digits, then 9000.
		String track2 = CardSetting.track2().replace('=', 'D');
		assertEquals(String.format("70%02X57%02X%s9000", track2.length() / 2 + 2, track2.length() / 2, track2),
				HexUtil.toHexString(rsp, 0, n));

		// With its 10-byte header this command fills exactly two 128-byte packets.
		byte[] update = new byte[246];
		// Only the first 5 bytes hold the APDU header. The rest stays zero, and 246 bytes plus the
		// 10-byte header give 256.
		System.arraycopy(HexUtil.hexToBytes("00D60000F1"), 0, update, 0, 5);
		readerAnswersNext(util, found[0]);
		n = util.transCommand(update, update.length, rsp, 3000, false);
		assertEquals("9000", HexUtil.toHexString(rsp, 0, n));

		// power off: the reader answers with its slot status
		readerAnswersNext(util, found[0]);
		n = util.powerOffIcc(rsp, 3000);
		// The power-off reply is its 10-byte header only, with the 0x81 type byte first.
		assertEquals("81", HexUtil.toHexString(rsp, 0, 1));
		assertEquals(10, n);
	}
}
