package cn.albeza.android.yfbplugin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.albeza.android.yfbplugin.Screens;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.callback.Recorder;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private static final String FIND = "http://pay.example:9809/payAction/find.do";

    private Screens standIns;
    private BaseAct act;
    private final Recorder listener = new Recorder();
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
        for (int i = 0; i < 200 && listener.results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Object[] reported; (reported = listener.results.poll()) != null; ) {
            tag = (Integer) reported[0];
            answer = (String) reported[1];
        }
    }

    @Test
    public void screenRequestReachesThePayServerAndTheListenerGetsTheAnswer() throws Exception {
        find("20261217000000000000000000000001");
        assertEquals(Integer.valueOf(0), tag);
        Group group = JSONObject.parseObject(answer, Group.class);
        assertEquals("true", group.getSuccess());
        assertEquals("SUCCESS", group.getTrade().getReturnCode());
        assertEquals("12.50", group.getTrade().getTotalFee());
        assertEquals("888000100001", group.getTrade().getMerchantNo());
    }

    @Test
    public void withoutNetworkOnlyAWarningShowsAndAFailedRequestReportsMinusOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        find("20261217000000000000000000000001");
        assertNull(tag);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        act.mBApp.setNetworkConnected(true);
        standIns.server.stop();
        find("20261217000000000000000000000001");
        assertEquals(Integer.valueOf(-1), tag);
    }
}
