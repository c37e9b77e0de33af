/*
 * Sends framed commands to a Bluetooth device through a ConnectionManager and rebuilds the framed
 * replies, which arrive as hex strings, in an inner Handler. Outgoing frames are 'M', a two-byte
 * length with the high byte first, the payload and an XOR byte. MessageHandler joins incoming 'm'
 * frames across chunks and checks their length and XOR. It then hands the payload to the
 * ResultCallback and publishes it through lastResponse, pendingData and the waitingResponse flag.
 * sendAndWait and receive sleep-poll that flag, read polls pendingData and connectDevice polls
 * connectDone, so replies and connection results reach them only when they run on a thread other
 * than the handler's Looper thread.
 */
package com.pos.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.albeza.android.yfbplugin.util.HexUtil;
import com.b.a.prefs.ByteUtils;
import com.b.a.prefs.Logger;
import com.jaldaza.device.card.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class BluetoothService {

    /**
     * handleMessage acts on MSG_DATA, MSG_DEVICE_NAME, MSG_CONNECTION_STATE, MSG_DISCONNECTED and
     * the literal 2001; any other what value, including MSG_CODE_1, MSG_CODE_3 and MSG_CODE_5,
     * matches no case and is ignored.
     */
    public static final int MSG_CODE_1 = 1;
    public static final int MSG_DATA = 2;
    public static final int MSG_CODE_3 = 3;
    public static final int MSG_DEVICE_NAME = 4;
    public static final int MSG_CODE_5 = 5;
    public static final int MSG_CONNECTION_STATE = 6;
    public static final int MSG_DISCONNECTED = 7;

    public static final String ACTION_SEND_MSG = "SEND_MSG_FROM_BT_ACTION";
    public static final String ACTION_CONNECT_REQUEST = "CONNECT_REQUEST_ACTION";
    public static final String ACTION_DISCONNECT_REQUEST = "DISCONNECT_REQUEST_ACTION";
    public static final String ACTION_ECHO_REQUEST = "REQUEST_ECHO_ACTION";
    public static final String EXTRA_TOAST = "toast";
    /**
     * Used below not as an Intent action but as the Bundle key under which MSG_CONNECTION_STATE
     * messages carry the boolean connection state.
     */
    public static final String ACTION_COMMAND_STATE = "REQUEST_COMMAND_STATE";

    /**
     * Created in the constructor and handed to the ConnectionManager built alongside it.
     */
    private static MessageHandler handler;
    private static BluetoothService instance;

    Context context;

    Logger log = Logger.getLogger(BluetoothService.class);

    // 接收蓝牙消息的回调
    ResultCallback callback;

    /**
     * XORs buffer[offset] through buffer[offset+length-1]. Bytes are sign-extended to int, so
     * callers cast the result back to byte and only its low 8 bits count. Example: 0x4D, 0x00,
     * 0x01, 0x05 gives 0x49; a length of zero gives 0.
     */
    private int xorChecksum(byte[] buffer, int offset, int length) {
        int checksum = 0;
        for (int i = offset; i < (offset + length); i++) {
            checksum ^= buffer[i];
        }
        return checksum;
    }

    private BluetoothService(Context context, ResultCallback resultCallback) {

        this.context = context;
        this.callback = resultCallback;
        // connectionManager is an instance field set to null before this body runs, so every
        // construction builds and starts a new Handler and ConnectionManager; getInstance keeps
        // construction to once.
        if (connectionManager == null) {
            // Handler() binds to the Looper of the constructing thread, so that thread needs a
            // Looper, and handleMessage with all frame assembly runs on it.
            handler = new MessageHandler();
            connectionManager = new ConnectionManager(this.context, handler);
            connectionManager.start();
        }
    }

    /**
     * Only the first call's context and callback are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static BluetoothService getInstance(Context context, ResultCallback resultCallback) {
        if (instance == null) {
            instance = new BluetoothService(context, resultCallback);
        }
        return instance;
    }

    /**
     * Checks a whole frame as kept in pendingData. The length read from bytes 1 and 2, plus 4 for
     * header, two length bytes and checksum, must equal len, and the last byte must equal the XOR
     * of all bytes before it. The header byte is not checked. Example: a one-byte payload needs
     * len 5.
     */
    private boolean verifyPacket(byte[] buffer, int len) {
        boolean rt = true;
        short datalength = ByteUtils.toShort(new byte[] { buffer[1], buffer[2] }, 0);
        // 检验数据
        log.debug("datalength:" + datalength + "readdata " + len);
        if (datalength + 4 == len) {
            byte xor = (byte) xorChecksum(buffer, 0, len - 1);
            if (buffer[len - 1] != xor) {
                log.debug("data xor error ");
                rt = false;
            }
        } else {
            log.debug("datalen error");
            rt = false;
        }
        return rt;
    }

    /**
     * Set from handleMessage on MSG_CONNECTION_STATE.
     */
    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Waits for the next frame the handler stores in pendingData, polling every 200 ms and
     * charging each poll to remainingTimeout, which starts at timeoutMillis. A valid frame is
     * copied to readbuffer without header and checksum, so the two length bytes come first, and
     * frame length minus 2 is returned; readbuffer must hold that many bytes. An interrupted sleep
     * or BufferOverflowException returns -1, and a lost connection throws IOException.
     */
    public int read(byte[] readbuffer) throws IOException {
        if (!isConnected()) {
            throw new IOException("Bluetooth is close");
        }
        // The private lock lets one read run at a time without holding this object's monitor, so
        // send and isConnected stay usable meanwhile.
        synchronized (lock) {
            remainingTimeout = timeoutMillis;

            while (isConnected()) {
                try {
                    // With the default 3000 ms, 15 empty polls bring the count to 0 and the next
                    // pass throws; the -2000 set by stopReading also ends the wait here.
                    if (remainingTimeout <= 0) {
                        throw new IOException("read time out");
                    }

                    int datalen = pendingData != null ? pendingData.length : 0;
                    int readdata = datalen > 0 ? datalen : 0;
                    if (readdata > 0) {
                        log.debug(" Bluetooth read Data: " + HexUtil.toHexString(pendingData, 0, readdata));

                        // pendingData is copied and cleared before the check, so each frame is
                        // consumed once whether or not it passes verifyPacket.
                        byte[] buffer = new byte[pendingData.length];
                        System.arraycopy(pendingData, 0, buffer, 0, buffer.length);
                        pendingData = null;

                        // 检查数据
                        if (verifyPacket(buffer, readdata)) {
                            // 返回数据为报头+数据区
                            byte[] retbuffer = new byte[buffer.length - 2];
                            // Starting at index 1 and taking length-2 bytes drops the header and
                            // the trailing XOR. Example: 'm', 0x00, 0x01, 0x05, X gives 0x00,
                            // 0x01, 0x05 and returns 3.
                            System.arraycopy(buffer, 1, retbuffer, 0, retbuffer.length);
                            readdata -= 2;
                            System.arraycopy(retbuffer, 0, readbuffer, 0, readdata);
                            return readdata;
                        }
                        // A frame failing verifyPacket is discarded and the wait goes on with the
                        // same remainingTimeout.
                        continue;
                    } else {
                        try {
                            remainingTimeout -= 200;
                            Thread.sleep(200);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (BufferUnderflowException e) {
                    if (remainingTimeout < -1000) {
                        throw new IOException("user stop");
                    }
                    if (remainingTimeout < 0) {
                        throw new IOException("read time out");
                    }
                    try {
                        remainingTimeout -= 200;
                        Thread.sleep(200);
                        continue;
                    } catch (InterruptedException i) {
                        i.printStackTrace();
                    }
                } catch (BufferOverflowException ex) {
                    // handled by returning -1 below
                }
                // Reached when an interrupted sleep falls out of either sleep block or
                // BufferOverflowException is caught; every other path continues, returns a length
                // or throws.
                return -1;
            }
            // The loop ends only when isConnected turns false, as after disconnect or a false
            // MSG_CONNECTION_STATE.
            throw new IOException("FskInputStream is close");
        }
    }

    /**
     * timeoutMillis applies only to read. Clearing waitingResponse also ends any receive or
     * sendAndWait wait at its next 10 ms check, and that call then returns lastResponse as it
     * stands.
     */
    public void setTimeout(long ms) {
        timeoutMillis = ms;
        log.debug("停止柱塞");
        waitingResponse = false;
    }

    public boolean connect(String address) {
        return connectDevice(address);
    }

    /**
     * Hex-decoded chunks of the incoming frame being assembled; it is non-null whenever
     * isReceiving is true.
     */
    private byte[] receiveBuffer;
    /**
     * Payload, without header, length or XOR, of the last verified frame; cleared at the start of
     * receive and sendAndWait so they return only a reply arriving during their wait.
     */
    private byte[] lastResponse;

    /**
     * Waits for the next verified frame without sending, in timeout/10 sleeps of 10 ms: 3000 gives
     * 300 checks, and a timeout under 10 gives none, so onTimeout fires at once. The method holds
     * this object's monitor throughout, so send, isConnected and setConnected on other threads
     * block until it returns.
     */
    public synchronized byte[] receive(int timeout) {
        if (!isConnected()) {
            log.debug("蓝牙设备未连接");
            return null;
        }
        lastResponse = null;
        waitingResponse = true;
        // The outer loop runs once: after the for loop the flag has been cleared either by the
        // handler or by the timeout branch below.
        while (waitingResponse) {
            for (int i = 0; i < timeout / 10; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!waitingResponse) {
                    log.debug("接受到數據");
                    break;
                }
            }

            if (waitingResponse) {
                log.debug("蓝牙接收数据超时");
                callback.onTimeout();
                waitingResponse = false;
            }
        }

        if (lastResponse != null) {
            log.debug("bluetooth read data:" + HexUtil.toHexString(lastResponse, 0, lastResponse.length));
        }

        return lastResponse;

    }

    /**
     * Unlike receive it is not synchronized, so setConnected from the handler can proceed during
     * the wait. It sends one frame, then waits the way receive does and returns the reply payload.
     */
    public byte[] sendAndWait(byte[] data, int timeout) {
        if (!isConnected()) {
            log.debug("蓝牙设备未连接");
            return null;
        }

        lastResponse = null;
        pendingData = null; // a frame kept for read() belongs to the command just sent

        // send
        // 报头 ‘M’ 长度,高位放前,如：0x02f0长度为752，则字节顺序为02 f0
        byte[] buffer = new byte[1 + 2 + data.length + 1];
        // Same layout as send. A length above 65535 does not fit, because the cast keeps only the
        // low 8 bits of length/256: 70000 bytes are encoded as 0x11 0x70.
        buffer[0] = 'M';
        buffer[1] = (byte) (data.length / 256);
        buffer[2] = (byte) (data.length % 256);
        System.arraycopy(data, 0, buffer, 3, data.length);
        // The XOR covers header, length and payload and fills the last slot; 'M', 0x00, 0x01, 0x05
        // gives 0x49.
        byte xor = (byte) xorChecksum(buffer, 0, buffer.length - 1);
        buffer[buffer.length - 1] = xor;

        log.debug("bluetooth senddata:" + HexUtil.toHexString(buffer, 0, buffer.length));

        connectionManager.write(buffer);

        // 等待数据
        // wait
        waitingResponse = true;
        // The handler sets lastResponse and then clears this flag when a verified frame arrives.
        while (waitingResponse) {
            for (int i = 0; i < timeout / 10; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!waitingResponse) {
                    log.debug("接受到數據");
                    break;
                }
            }

            // onTimeout is reported and the method returns lastResponse, which is null when no
            // verified frame arrived.
            if (waitingResponse) {
                log.debug("蓝牙接收数据超时");
                callback.onTimeout();
                waitingResponse = false;
            }
        }

        if (lastResponse != null) {
            log.debug("返回數據:" + HexUtil.toHexString(lastResponse, 0, lastResponse.length));
        }

        return lastResponse;

    }

    /**
     * Remembered by connectDevice and passed to connectionManager.disconnect.
     */
    String address;

    // 自动重连
    private boolean autoReconnect = false;

    /**
     * Read only by connectDevice, so a change takes effect on the next connection attempt.
     */
    public void setAutoReconnect(boolean enabled) {
        autoReconnect = enabled;

    }

    /**
     * Sends one frame without waiting. Any reply still reaches the callback and pendingData
     * through the handler. When not connected, nothing is sent and a message is logged.
     */
    public synchronized void send(byte[] data) {
        if (isConnected()) {

            // 报头 ‘M’ ， 长度，高位放前,如：0x02f0长度为752，则字节顺序为02 f0
            byte[] buffer = new byte[1 + 2 + data.length + 1];
            buffer[0] = 'M';
            buffer[1] = (byte) (data.length / 256);
            buffer[2] = (byte) (data.length % 256);
            System.arraycopy(data, 0, buffer, 3, data.length);
            byte xor = (byte) xorChecksum(buffer, 0, buffer.length - 1);
            buffer[buffer.length - 1] = xor;

            log.debug("bluetooth senddata:" + HexUtil.toHexString(buffer, 0, buffer.length));

            pendingData = null; // a frame kept for read() belongs to the command just sent
            connectionManager.write(buffer);
        } else {
            log.debug("蓝牙未连接");
        }
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Returns at once if already connected, even for a different address. Otherwise it sleeps in
     * 100 ms steps, with no limit, until handleMessage sets connectDone, then returns the state
     * that message set. getRemoteDevice rejects a malformed address with IllegalArgumentException.
     */
    public boolean connectDevice(String address) {
        if (!isConnected()) {
            this.address = address;
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            connectionManager.setAutoReconnect(autoReconnect);
            // 等待连接成功
            connectDone = false;
            // connectDone was cleared just before this call, so a result from an earlier attempt
            // cannot end the wait below.
            connectionManager.connect(device);

            while (!connectDone) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return isConnected();
        }
        return isConnected();
    }

    /**
     * connected is cleared before the manager is asked to drop the stored address, so isConnected
     * turns false at once and a waiting read leaves its loop.
     */
    public void disconnect() {
        if (isConnected()) {
            connected = false;
            connectionManager.disconnect(address);
        }
    }


    public void close() {
        disconnect();
    }

    /**
     * Any value at or below 0 makes read throw "read time out" on its next pass.
     */
    public void stopReading() {
        remainingTimeout = -2000;
    }

    /**
     * 断开蓝牙连接
     */
    public synchronized void disconnectBluetooth() {
        // Stops the whole ConnectionManager rather than one address; this method does not change
        // connected itself.
        log.debug("蓝牙断开");
        connectionManager.stop();
    }

    BluetoothDevice device = null;

    private ConnectionManager connectionManager = null;

    public BluetoothSocket socket = null;
    public Thread readerThread = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    private BluetoothDevice connectedDevice = null;

    private boolean connected = false;
    private int retryLimit = 10;
    private int retryCount = 0;

    /**
     * Monitor used only by read; new Byte gives a distinct object, unlike the cached instances
     * Byte.valueOf returns.
     */
    private Byte lock = new Byte((byte) 0);
    /**
     * The whole last verified frame, with header and XOR, set by the handler and taken by read;
     * send and sendAndWait clear it so read sees only replies to the newest command.
     */
    private byte[] pendingData = null;

    String pin = "1234";
    /**
     * The standard Bluetooth Serial Port Profile UUID.
     */
    String uuid = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Turns ConnectionManager messages into service state: MSG_DATA assembles frames and
     * MSG_CONNECTION_STATE updates connected and releases connectDevice.
     */
    private class MessageHandler extends Handler {
        /**
         * Set by MSG_DEVICE_NAME and used only in broadcast's incoming prefix; each MSG_DATA
         * resets it to null.
         */
        public String deviceName = null;

        /**
         * Sends an Intent whose action is from, with the text under the extra "STR". Only the two
         * known from values get a prefix, and from must not be null.
         */
        private void broadcast(String data, String from) {

            if (from.equals("OUTGOING_MSG")) {
                data = "Me : " + data;
            } else if (from.equals("INCOMING_MSG")) {
                data = deviceName + " : " + data;
            }
            Intent receivedMsg = new Intent(from);
            receivedMsg.putExtra("STR", data);
            context.sendBroadcast(receivedMsg);

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_DATA:
                    if (msg.obj != null) {
                        // msg.obj carries the chunk as a hex string; arg1 is only logged.
                        String datahex = (String) msg.obj;
                        log.debug("长度" + msg.arg1 + " 数据:" + datahex);
                        byte[] datareceive = HexUtil.hexToBytes(datahex);

                        // Continuation: this chunk is appended to the partial frame kept from
                        // earlier messages.
                        if (isReceiving) {
                            // 将数据合并
                            byte[] newdata = new byte[datareceive.length + receiveBuffer.length];
                            System.arraycopy(receiveBuffer, 0, newdata, 0, receiveBuffer.length);
                            System.arraycopy(datareceive, 0, newdata, receiveBuffer.length, datareceive.length);
                            receiveBuffer = new byte[newdata.length];
                            System.arraycopy(newdata, 0, receiveBuffer, 0, newdata.length);

                            // 计算数据长度 (until both length bytes are here the frame counts as not yet complete)
                            int datalen = receiveBuffer.length < 3 ? receiveBuffer.length
                                    : HexUtil.toUnsignedInt(receiveBuffer[1]) * 256 + HexUtil.toUnsignedInt(receiveBuffer[2]);
                            // Example: chunks 6D0001 and then 0569 merge into 'm', 0x00, 0x01,
                            // 0x05, 0x69; datalen 1 plus 4 equals 5, and the XOR of the first four
                            // bytes is 0x69, so the frame passes.
                            log.debug("重新计算长度 " + datalen);
                            // 验证数据
                            if ((datalen + 4) == receiveBuffer.length) {
                                // Complete frame: the payload goes to onReceive and lastResponse
                                // and the whole frame to pendingData, and waitingResponse is
                                // cleared last, once lastResponse is ready for the waiting sender.
                                byte xor = (byte) xorChecksum(receiveBuffer, 0, receiveBuffer.length - 1);
                                if (xor == receiveBuffer[receiveBuffer.length - 1]) {
                                    byte[] retbuffer = new byte[receiveBuffer.length - 4];
                                    System.arraycopy(receiveBuffer, 3, retbuffer, 0, retbuffer.length);
                                    callback.onReceive(retbuffer); // 通知
                                    lastResponse = new byte[retbuffer.length];
                                    System.arraycopy(retbuffer, 0, lastResponse, 0, retbuffer.length);

                                    pendingData = receiveBuffer; // the whole frame, for read()
                                    receiveBuffer = null;
                                    waitingResponse = false;
                                    isReceiving = false;

                                } else {
                                    // A bad checksum drops the frame and reports -1 but leaves
                                    // waitingResponse set, so a waiting sendAndWait runs on to its
                                    // timeout.
                                    log.debug("数据校验出错");
                                    callback.onMessage(-1, "数据校验失败");
                                    isReceiving = false;
                                    receiveBuffer = null;
                                }
                            } else if ((datalen + 4) < receiveBuffer.length) {
                                // 异常 ，重置
                                callback.onMessage(-1, "数据长度错误");
                                // More bytes than the header declares discards the whole buffer,
                                // including any bytes of a following frame in the same chunk.
                                receiveBuffer = null;
                                isReceiving = false;
                            } else {
                                log.debug("继续接收");
                                isReceiving = true;
                            }

                        } else {
                            // Start of a new frame: the chunk is copied into a new receiveBuffer.
                            receiveBuffer = new byte[datareceive.length];
                            System.arraycopy(datareceive, 0, receiveBuffer, 0, datareceive.length);

                            // 验证数据是否完整
                            if (receiveBuffer[0] == 'm' && receiveBuffer.length > 3) {
                                // Reached only for a chunk of 4 or more bytes beginning with
                                // lowercase 'm', while outgoing frames use 'M'; datalen is the
                                // unsigned length, high byte first.
                                int datalen = HexUtil.toUnsignedInt(receiveBuffer[1]) * 256 + HexUtil.toUnsignedInt(receiveBuffer[2]);
                                log.debug("收到数据长度" + receiveBuffer.length);
                                log.debug("数据总长度" + datalen);
                                if (receiveBuffer.length == (datalen + 4)) {
                                    byte xor = (byte) xorChecksum(receiveBuffer, 0, receiveBuffer.length - 1);
                                    if (xor == receiveBuffer[receiveBuffer.length - 1]) {
                                        byte[] retbuffer = new byte[receiveBuffer.length - 4];
                                        System.arraycopy(receiveBuffer, 3, retbuffer, 0, retbuffer.length);
                                        callback.onReceive(retbuffer); // 通知
                                        lastResponse = new byte[retbuffer.length];
                                        System.arraycopy(retbuffer, 0, lastResponse, 0, retbuffer.length);

                                        pendingData = receiveBuffer; // the whole frame, for read()
                                        receiveBuffer = null;
                                        waitingResponse = false;
                                        isReceiving = false;

                                    } else {
                                        log.debug("数据校验出错");
                                        callback.onMessage(-1, "数据校验失败");
                                        isReceiving = false;
                                        receiveBuffer = null;
                                    }
                                } else if (receiveBuffer.length < (datalen + 4)) {
                                    // Split frame: the remaining bytes are appended in the
                                    // isReceiving branch on later MSG_DATA messages.
                                    log.debug("数据长度不够,继续等待");
                                    isReceiving = true;
                                } else {
                                    callback.onMessage(-1, "数据长度错误");
                                    receiveBuffer = null;
                                    isReceiving = false;
                                }
                            } else {
                                // A chunk of 3 bytes or fewer, or one not starting with 'm', is
                                // still kept as a frame start; only the later length and checksum
                                // checks can discard it.
                                log.debug("数据长度不够,继续等待");
                                isReceiving = true;
                            }

                        }

                        deviceName = null;
                    }
                    break;

                case MSG_DEVICE_NAME:
                    // msg.obj is cast to BluetoothDevice, so any other object here throws
                    // ClassCastException.
                    connectedDevice = (BluetoothDevice) msg.obj;
                    deviceName = connectedDevice.getName();
                    break;

                case MSG_CONNECTION_STATE:
                    setConnected(msg.getData().getBoolean(ACTION_COMMAND_STATE));
                    log.debug("连接状态:" + msg.getData().getBoolean(ACTION_COMMAND_STATE));
                    if (!msg.getData().getBoolean(ACTION_COMMAND_STATE)) {
                        callback.onMessage(-2, "蓝牙断开连接");
                    }
                    // Set for both outcomes, so connectDevice stops waiting whether or not the
                    // connection came up.
                    connectDone = true;

                    break;

                case MSG_DISCONNECTED:
                    log.debug("蓝牙连接断开 debug2");
                    // Only notifies; connected keeps its value until a MSG_CONNECTION_STATE
                    // arrives.
                    callback.onMessage(-2, "蓝牙连接断开");
                    break;
                // A bare code outside the constants above; it reports success as code 0 without
                // changing connected.
                case 2001:
                    callback.onMessage(0, "蓝牙连接成功");
                    break;

            }
        }
    }

    // wait 没数据时柱塞
    private boolean waitingResponse = false;
    /**
     * True while receiveBuffer holds a frame whose remaining bytes are still expected.
     */
    private boolean isReceiving = false;

    /**
     * Cleared by connectDevice and set by MSG_CONNECTION_STATE; connectDevice spins until it is
     * true.
     */
    private boolean connectDone = false;
    /**
     * Milliseconds left for the current read, reset from timeoutMillis on each read and pushed to
     * -2000 by stopReading.
     */
    long remainingTimeout = 0L;
    // 默认3s
    long timeoutMillis = 3 * 1000;

}
