/*
 * Runs BluetoothService against Robolectric's shadow Bluetooth socket, with a
 * standin.SppCardReader thread playing the reader at the socket's far end. The service is created
 * on a HandlerThread so its link messages run on a looper other than the test thread's. After
 * connect, the test reaches the socket through private fields and feeds replies back with a 300 ms
 * delay. It checks that sendAndWait returns its own command's reply, that read after send holds
 * the reply from index 2, and that a reply arriving in pieces still comes back whole.
 */
package com.pos.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import cn.albeza.android.yfbplugin.util.HexUtil;
import com.jaldaza.device.card.CardResponseParserTest;
import com.jaldaza.device.card.ResultCallback;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.SppCardReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothServiceTest {

	@Test
	public void sendsAFrameAndReadsTheReadersReply() throws Exception {
		// Every callback is empty; results are read only from the service's return values.
		ResultCallback callback = new ResultCallback() {
			public void onReceive(byte[] data) {
			}

			public void onMessage(int code, String message) {
			}

			public void onTimeout() {
			}
		};
		// The service handles the link's messages on a thread of its own while this one waits.
		HandlerThread thread = new HandlerThread("bluetooth service");
		thread.start();
		final BluetoothService[] service = new BluetoothService[1];
		CountDownLatch made = new CountDownLatch(1);
		// getInstance runs on the handler thread. The latch makes the test wait until service[0]
		// is set, and the one-element array lets the lambda hand the instance out.
		new Handler(thread.getLooper()).post(() -> {
			service[0] = BluetoothService.getInstance(RuntimeEnvironment.getApplication(), callback);
			made.countDown();
		});
		made.await();

		assertTrue(service[0].connect("00:11:22:33:44:55"));
		// Both connectionManager and socket are reached by name, so renaming either breaks the
		// test.
		Field manager = BluetoothService.class.getDeclaredField("connectionManager");
		manager.setAccessible(true);
		ShadowBluetoothSocket socket = shadowOf(((ConnectionManager) manager.get(service[0])).socket);
		// The reader answers each command a little later, as over a real link; when split is set,
		// the next answer's first two bytes come one at a time.
		AtomicBoolean split = new AtomicBoolean();
		// FilterOutputStream.write(byte[]) calls write(b, 0, b.length), so every array write the
		// reader makes passes through this delay.
		OutputStream late = new FilterOutputStream(socket.getInputStreamFeeder()) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				try {
					Thread.sleep(300);
					// With split set, the first two bytes go out one at a time with 300 ms after
					// each, then the other len - 2 bytes in one write. Clearing split afterwards
					// means only one reply is split.
					for (int i = 0; i < 2 && split.get(); i++, off++, len--) {
						out.write(b, off, 1);
						out.flush();
						Thread.sleep(300);
					}
					split.set(false);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				out.write(b, off, len);
			}
		};
		// The reader takes commands from what the service writes to the socket and answers through
		// late.
		Thread reader = new Thread(new SppCardReader(socket.getOutputStreamSink(), late, CardResponseParserTest.KEY));
		// As a daemon, the reader's loop cannot keep the JVM alive after the test ends.
		reader.setDaemon(true);
		reader.start();

		// An earlier exchange's reply is not what read() gets for the next command.
		byte[] earlier = HexUtil.hexToBytes("0005030202");
		assertArrayEquals(SppCardReader.reply(earlier, CardResponseParserTest.KEY), service[0].sendAndWait(earlier, 3000));

		service[0].send(CardResponseParserTest.REQUEST);
		byte[] buffer = new byte[1024];
		int n = service[0].read(buffer);

		byte[] reply = SppCardReader.reply(CardResponseParserTest.REQUEST, CardResponseParserTest.KEY);
		// The reply proper runs from index 2 up to n; the first two bytes read are not part of it.
		assertArrayEquals(reply, Arrays.copyOfRange(buffer, 2, n));
		CardResponseParserTest.assertCard(Arrays.copyOfRange(buffer, 2, n));

		split.set(true);
		// This reply arrives as one byte, one byte, then the rest, about 900 ms in all, which is
		// within the 3000 ms wait.
		assertArrayEquals(SppCardReader.reply(earlier, CardResponseParserTest.KEY), service[0].sendAndWait(earlier, 3000));
	}
}
