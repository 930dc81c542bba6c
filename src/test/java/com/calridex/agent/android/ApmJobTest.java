package com.calridex.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calridex.agent.android.instrumentation.okhttp3.OkHttpEventListener;
import com.google.gson.JsonParser;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.network.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import stubserver.ApiStubServer;

/**
 * The network APM as the app's HTTP client carries it: a request through OkHttpUtils is measured
 * by the interceptor and the event listener (seen in the agent's debug log), and the app gets the
 * server's answer unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmJobTest {

    private ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
        OkHttpEventListener.debug = true;
    }

    @After
    public void stopServer() {
        OkHttpEventListener.debug = false;
        server.stop();
    }

    @Test
    public void aRequestIsMeasuredAndItsAnswerPassesUnchanged() throws Exception {
        String url = BlogConfig.CMS_API_URL + "get_channel_nav.php";
        String answer = OkHttpUtils.getString(url, DataString.class, new HashMap<String, String>(), this);

        assertEquals(JsonParser.parseString(server.state("channels")),
                JsonParser.parseString(answer).getAsJsonObject().get("data"));
        boolean measured = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("total_time")) {
            measured |= item.msg.endsWith("url = " + url);
        }
        assertTrue("no measurement of " + url + " in " + ShadowLog.getLogsForTag("total_time"), measured);
    }
}
