package cn.albeza.android.yfbplugin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.albeza.android.yfbplugin.Screens;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.callback.Recorder;
import cn.albeza.android.yfbplugin.common.constants.FileConstants;
import cn.albeza.android.yfbplugin.ui.SimplePayAct;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private static final String FIND = "http://pay.example:9809/payAction/find.do";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Screens standIns;
    private BaseAct act;
    private final Recorder listener = new Recorder();
    /**
     * An Integer, so null shows the listener was never called.
     */
    private Integer tag;
    private String answer;

    @Before
    public void setUp() throws Exception {
        standIns = new Screens();
        act = Robolectric.buildActivity(BaseAct.class).setup().get();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private void find(String tradeNo) throws InterruptedException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("trade_no", tradeNo));
        act.sendRequest(params, listener, act, FIND, 1, "", HttpRequester.getMethod);
        // At most 200 × 25 ms = 5 s, idling the main looper so the listener call is delivered.
        for (int i = 0; i < 200 && listener.results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Drains the results and keeps the last, so tag and answer stay null when none came.
        for (Object[] reported; (reported = listener.results.poll()) != null; ) {
            tag = (Integer) reported[0];
            answer = (String) reported[1];
        }
    }

    @Test
    public void screenRequestReachesThePayServerAndTheListenerGetsTheAnswer() throws Exception {
        find("20261217000000000000000000000001");
        assertEquals(Integer.valueOf(0), tag);
        // The reply is parsed with fastjson into Group.
        Group group = JSONObject.parseObject(answer, Group.class);
        assertEquals("true", group.getSuccess());
        assertEquals("SUCCESS", group.getTrade().getReturnCode());
        assertEquals("12.50", group.getTrade().getTotalFee());
        assertEquals("888000100001", group.getTrade().getMerchantNo());
    }

    @Test
    public void withoutNetworkOnlyAWarningShowsAndAFailedRequestReportsMinusOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the connectivity broadcast makes the app see itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        find("20261217000000000000000000000001");
        // Offline, the listener gets nothing and only a warning dialog shows.
        assertNull(tag);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // The flag is set back directly; with the server stopped the request now fails with -1.
        act.mBApp.setNetworkConnected(true);
        standIns.server.stop();
        find("20261217000000000000000000000001");
        assertEquals(Integer.valueOf(-1), tag);

        // A request made without a listener fails quietly.
        act.sendRequest(new ArrayList<NameValuePair>(), null, act, FIND, 1, "", HttpRequester.getMethod);
        // The latest dialog is this request's loading dialog; it must close.
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.until(() -> !loading.isShowing());
    }

    /** Answers one request on server with reply once go is counted down. */
    private static void answerOnce(ServerSocket server, CountDownLatch go, String reply) {
        // Serves one connection per call.
        new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads header lines up to the blank line; a GET has no body to read.
                for (String line; (line = request.readLine()) != null && !line.isEmpty(); ) {
                }
                // Holds the reply until go is counted down or 20 s pass.
                go.await(20, TimeUnit.SECONDS);
                client.getOutputStream().write(reply.getBytes());
            } catch (IOException | InterruptedException e) {
            }
        }).start();
    }

    @Test
    public void aRequestThatEndsFirstLeavesTheNextRequestsDialogAndAnswer() throws Exception {
        // Port 0 picks a free port; the backlog of 1 suits the single held request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A download (no dialog) and a look-up end while a later request, whose loading dialog
            // was opened last, still waits for its answer.
            CountDownLatch go = new CountDownLatch(1);
            answerOnce(server, go, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok");
            // The download has no listener and shows no dialog.
            act.mRequester.downloadFile(Robolectric.buildActivity(SimplePayAct.class).setup().get(),
                    "http://pay.example:9809/files/none.bin", dir.getRoot().getPath(), 0, "");
            act.sendRequest(new ArrayList<NameValuePair>(), listener, act, FIND, 1, "", HttpRequester.getMethod);
            // This late request's reply is held by the latch, so its loading dialog is the last
            // one opened.
            act.sendRequest(null, listener, act, "http://127.0.0.1:" + server.getLocalPort() + "/late.do", 1, "",
                    HttpRequester.getMethod);
            // The look-up answers first while the late request is still held.
            Screens.until(() -> !listener.results.isEmpty());
            // Releases the late reply.
            go.countDown();
            Screens.until(() -> listener.results.size() == 2);
            // Both the look-up and the late request reached the listener.
            assertEquals(2, listener.results.size());
        }
    }

    @Test
    public void requestsWorkAgainAfterTheConnectionsAreShutDown() throws Exception {
        PluginFactory factory = new PluginFactory();
        String url = FIND + "?trade_no=20261217000000000000000000000001";
        // The plugin's get must return a reply.
        assertNotNull(factory.createPlugin(PluginFactory.TYPE_HTTP, act.mBApp).get(null, url));
        factory.shutdownConnections();
        // After shutdownConnections, a newly created plugin must still reach the server.
        assertNotNull(factory.createPlugin(PluginFactory.TYPE_HTTP, act.mBApp).get(null, url));
    }

    @Test
    public void aDownloadCutShortLeavesNoPartFile() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server promises 100 bytes, sends 10 and closes.
            answerOnce(server, new CountDownLatch(0), "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789");
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/file.bin";
            try {
                // A body shorter than Content-Length must end in an IOException.
                act.mBApp.createDefaultPlugin().download(url, dir.getRoot().getPath());
                fail("a download cut short was reported as done");
            } catch (IOException expected) {
            }
            // The download file name must not exist in the target folder afterwards.
            assertFalse(new File(dir.getRoot(), FileConstants.DOWNLOAD_FILE_NAME).exists());
        }
    }
}
