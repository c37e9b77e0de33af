/*
 * Carries CCID traffic over a connected Bluetooth socket using two background threads that the
 * constructor starts. ReceiveThread copies each raw read into receiveCache. CCIDThread drains that
 * queue through getResponse, rebuilds whole reply blocks, strips their 10-byte header and puts the
 * payload into ccidCache. transCommand writes a command straight to the output stream, then waits
 * in getResult until Protocols.getNextCCID yields a positive length or the static timeout runs
 * out. The queues and the timeout are static, so every instance shares them; both threads loop
 * while receive_state is true, and disconnect clears it and closes the socket.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.CCID;
import com.cylalix.bluetoothsdk.util.Protocols;
import com.cylalix.audio.manage.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/***
 * 通讯处理类：
 * 经蓝牙连接通道收发数据，
 * 做CCID包解析，完整后添加到ccidCache队列
 *
 */
public class CommThread extends Thread {

    private boolean state = true;

    /**
     * Loop flag for ReceiveThread and CCIDThread; an exception in either thread also clears it,
     * which stops both.
     */
    private boolean receive_state = false;

    /**
     * Milliseconds that getResult waits for a reply; it is static, so a value set by one call or
     * by cancel stays for later calls.
     */
    public static long timeout = 3000L;

    /**
     * Start of getResult's wait; getResponse resets it whenever it drops a wait frame, which
     * pushes the deadline forward.
     */
    private long waitStart;

    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    // 发送队列
    private static LinkedList<byte[]> sendCache = new LinkedList<byte[]>();
    // 接收队列
    private static LinkedBlockingQueue<byte[]> receiveCache = new LinkedBlockingQueue<byte[]>();
    // ccid队列
    public static LinkedBlockingQueue<byte[]> ccidCache = new LinkedBlockingQueue<byte[]>();
    private static final String TAG = "CommThread";
    public static Handler handler;

