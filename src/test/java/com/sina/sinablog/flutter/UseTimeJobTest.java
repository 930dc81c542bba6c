package com.sina.sinablog.flutter;

import static com.sina.sinablog.ui.login.LoginJobTest.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import stubserver.ApiStubServer;

/**
 * The reading record (Me tab, 阅读记录): the use-time Flutter page opens, its engine registers the app's
 * plugins, and the page's rank-list call on the plugin's channel is answered from the server.
 */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: on Robolectric's default 470dp one the reading record sits below the fold.
@Config(qualifiers = "w360dp-h740dp")
public class UseTimeJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stop() {
        run.close();
        LoginManager.getInstance().logout(false);
        server.stop();
    }

    @Test
    public void theUseTimePagesRankListCallIsAnsweredByItsPlugin() throws Exception {
        // another user read for ten minutes today
        server.add("active_times", "{\"uid\": \"1002\", \"seconds\": 600, \"time\": " + System.currentTimeMillis() / 1000 + "}");
        Activity page = openReadingRecord();
        assertEquals("flutter://useTime", ((BoostFlutterActivity) page).getContainerUrl());

        // the call that the page's Dart side makes on the plugin's channel
        List<Object> answer = callFromDart(page, "blog_use_time", new MethodCall("reqRankList", null));
        assertEquals(1, answer.size());
        JsonObject ranks = JsonParser.parseString((String) answer.get(0)).getAsJsonObject();
        JsonObject first = ranks.getAsJsonArray("rank_list").get(0).getAsJsonObject();
        assertEquals("1002", first.get("uid").getAsString());
        assertEquals("600", first.get("active_time").getAsString());
        assertEquals("1001", ranks.getAsJsonObject("user").get("uid").getAsString());
    }

    @Test
    public void aRequestThatThePagesDartSideSendsCarriesItsHeaders() throws Exception {
        // a new process: the basic plugin's channel, a static, is not yet bound to an earlier test's engine
        java.lang.reflect.Field channel = SinaBasicLibPlugin.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
        Activity page = openReadingRecord();

        // a server in the stand-in's place that records the header of the page's request
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/usetime", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("X-Page"));
            byte[] body = "{\"code\": \"A00006\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        String recorderUrl = "http://127.0.0.1:" + recorder.getAddress().getPort();
        System.setProperty("blog.server", recorderUrl);
        List<Object> answer;
        try {
            // the page's Dart side asks the basic plugin for a request with a header of its own
            JSONObject req = new JSONObject().put("url", recorderUrl + "/usetime").put("method", "GET")
                    .put("tId", "useTime;1").put("params", new JSONObject()).put("header", new JSONObject().put("X-Page", "useTime"));
            answer = callFromDart(page, "sina_basic_lib", new MethodCall("httpRequest", req));
        } finally {
            recorder.stop(0);
            System.setProperty("blog.server", server.baseUrl());
        }
        assertEquals(1, answer.size());
        assertEquals(Arrays.asList("useTime"), seen);
    }

    /** Signs in and opens the Me tab's reading record, the use-time Flutter page. */
    private Activity openReadingRecord() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        ViewPager tabs = run.top().findViewById(R.id.view_pager);
        tabs.setCurrentItem(3, false);
        run.settle();
        return run.click(R.id.layout_uc_readRecord);
    }

    /** What the page's plugins answer to a call that its Dart side makes on the channel. */
    private List<Object> callFromDart(Activity page, String channel, MethodCall call) throws Exception {
        List<Object> answer = new ArrayList<>();
        ((BoostFlutterActivity) page).getFlutterEngine().getDartExecutor().handleMessageFromDart(channel, call,
                new MethodChannel.Result() {
                    public void success(Object result) {
                        answer.add(result);
                    }

                    public void error(String code, String message, Object details) {
                        answer.add("error " + code);
                    }

                    public void notImplemented() {
                        answer.add("not implemented");
                    }
                });
        run.settle();
        return answer;
    }
}
