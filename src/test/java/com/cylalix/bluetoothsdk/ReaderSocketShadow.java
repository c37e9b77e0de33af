package com.cylalix.bluetoothsdk;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;

/**
 * Robolectric's socket shadow that remembers the last socket connected, so that a test can put
 * a reader at its far end. Also runs the paused Robolectric clock, which the reader stack waits
 * on, at speed times real time while the test waits.
 */
@Implements(BluetoothSocket.class)
public class ReaderSocketShadow extends ShadowBluetoothSocket {

    public static volatile ReaderSocketShadow last;

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        last = this;
    }

    /** Waits up to realMillis for done, moving the clock on speed ms per real ms meanwhile. */
    public static boolean runClock(java.util.function.BooleanSupplier done, long realMillis, int speed)
            throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5L * speed));
        }
        return true;
    }

    /**
     * Lets the link threads of a test end before the next: their caches are shared, and a
     * thread left waiting on the clock, which Robolectric sets back for each test, would take
     * the next test's replies.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 500 && linkThreadsAlive(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            Thread.sleep(10);
        }
    }

    private static boolean linkThreadsAlive() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.cylalix.bluetoothsdk.connect.CommThread")) {
                    return true;
                }
            }
        }
        return false;
    }
}