    public CommThread(BluetoothSocket socket) {
        this.socket = socket;
        // If getting either stream throws, receive_state stays false and neither thread starts.
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            receive_state = true;
            new CCIDThread().start();
            new ReceiveThread().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like Arrays.copyOfRange: end may pass the source length and the tail is zero-filled;
     * for example, length 4, start 2 and end 6 give 4 bytes, two copied and two zeros.
     */
    private static byte[] arraysCopyOfRange(byte[] original, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        byte[] result = new byte[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /**
     * Builds one reply block in pResp from receiveCache within 3 seconds, using the 10-byte header
     * and CCID.calDataLen for the payload length, then moves the payload to the front and returns
     * its length. It returns -1 when the block would overflow pResp and -3 when time runs out;
     * bytes gathered so far are then dropped, since CCIDThread passes a fresh buffer each time.
     */
    private int getResponse(byte pResp[]) {
        byte buff[] = new byte[1024];
        long readStart = SystemClock.elapsedRealtime();
        int index = 0;
        int recvLen;
        // receive returns 0 while the queue is empty, so this loop spins until bytes arrive or the
        // 3 seconds pass.
        while (SystemClock.elapsedRealtime() - readStart <= 3000L) {
            int lenRead = receive(buff);
            if (index + lenRead > pResp.length) {
                Log.e(TAG, "Response length exceeds buffer!");
                return -1;
            }
            System.arraycopy(buff, 0, pResp, index, lenRead);
            index = index + lenRead;
            // 丢弃等待帧，并重新开始等待计时
            while (index >= 10 && pResp[0] == (byte) 0x80 && pResp[7] == (byte) 0x80) {
                Log.d(TAG, "处理等待帧!");
                index = index - 10;
                System.arraycopy(pResp, 10, pResp, 0, index);
                waitStart = SystemClock.elapsedRealtime();
            }
            // Fewer than 10 bytes means the header is not complete yet.
            if (index < 10) {
                continue;
            }
            if (index == 10 && pResp[0] == (byte) 0x80 && pResp[7] == (byte) 0x80) {
                Log.d(TAG, "comeWaitData:" + Utils.bytesToHexString(pResp, index));
                Log.d(TAG, "处理等待帧!");
                recvLen = 10;
            } else if (index == 10 && pResp[0] == (byte) 0x81) {
                Log.d(TAG, "comeStopData:" + Utils.bytesToHexString(pResp, index));
                Log.d(TAG, "处理停止帧!");
                recvLen = 10;
            } else {
                // Worked case: the header plus 15 bytes gives index 25; with responseDL 20,
                // dataRemain is 5, so reading goes on until index reaches 30.
                int responseDL = CCID.calDataLen(index, buff, pResp);
                int dataRemain = responseDL - (index - 10);
                Log.d(TAG, "responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:"
                        + index);
                if (responseDL > pResp.length - 10) {
                    Log.e(TAG, "Response length exceeds buffer!");
                    return -1;
                }
                if (dataRemain > 0) {
                    int remainRead;
                    do {
                        // The same 3-second limit is checked on every pass, since receive never
                        // blocks.
                        if (SystemClock.elapsedRealtime() - readStart > 3000L) {
                            return -3;
                        }
                        remainRead = receive(buff);
                        if (index + remainRead > pResp.length) {
                            Log.e(TAG, "Response length exceeds buffer!");
                            return -1;
                        }
                        System.arraycopy(buff, 0, pResp, index, remainRead);
                        index = index + remainRead;
                    } while (responseDL > index - 10);
                    if (index + remainRead <= pResp.length) {
                        System.arraycopy(buff, 0, pResp, index, remainRead);
                    }
                }

                if (responseDL < 0) {
                    Log.e(TAG, "Calculate dataRemain error!");
                    recvLen = -1;
                } else {
                    Log.d(TAG, "comeData:" + Utils.bytesToHexString(pResp, index));
                    recvLen = responseDL; // bytes read past the block are not its data
                    // For example, responseDL 20 moves bytes 10 to 29 to offsets 0 to 19; anything
                    // after them stays in pResp but is not counted.
                    System.arraycopy(pResp, 10, pResp, 0, recvLen);
                    Log.d(TAG, "RecvData3: " + Utils.bytesToHexString(pResp, recvLen) + " Len: " + recvLen);
                }
            }
            return recvLen;
        }
        return -3;
    }

    /**
     * 获取结果
     *
     * @param pResp 返回的应答数据
     * @return 应答数据长度；-3：超时
     */
    private int getResult(byte[] pResp) {
        // Polls without sleeping; waitStart is a field, so getResponse on CCIDThread can push the
        // deadline forward while this loop runs.
        int result;
        waitStart = SystemClock.elapsedRealtime();
        while (SystemClock.elapsedRealtime() - waitStart <= timeout) {
            result = Protocols.getNextCCID(pResp);
            if (result > 0) {
                return result;
            }
        }
        return -3;
    }

    public void disconnect() {
        // Clearing the flag ends both thread loops; closing the socket also makes ReceiveThread's
        // pending read throw, which ends that loop.
        receive_state = false;
        if (socket != null) {
            try {
                socket.close();
                Log.d(TAG, "bluetooth socket closed!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从接收缓存获取返回报文
     *
     * @param buffer 接收缓冲区
     * @return 返回报文长度
     */
    public int receive(byte[] buffer) {
        // Moves queued chunks into buffer in arrival order while they fit and returns the total;
        // chunks of 512 and 300 bytes into a 1024-byte buffer give 812, and an empty queue gives
        // 0.
        int result = 0;
        synchronized (receiveCache) {
            while (receiveCache.size() > 0) {
                byte[] cmdData = receiveCache.peek();
                if (cmdData != null) {
                    if (cmdData.length + result <= buffer.length) {
                        receiveCache.poll(); // a chunk that does not fit stays for the next call
                        System.arraycopy(cmdData, 0, buffer, result, cmdData.length);
                        result += cmdData.length;
                    } else break;
                } else break;
            }
        }
        return result;
    }

    /**
     * 输入流读取信息
     *
     * @param buffer 接收缓冲区
     * @return 返回报文长度
     * @throws IOException
     */
    public int receiveBytes(byte[] buffer) throws IOException {
        // read blocks until data arrives; its -1 at end of stream becomes 0.
        int realRead = in.read(buffer);
        if (realRead > 0) {//接收数据不为空
            Log.d(TAG, "receive:" + Utils.bytesToHexString(buffer, realRead));
            return realRead;
        }
        return 0;
    }

    @Override
    public void run() {
    }

    // 发送数据线程
    class SendThread extends Thread {

        @Override
        public void run() {
            while (state) {
                synchronized (sendCache) { //加锁
                    if (sendCache != null) {
                        while (sendCache.size() > 0) {
                            byte[] cmdData = sendCache.poll();
                            if (cmdData != null) {
                                byte[] ccid = Utils.addCRC(cmdData, cmdData.length);
                                send(ccid, 0, ccid.length);
                                sendCache.clear();
                            }
                        }
                    }
                }
                try {
                    sleep(1);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送数据至蓝牙子系统
     *
     * @param cmdData 数据
     * @param index   起始位置
     * @param len     长度
     * @return 0
     */
    public int send(byte[] cmdData, int index, int len) {
        // Write errors are only printed, and 0 is returned whether or not the write succeeded.
        try {
            out.write(cmdData, index, len);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 接受数据线程
    class ReceiveThread extends Thread {

        @Override
        public void run() {
            while (receive_state) {
                try {
                    // Reads of at most 512 bytes keep every queued chunk within the 1024-byte
                    // buffer that getResponse passes to receive.
                    byte[] buff = new byte[512];
                    int realRead = receiveBytes(buff);
                    synchronized (receiveCache) { //加锁
                        // Only the bytes actually read are queued, so each chunk has its exact
                        // length.
                        receiveCache.add(arraysCopyOfRange(buff, 0, realRead));
                    }
                    try {
                        sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    receive_state = false;
                }
            }
        }
    }

    // CCID数据线程
    class CCIDThread extends Thread {

        @Override
        public void run() {
            while (receive_state) {
                try {
                    byte[] buff = new byte[1024];
                    // Blocks for up to 3 seconds; results of -1 and -3 are discarded and the loop
                    // tries again.
                    int realRead = getResponse(buff);
                    if (realRead > 0) {
                        ccidCache.add(arraysCopyOfRange(buff, 0, realRead));
                    }
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    receive_state = false;
                }
            }
        }
    }

    /**
     * 发送指令
     *
     * @param cmd    指令数据
     * @param cmdLen 指令长度
     * @param pResp  返回的应答数据
     * @return 应答数据长度；-3：超时
     */
    public synchronized int transCommand(byte[] cmd, int cmdLen, byte[] pResp) {
        // Blocks still queued from an earlier exchange are dropped before this command goes out;
        // the method is synchronized, so only one exchange per instance runs at a time.
        ccidCache.clear();
        Log.d(TAG, "sendData:" + Utils.bytesToHexString(cmd, cmdLen));
        send(cmd, 0, cmdLen);
        return getResult(pResp);
    }

    /**
     * 发送指令
     *
     * @param cmd     指令数据
     * @param cmdLen  指令长度
     * @param pResp   返回的应答数据
     * @param timeout 接收超时时间
     * @return 应答数据长度；-3：超时
     */
    public synchronized int transCommand(byte[] cmd, int cmdLen, byte[] pResp, long timeout) {
        // Sets the shared timeout, which also applies to later three-argument calls; the inner
        // call reenters this object's lock.
        CommThread.timeout = timeout;
        return transCommand(cmd, cmdLen, pResp);
    }
}
