/*
 * Connects BlueToothApi over a Robolectric Bluetooth socket and lets the test act as the card
 * reader at its far end. Each test starts transCommand on its own thread, reads the command block
 * the phone writes, and writes reply blocks back, sometimes split or followed by extra bytes. It
 * then checks the returned length and buffer. The link's threads and receive cache are static and
 * shared across tests, so @After disconnects and waits for those threads to end. Timeouts depend
 * on the paused Robolectric clock, which runClock moves forward while a test waits.
 */
package com.cylalix.bluetoothsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylalix.bluetoothsdk.connect.CommThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/** The CCID blocks BlueToothApi sends and those CommThread puts back together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderSocketShadow.class)
public class CcidFramingTest {

    private OutputStream reader;
    private DataInputStream fromPhone;
    private boolean connected;

    /** A platform that refuses the hidden socket factory methods. */
    @Implements(BluetoothDevice.class)
    public static class HiddenSocketMethodsRefused extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int channel) {
            throw new SecurityException("hidden method");
        }

        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) {
            throw new SecurityException("hidden method");
        }
    }

    @Before
    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // connectDevice runs in @Before, before every test, including under the shadow that
        // refuses the factory methods.
        connected = BlueToothApi.connectDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        // last is set only when a socket connects, so it would be null here if connectDevice had
        // not opened one.
        reader = ReaderSocketShadow.last.getInputStreamFeeder();
        fromPhone = new DataInputStream(ReaderSocketShadow.last.getOutputStreamSink());
    }

    @After
    public void disconnect() throws Exception {
        // Closing the reader stream after disconnecting ends any read still waiting on the socket.
        // settle then waits for the CommThread threads to finish, so they cannot take the next
        // test's replies.
        BlueToothApi.disconnectDevice();
        reader.close();
        ReaderSocketShadow.settle();
    }

    private FutureTask<Integer> send(final byte[] cmd, final byte[] recv, final boolean cancel) {
        // transCommand blocks until a reply arrives or 3000 ms pass, so it runs on its own thread
        // while the test plays the reader. A null command is sent with length 0.
        FutureTask<Integer> task = new FutureTask<Integer>(() -> BlueToothApi.transCommand(cmd, cmd == null ? 0 : cmd.length, recv, 3000, cancel));
        new Thread(task).start();
        return task;
    }

    private byte[] block(int length) throws Exception {
        byte[] b = new byte[length];
        // readFully blocks until the phone has written all of the bytes asked for.
        fromPhone.readFully(b);
        return b;
    }

    @Test
    public void commandGoesInABlockAndTheSplitReplyComesBackWithoutWaitBlocks() throws Exception {
        byte[] recv = new byte[300];
        FutureTask<Integer> reply = send(new byte[] { (byte) 0xF0, (byte) 0xB0, 0, 0, 0 }, recv, false);
        // The 10-byte header starts with the type byte 0x6F, followed by the little-endian length
        // of the command, here 5.
        byte[] head = block(10);
        assertEquals(0x6F, head[0]);
        assertArrayEquals(new byte[] { 5, 0, 0, 0 }, Arrays.copyOfRange(head, 1, 5));
        assertArrayEquals(new byte[] { (byte) 0xF0, (byte) 0xB0, 0, 0, 0 }, block(5));

        // a time-extension block, then a data block of 300 bytes written in two parts
        reader.write(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, head[6], (byte) 0x80, 1, 0 });
        // The reply header gives the length as 0x012C = 300, low byte first, and copies byte 6
        // from the command header.
        byte[] data = new byte[310];
        data[0] = (byte) 0x80;
        data[1] = 0x2C;
        data[2] = 1;
        data[6] = head[6];
        for (int i = 10; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The 50 ms pause makes the phone receive the block in two reads, 200 bytes and then 110.
        reader.write(data, 0, 200);
        reader.flush();
        Thread.sleep(50);
        reader.write(data, 200, 110);
        reader.flush();
        // Only the 300 payload bytes come back. The time-extension block and the 10-byte headers
        // are left out.
        assertEquals(300, (int) reply.get());
        assertArrayEquals(Arrays.copyOfRange(data, 10, 310), recv);
    }

    @Test
    public void cancelSendsAnAbortAndGetsTheWholeSlotStatus() throws Exception {
        byte[] recv = new byte[300];
        FutureTask<Integer> reply = send(null, recv, true);
        // With cancel set and no command, the phone writes a block of type 0x72 instead of a
        // command block.
        assertEquals(0x72, block(10)[0]);
        reader.write(new byte[] { (byte) 0x81, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        reader.flush();
        // The reply to a cancel comes back whole, all 10 bytes with its header, so recv[0] is the
        // 0x81 type byte.
        assertEquals(10, (int) reply.get());
        assertEquals((byte) 0x81, recv[0]);
    }

    @Test
    public void noReplyTimesOut() throws Exception {
        FutureTask<Integer> reply = send(new byte[] { (byte) 0xF0, (byte) 0xD4, 0, 0, 0 }, new byte[300], false);
        // The phone writes 15 bytes: the 10-byte header followed by the 5-byte command.
        block(15);
        // At 50 clock ms per real ms, the 3000 ms timeout is reached after about 60 ms of real
        // time.
        ReaderSocketShadow.runClock(reply::isDone, 10000, 50);
        // A timeout is reported as -3.
        assertEquals(-3, (int) reply.get());
    }

    /** A data block of length bytes 10, 11, ... answering the command whose block head is given. */
    private static byte[] dataBlock(byte[] head, int length) {
        byte[] data = new byte[10 + length];
        data[0] = (byte) 0x80;
        // The length is stored low byte first, so 300 becomes 0x2C at index 1 and 0x01 at index 2.
        data[1] = (byte) length;
        data[2] = (byte) (length >> 8);
        data[6] = head[6];
        for (int i = 10; i < data.length; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    /** Answers a command with a data block of length bytes and five bytes after it, the part from split on later. */
    private void answerWithBytesAfterTheBlock(int length, int split) throws Exception {
        byte[] recv = new byte[300];
        FutureTask<Integer> reply = send(new byte[] { (byte) 0xF0, (byte) 0xB0, 0, 0, 0 }, recv, false);
        // Padding the block to length + 15 adds five zero bytes after it. The header is read
        // before the body, which is the order the phone writes them.
        byte[] data = Arrays.copyOf(dataBlock(block(10), length), length + 15);
        block(5);
        // A split of 0 makes the first write empty, so the whole block arrives in one piece.
        reader.write(data, 0, split);
        reader.flush();
        Thread.sleep(50);
        reader.write(data, split, data.length - split);
        reader.flush();
        ReaderSocketShadow.runClock(reply::isDone, 10000, 50);
        assertEquals(length, (int) reply.get());
        // Only the first length bytes of recv are compared, because the five extra bytes must not
        // reach the reply.
        assertArrayEquals(Arrays.copyOfRange(data, 10, 10 + length), Arrays.copyOf(recv, length));
    }

    @Test
    public void bytesAfterTheLastPartOfTheReplyBlockLeaveTheReplyWhole() throws Exception {
        // The block is cut at 200 bytes, so the five extra bytes arrive together with its last
        // part.
        answerWithBytesAfterTheBlock(300, 200);
    }

    @Test
    public void bytesAfterAReplyBlockThatComesWholeLeaveTheReplyWhole() throws Exception {
        answerWithBytesAfterTheBlock(200, 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReadThatDoesNotFitTheBufferIsKeptForTheNext() throws Exception {
        // the link's own threads, which take from the same queue, end first
        BlueToothApi.disconnectDevice();
        // Once the threads have ended, only receive takes from the queue, so the test sees exactly
        // the arrays it adds.
        ReaderSocketShadow.settle();
        // receiveCache is a static field, so getting it with a null instance returns the queue the
        // link reads from.
        Field queue = CommThread.class.getDeclaredField("receiveCache");
        queue.setAccessible(true);
        LinkedBlockingQueue<byte[]> reads = (LinkedBlockingQueue<byte[]>) queue.get(null);
        reads.clear();
        // The two 512-byte reads fill the 1024-byte buffer exactly. The 3-byte read does not fit,
        // so it has to be kept for the next receive.
        reads.add(new byte[512]);
        reads.add(new byte[512]);
        reads.add(new byte[] { 1, 2, 3 });
        // After disconnectDevice the comm field still holds the CommThread, which lets receive be
        // called on it directly.
        Field comm = BlueToothApi.class.getDeclaredField("comm");
        comm.setAccessible(true);
        CommThread link = (CommThread) comm.get(null);
        byte[] buffer = new byte[1024];
        assertEquals(1024, link.receive(buffer));
        assertEquals(3, link.receive(buffer));
        assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.copyOf(buffer, 3));
    }

    @Test
    @Config(shadows = { ReaderSocketShadow.class, HiddenSocketMethodsRefused.class })
    public void connectsWhereTheHiddenSocketMethodsAreRefused() throws Exception {
        // A true result shows that connectDevice still connects when both hidden factory methods
        // throw SecurityException.
        assertTrue(connected);
    }
}
