/*
 * Static entry point for the Bluetooth link. connectDevice opens a socket through ConnectCallable
 * on a one-thread executor and wraps it in a single shared CommThread. The transCommand methods
 * forward each command to that instance and wait for its reply. The caller blocks until connecting
 * ends, and transCommand needs an earlier successful connectDevice, because comm stays null until
 * then.
 */
package com.cylalix.bluetoothsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylalix.bluetoothsdk.connect.CommThread;
import com.cylalix.bluetoothsdk.connect.ConnectCallable;
import com.cylalix.bluetoothsdk.util.Protocols;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 外部调用的类（蓝牙服务交互类）
 *
 */
public class BlueToothApi {

    private static CommThread comm = null;
    /**
     * A single worker, so connect attempts run one at a time; get() still makes connectDevice
     * block its caller.
     */
    private static ExecutorService POOL = Executors.newFixedThreadPool(1);

    public BlueToothApi() {
        super();
    }

    /**
     * 取消等待应答
     */
    public static void cancel() {
        // CommThread.getResult rereads this static on every loop pass, so setting it to 0 ends a
        // pending wait with -3 once a millisecond has passed; the value stays 0 until a
        // transCommand that takes a timeout sets it again.
        CommThread.timeout = 0;
    }

    /**
     * 连接设备
     *
     * @param device 设备
     * @return 是否连接成功
     */
    public static boolean connectDevice(BluetoothDevice device) {
        // A shut-down pool is replaced so that a new connect can still run.
        if (POOL.isShutdown()) {
            POOL = Executors.newFixedThreadPool(1);
        }
        try {
            // An exception thrown inside ConnectCallable.call arrives here as ExecutionException
            // and ends as false.
            BluetoothSocket socket = POOL.submit(new ConnectCallable(device)).get();
            if (socket != null) {
                comm = new CommThread(socket);
                return true;
            } else return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 断开连接
     */
    public static void disconnectDevice() {
        if (comm != null) {
            comm.disconnect();
        }
    }

    /**
     * 发送指令
     *
     * @param cmd    指令数据
     * @param cmdLen 指令长度
     * @param recv   返回的应答数据
     * @return 应答数据长度；-3：超时
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] recv) {
        return comm.transCommand(cmd, cmdLen, recv);
    }

    /**
     * 发送指令
     *
     * @param cmd         指令数据
     * @param cmdLen      指令长度
     * @param recv        返回的应答数据
     * @param timeout     接收超时时间
     * @param packageData 为true时发送取消指令，否则将指令打包为CCID指令发送
     * @return 应答数据长度；-3：超时
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] recv, long timeout, boolean packageData) {
        byte[] ccidCmd;
        // When true, cmd and cmdLen are ignored and the fixed cancel frame is sent as it is.
        if (packageData) {
            ccidCmd = Protocols.CANCEL_CMD;
        } else {
            ccidCmd = Protocols.CCIDProtocol(cmd, cmdLen);
        }
        return comm.transCommand(ccidCmd, ccidCmd.length, recv, timeout);
    }

}
