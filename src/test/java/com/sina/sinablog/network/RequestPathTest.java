/*
 * Runs a JDK HttpServer on a free port and points blog.server at it, so the app's API classes send
 * their requests there. serve records each request as a Seen, with query and form parameters
 * merged, and answers it from the answers map by path; statuses can force a status code. Tests
 * call OpenBlogCheckApi through CheckRequest, then poll with waitFor while running the main looper
 * until the callbacks land. Error reports sent to REPORT are matched by their code and target
 * path. Each test starts with an empty cookie store, and the last test holds the session-renewal
 * reply back to watch the queue wait.
 */
package com.sina.sinablog.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The request path of the API classes (ApiService, OkHttpUtils, the cookie store and the queue)
 * against a server on 127.0.0.1 that records each request, reached through the blog.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlogApplication.class)
public class RequestPathTest {

    /** One request as the server saw it. */
    static class Seen {
        /**
         * cookie keeps only the first Cookie header, which is the one the renewal answer checks.
         */
        String method, path, host, cookie;
        /**
         * Filled from the query and then from the body, so a body value replaces a query value
         * with the same name.
         */
        Map<String, String> params = new HashMap<>();
    }

    /**
     * An answer that throws turns into a 500 with an empty body.
     */
    interface Answer {
        String answer(Seen seen) throws Exception;
    }

