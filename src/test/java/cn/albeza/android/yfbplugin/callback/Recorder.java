package cn.albeza.android.yfbplugin.callback;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The screen's part for tests: collects each code and result that readers (callBack) and requests
 * (callback) report, from whichever thread they report on.
 */
public class Recorder implements FileCallbackListener {
    public final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    /** The result reported with what within 20 s, which must come. */
    public Object await(int what) throws InterruptedException {
        Object found = poll(what, 20);
        assertNotNull("no " + what + " reported", found);
        return found;
    }

    /** Waits briefly; null when the code is not reported. */
    public Object poll(int what) throws InterruptedException {
        return poll(what, 1);
    }

    private Object poll(int what, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        Object[] r;
        while ((r = results.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
            if ((Integer) r[0] == what) {
                return r[1];
            }
        }
        return null;
    }

    @Override
    public void callBack(int what, Object result) {
        results.add(new Object[] {what, result});
    }

    @Override
    public void callback(Integer what, String url, String result) {
        results.add(new Object[] {what, result});
    }

    @Override
    public void callBack(Object result) {
    }

    @Override
    public void callBackStr(int what, String result) {
    }

    @Override
    public void callbackBigFile(Integer what, String path) {
    }

    @Override
    public void callbackByte(Integer what, String url, byte[] result) {
    }
}
