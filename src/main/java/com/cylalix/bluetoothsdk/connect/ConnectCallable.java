/*
 * Opens an RFCOMM socket to one device by trying up to four ways in turn. The first two call
 * createInsecureRfcommSocket or createRfcommSocket by reflection with the argument 6; the other
 * two use createInsecureRfcommSocketToServiceRecord or createRfcommSocketToServiceRecord with a
 * fixed UUID. call picks its starting way from the static conn_type, which records the way that
 * last connected for any instance. It returns the first connected socket, or null when all four
 * fail; BlueToothApi runs it on its executor and wraps the socket in a CommThread.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

/***
 * 连接操作类，根据连接状态选择连接方式，并创建socket
 *
 */
public class ConnectCallable implements Callable<BluetoothSocket> {
    private BluetoothDevice device = null;
    /**
     * Shared across instances: 0 means nothing has connected yet, and 1 to 4 name the way that
     * connected last, which call tries first.
     */
    private static int conn_type = 0;
    private BluetoothSocket socket = null;

    private BluetoothAdapter mBluetoothAdapter;

    private static final String TAG = "ConnectCallable";

    /**
     * Service UUID used by the two record-based ways.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public ConnectCallable(BluetoothDevice device) {
        super();
        this.device = device;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public BluetoothSocket call() throws Exception {
        // Orders tried: 0 and 1 give 1,2,3,4; 2 gives 2,1,3,4; 3 gives 3,1,2,4; 4 gives 4,1,2,3. A
        // way that fails returns null, so the next one is tried, while an exception a way lets out
        // ends call and reaches connectDevice as ExecutionException.
        if (conn_type == 0) {
            socket = connectInsecureChannel();
            if (socket != null) {
                Log.d(TAG, "way 1");
                conn_type = 1;
            } else {
                socket = connectSecureChannel();
                if (socket != null) {
                    Log.d(TAG, "way 2");
                    conn_type = 2;
                } else {
                    socket = connectInsecureSpp();
                    if (socket != null) {
                        Log.d(TAG, "way 3");
                        conn_type = 3;
                    } else {
                        socket = connectSecureSpp();
                        if (socket != null) {
                            Log.d(TAG, "way 4");
                            conn_type = 4;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } else if (conn_type == 1) {
            // Same order as the first case, because way 1 already leads it there.
            Log.d(TAG, "way 1 type 1");
            socket = connectInsecureChannel();
            if (socket != null) {
                Log.d(TAG, "way 1");
                conn_type = 1;
            } else {
                socket = connectSecureChannel();
                if (socket != null) {
                    Log.d(TAG, "way 2");
                    conn_type = 2;
                } else {
                    socket = connectInsecureSpp();
                    if (socket != null) {
                        Log.d(TAG, "way 3");
                        conn_type = 3;
                    } else {
                        socket = connectSecureSpp();
                        if (socket != null) {
                            Log.d(TAG, "way 4");
                            conn_type = 4;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } else if (conn_type == 2) {
            // Way 2 goes first and the rest keep their base order 1, 3, 4.
            Log.d(TAG, "way 2 type 2");
            socket = connectSecureChannel();
            if (socket != null) {
                Log.d(TAG, "way 2");
                conn_type = 2;
            } else {
                socket = connectInsecureChannel();
                if (socket != null) {
                    Log.d(TAG, "way 1");
                    conn_type = 1;
                } else {
                    socket = connectInsecureSpp();
                    if (socket != null) {
                        Log.d(TAG, "way 3");
                        conn_type = 3;
                    } else {
                        socket = connectSecureSpp();
                        if (socket != null) {
                            Log.d(TAG, "way 4");
                            conn_type = 4;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } else if (conn_type == 3) {
            // Way 3 goes first and the rest keep their base order 1, 2, 4.
            Log.d(TAG, "way 3 type 3");
            socket = connectInsecureSpp();
            if (socket != null) {
                Log.d(TAG, "way 3");
                conn_type = 3;
            } else {
                socket = connectInsecureChannel();
                if (socket != null) {
                    Log.d(TAG, "way 1");
                    conn_type = 1;
                } else {
                    socket = connectSecureChannel();
                    if (socket != null) {
                        Log.d(TAG, "way 2");
                        conn_type = 2;
                    } else {
                        socket = connectSecureSpp();
                        if (socket != null) {
                            Log.d(TAG, "way 4");
                            conn_type = 4;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } else if (conn_type == 4) {
            // Way 4 goes first and the rest keep their base order 1, 2, 3.
            Log.d(TAG, "way 4 type 4");
            socket = connectSecureSpp();
            if (socket != null) {
                Log.d(TAG, "way 4");
                conn_type = 4;
            } else {
                socket = connectInsecureChannel();
                if (socket != null) {
                    Log.d(TAG, "way 1");
                    conn_type = 1;
                } else {
                    socket = connectSecureChannel();
                    if (socket != null) {
                        Log.d(TAG, "way 2");
                        conn_type = 2;
                    } else {
                        socket = connectInsecureSpp();
                        if (socket != null) {
                            Log.d(TAG, "way 3");
                            conn_type = 3;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        // Reached only with a connected socket, because every branch where all ways failed has
        // already returned null.
        return socket;
    }

    public BluetoothSocket connectInsecureChannel() throws Exception {
        // Discovery is stopped because an active scan slows connect(); it is stopped again just
        // before connecting.
        mBluetoothAdapter.cancelDiscovery();
        BluetoothSocket socket;
        try {
            // Reflection reaches createInsecureRfcommSocket(int), which is not public API, passing
            // 6 as its int argument.
            socket = (BluetoothSocket) device.getClass().getMethod("createInsecureRfcommSocket", int.class).invoke(device, 6);
        } catch (Exception e) {
            // the hidden method is missing or refused on this platform: the next way is tried
            return null;
        }
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            return null;
        }
        try {
            mBluetoothAdapter.cancelDiscovery();
            // connect blocks until the link is up or throws on failure.
            socket.connect();
            return socket;
        } catch (Exception e2) {
            // Any exception from connect is caught here, so a connect failure on this way never
            // leaves the method.
            Log.e(TAG, "connect to " + device + " failed using Insure bonding port.");
            e2.printStackTrace();
            try {
                socket.close();
                // After a failed connect, the close is followed by a 5-second pause before the
                // next way is tried; the two UUID ways do not pause.
                Thread.sleep(5000);
                socket = null;
            } catch (Exception e4) {
                Log.d(TAG, "unable close socket during connect failed, " + e4);
                socket = null;
            }
            return null;
        }
    }

    /**
     * Same steps as connectInsecureChannel but with createRfcommSocket; only IOException from
     * connect is caught, so any other failure leaves call.
     */
    public BluetoothSocket connectSecureChannel() throws Exception {
        mBluetoothAdapter.cancelDiscovery();
        BluetoothSocket socket;
        try {
            socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 6);
        } catch (Exception e) {
            // the hidden method is missing or refused on this platform: the next way is tried
            return null;
        }
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            return null;
        }
        try {
            mBluetoothAdapter.cancelDiscovery();
            socket.connect();
            return socket;
        } catch (IOException e) {
            Log.d(TAG, "connect to " + device + " failed using secure bonding port");
            e.printStackTrace();
            try {
                socket.close();
                // The 5-second pause runs inside this try, so an InterruptedException from it is
                // not caught by the IOException handler and leaves the method.
                Thread.sleep(5000);
                socket = null;
            } catch (IOException e5) {
                Log.d(TAG, "unable close socket during connect failed, " + e5);
                socket = null;
            }
            return null;
        }
    }

    public BluetoothSocket connectInsecureSpp() throws Exception {
        mBluetoothAdapter.cancelDiscovery();
        BluetoothSocket socket;
        // Public factory with no reflection; an IOException thrown while creating the socket is
        // not caught and ends call.
        socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            return null;
        }
        try {
            mBluetoothAdapter.cancelDiscovery();
            socket.connect();
            return socket;
        } catch (IOException e2) {
            Log.d(TAG, "connect to " + device + "failed" + "using insecure bonding UUID");
            e2.printStackTrace();
            try {
                socket.close();
            } catch (IOException e3) {
                // A failed close is only logged; the method still returns null, so call moves on
                // to the next way.
                Log.d(TAG, "unable close socket during connect failed, " + e3);
            }
            return null;
        }
    }

    public BluetoothSocket connectSecureSpp() throws Exception {
        mBluetoothAdapter.cancelDiscovery();
        BluetoothSocket socket;
        // Same as connectInsecureSpp but with the secure factory; it is tried last in every order
        // except when conn_type is 4.
        socket = device.createRfcommSocketToServiceRecord(uuid);
        Log.e(TAG, "new method for creating socket");
        if (socket == null) {
            Log.e(TAG, "Bluetooth Socket is null!");
            return null;
        }
        try {
            mBluetoothAdapter.cancelDiscovery();
            socket.connect();
            return socket;
        } catch (IOException e2) {
            Log.d(TAG, "connect to " + device + "failed" + "using secure bonding UUID");
            e2.printStackTrace();
            try {
                socket.close();
            } catch (IOException e3) {
                Log.d(TAG, "unable close socket during connect failed, " + e3);
            }
            return null;
        }
    }
}