    private HttpServer server;
    /**
     * Concurrent maps, because server threads read them while the test thread changes them between
     * calls.
     */
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    /**
     * When a path has an entry here, its status is sent instead of the 200 or 404 that serve would
     * choose.
     */
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /**
     * Appended to by server threads and read by the test thread; copy-on-write lets the reads
     * iterate without locking.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build blog.server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool, so a handler that blocks on the latch in the renewal test does not stop
        // other requests from being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("blog.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Clears cookies left by other tests, so the renewal test starts without a session.
        SinaCookieManager.getInstance().clearAll();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
        System.clearProperty("blog.server");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Seen s = new Seen();
        s.method = exchange.getRequestMethod();
        s.path = exchange.getRequestURI().getPath();
        s.host = exchange.getRequestHeaders().getFirst("Host");
        s.cookie = exchange.getRequestHeaders().getFirst("Cookie");
        readParams(exchange.getRequestURI().getRawQuery(), s.params);
        readParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), s.params);
        seen.add(s);
        Answer answer = answers.get(s.path);
        byte[] body = new byte[0];
        // Trace: a statuses entry wins; otherwise a path with an answer gets 200 and one without
        // gets 404.
        int status = statuses.containsKey(s.path) ? statuses.get(s.path) : answer == null ? 404 : 200;
        try {
            if (answer != null) {
                body = answer.answer(s).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
        }
        // For sendResponseHeaders, -1 means no body and 0 would mean a chunked body of any length,
        // so empty bodies are sent with -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void readParams(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        // Splits on "&" and URL-decodes both halves as UTF-8. Pairs without "=" or with an empty
        // name, such as "b" or "=2", are skipped.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Returns a copy, so the caller's list does not change as more requests come in.
     */
    private List<Seen> seenAt(String path) {
        List<Seen> list = new CopyOnWriteArrayList<>();
        for (Seen s : seen) {
            if (s.path.equals(path)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Runs the main looper, where the callbacks arrive, until done holds. */
    /** The error report about the open-blog check with this code, once it has arrived. */
    private Seen reportOf(String code) throws InterruptedException {
        // Looks the report up again after the wait and returns it to the caller.
        waitFor(() -> findReport(code) != null);
        return findReport(code);
    }

    private Seen findReport(String code) {
        for (Seen s : seenAt(REPORT)) {
            if (code.equals(s.params.get("code")) && s.params.get("targetaddr").contains(OPEN_BLOG_CHECK)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Gives up with fail after ten seconds of real time. Each round runs the main looper so posted
     * callbacks can fire, then sleeps 10 ms so server threads can make progress.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static final String OPEN_BLOG_CHECK = "/api/user/open_blog_check.php";
    private static final String REPORT = "/l.gif";

    /** Records what OpenBlogCheckApi hands back. */
    static class CheckRequest extends OpenBlogCheckApi.OpenBlogCheckRequest {
        /**
         * volatile so that values set by the callbacks are seen by the test's polling reads.
         */
        volatile DataString data;
        volatile ResponseResult<DataString> failure;

        CheckRequest() {
            super("RequestPathTest");
        }

        @Override
        public void onRequestSucc(Object result) {
            data = (DataString) result;
        }

        @Override
        public void onRequestFail(ResponseResult<DataString> result) {
            // Keeps only the first failure, so a later failure callback cannot overwrite the one
            // the test checks.
            if (failure == null) {
                failure = result;
            }
        }

        /**
         * True once either callback has run; waitFor polls this.
         */
        boolean done() {
            return data != null || failure != null;
        }
    }

    private CheckRequest checkOpenBlog() {
        CheckRequest request = new CheckRequest();
        // "42" is the uid that arrives at the server as login_uid.
        new OpenBlogCheckApi().checkOpenBlog(request, "42");
        return request;
    }

    @Test
    public void requestCarriesCommonParamsAndReplyIsParsed() throws Exception {
        answers.put(OPEN_BLOG_CHECK, s -> "{\"code\":\"A00006\",\"msg\":\"\",\"duration\":3,\"data\":\"true\"}");
        CheckRequest request = checkOpenBlog();
        waitFor(request::done);

        assertNull(request.failure);
        assertTrue(request.data.isSucc());
        assertEquals("true", request.data.data);
        assertEquals(3, request.data.getDuration());
        // A plain request is tagged REQUEST_REFRESH.
        assertEquals(RequestAction.REQUEST_REFRESH, request.data.getAction());
        Seen s = seenAt(OPEN_BLOG_CHECK).get(0);
        assertEquals("GET", s.method);
        assertEquals("app.blog.sina.com.cn", s.host);
        assertEquals("42", s.params.get("login_uid"));
        assertEquals("2", s.params.get("appid"));
        // Only presence is checked for these, since their values depend on the device and the
        // signature.
        for (String name : new String[]{"chno", "deviceid", "appver", "sign"}) {
            assertTrue(name, s.params.containsKey(name));
        }
    }

    @Test
    public void failuresReachOnRequestFailAndBusinessCodesOnRequestSucc() throws Exception {
        // The report path gets an empty 200, so the error reports sent below are recorded and
        // answered instead of refused.
        answers.put(REPORT, s -> "");
        // A 502 status reaches onRequestFail with code 502, and a report with code BE01002 is
        // sent.
        statuses.put(OPEN_BLOG_CHECK, 502);
        CheckRequest request = checkOpenBlog();
        waitFor(request::done);
        assertNull(request.data);
        assertEquals(502, request.failure.getCode());
        reportOf("BE01002");

        statuses.remove(OPEN_BLOG_CHECK);
        // A body that is not JSON fails with code -21001 and is reported as BE01003.
        answers.put(OPEN_BLOG_CHECK, s -> "<html>busy</html>");
        request = checkOpenBlog();
        waitFor(request::done);
        assertEquals(-21001, request.failure.getCode());
        reportOf("BE01003");

        // A business error code still arrives through onRequestSucc, with isSucc false, and is
        // reported with its message.
        answers.put(OPEN_BLOG_CHECK, s -> "{\"code\":\"A00104\",\"msg\":\"no blog\"}");
        request = checkOpenBlog();
        waitFor(request::done);
        assertNull(request.failure);
        assertFalse(request.data.isSucc());
        assertEquals("A00104", request.data.getCode());
        assertEquals("no blog", request.data.getMsg());
        assertEquals("no blog", reportOf("A00104").params.get("message"));
    }

    @Test
    public void expiredSessionIsRenewedWhileRequestsWaitInTheQueue() throws Exception {
        final String sub2cookie = "/api/passport/v3_1/sub2cookie.php";
        final CountDownLatch release = new CountDownLatch(1);
        // Stores the sub that the renewal request sends. The check below succeeds only when both
        // cookies that the renewal sets are present, and answers S10002 otherwise.
        SinaCookieManager.getInstance().setPersistentSub("sub-42");
        answers.put(OPEN_BLOG_CHECK, s -> s.cookie != null && s.cookie.contains("SUB=s1") && s.cookie.contains("SUBP=p1")
                ? "{\"code\":\"A00006\",\"msg\":\"\",\"data\":\"true\"}"
                : "{\"code\":\"S10002\",\"msg\":\"expired\"}");
        // Blocks for up to ten seconds until release is counted down, which keeps the renewal in
        // progress while the test inspects the queue.
        answers.put(sub2cookie, s -> {
            release.await(10, TimeUnit.SECONDS);
            return "{\"err\":\"0\",\"msg\":\"\",\"sub\":\"sub-42\",\"data\":{\"uid\":\"42\",\"expire\":\"0\",\"cookie\":{\".sina.com.cn\":["
                    + "\"SUB=s1; path=/; domain=.sina.com.cn\",\"SUBP=p1; path=/; domain=.sina.com.cn\"]}}}";
        });

        CheckRequest first = checkOpenBlog();
        waitFor(first::done);
        // The first call has no session cookies, so it gets S10002 through onRequestSucc, and that
        // reply starts the renewal.
        assertEquals("S10002", first.data.getCode());
        // The renewal itself goes out while the session is being renewed.
        waitFor(() -> seenAt(sub2cookie).size() == 1);
        Seen renewal = seenAt(sub2cookie).get(0);
        assertEquals("POST", renewal.method);
        assertEquals("appblog.sina.com.cn", renewal.host);
        assertEquals("sub-42", renewal.params.get("sub"));
        assertTrue(SinaCookieManager.isLoggingIn());

        // While the renewal is pending, the new check is held back. After 300 ms and a looper run
        // it has not finished, and the server has still seen only the first check.
        CheckRequest second = checkOpenBlog();
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.done());
        assertEquals(1, seenAt(OPEN_BLOG_CHECK).size());

        // Letting the renewal reply through stores the cookies and sends the held request with
        // them. That makes two checks in total, so the first call is not sent again, and the
        // logging-in flag clears.
        release.countDown();
        waitFor(second::done);
        assertTrue(second.data.isSucc());
        assertEquals(2, seenAt(OPEN_BLOG_CHECK).size());
        assertFalse(SinaCookieManager.isLoggingIn());
    }
}
