package com.calridex.agent.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.network.OkHttpUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.Request;

import stubserver.ApiStubServer;

/**
 * The network APM from the app's start: the calls of the app's API that the Discover feed makes are
 * measured and reach the statistics collector as "apm" events of their URL, with the client address
 * and the server time that the launch config gave.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmJobTest {

    private static ApiStubServer server;

    /** Before the app starts, so that the statistics SDK that carries the events takes the server from blog.server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** On wifi, where the SDK sends the events it keeps without waiting. */
    @Before
    public void onWifi() {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theAppsApiCallsReachTheCollectorAsApmEvents() throws Exception {
        long start = System.currentTimeMillis();
        AppRun run = new AppRun();
        run.launch();
        run.click(R.id.tv_agree);
        ViewPager guide = run.click(R.id.tv_agree).findViewById(R.id.guide_viewpager);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        run.settle();
        run.click(R.id.guide_enter);

        String url = BlogConfig.CMS_API_URL + "get_channel_nav.php";
        for (int i = 0; i < 300 && apmEvent(url) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        JsonObject event = apmEvent(url);
        assertTrue("no apm event of " + url + " in " + server.state("sima"), event != null);
        // with the client's address from the launch config's answer
        assertEquals("127.0.0.1", event.getAsJsonObject("attribute").get("clientip").getAsString());
        // and the server's time of that answer, in the agent's own milliseconds
        long servertime = event.getAsJsonObject("attribute").get("servertime").getAsLong();
        assertTrue(start + " <= " + servertime, start <= servertime && servertime <= System.currentTimeMillis());
        run.close();
    }

    @Test
    public void aCallThatConnectsOnItsSecondAddressIsMeasuredAsASuccess() throws Exception {
        String url = BlogConfig.API_URL + "user/get_user_info.php?route=2";
        // the server's name gives first an address where nothing listens, then the server's own
        OkHttpUtils.getClient().newBuilder().dns(host -> Arrays.asList(InetAddress.getByName("127.0.0.2"), InetAddress.getByName(host)))
                .build().newCall(new Request.Builder().url(url).build()).execute().close();
        for (int i = 0; i < 300 && apmEvent(url) == null; i++) Thread.sleep(100);
        assertEquals("_network", apmEvent(url) == null ? null : apmEvent(url).get("ek").getAsString());
    }

    @Test
    public void aBodyCutOffMidwayStillStartsAtItsStart() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = server.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 40000\r\n\r\n" + "0123456789".repeat(2000)).getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        okhttp3.Response response = OkHttpUtils.getClient().newBuilder().proxy(Proxy.NO_PROXY).build()
                .newCall(new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/").build()).execute();
        assertEquals("0123456789", response.body().source().readUtf8(10));
        server.close();
    }

    private static JsonObject apmEvent(String url) {
        for (JsonElement e : JsonParser.parseString(server.state("sima")).getAsJsonArray()) {
            JsonObject event = e.getAsJsonObject();
            if ("apm".equals(event.get("et").getAsString()) && event.toString().contains(url)) return event;
        }
        return null;
    }
}
