/*
 * Builds two shared OkHttp clients when the class loads, picks one per call by the WAP flag, and
 * runs GET and POST requests on them either synchronously or through a RequestCallback. The async
 * path goes dispatch → enqueueWithOptions: dispatch checks connectivity, builds a GET query or a
 * form POST body from the callback's parameters, and may hand the request to RequestQueue while a
 * login is under way. Otherwise the OkHttp callback parses the body into the callback's
 * BaseJsonData class and delivers either the UI model or a ResponseResult built by notifyFailure.
 * executeSync blocks the caller and returns the raw body instead. Both clients share the
 * interceptor setup, the proxy hook from useServerSetting and the lenient Gson from createGson.
 */
package com.sina.sinablog.network;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.JsonStringConverter;
import com.sina.sinablog.models.jsondata.Parseable;
import com.sina.sinablog.network.cookie.CookieStoreDelegate;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.account.weibo.WeiboAccountManager;
import com.sina.sinablog.ui.media.video.uploadvideo.MiaoPaiTokenData;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttpApmInterceptor;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttpEventListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtils {

    /**
     * Content type for every body built from buildQuery output, in both the sync and async POST
     * paths; GET requests ignore it.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Same text as the literal that the failure handlers compare the exception message with to
     * detect a cancelled call.
     */
    private static final String CANCELED_MESSAGE = "Canceled";

    /**
     * 超时阀值
     */
    public static final long TIMEOUT_MS = 20 * 1000;

    /**
     * Client chosen whenever WAP is true; it is assigned only by the static block, so it stays
     * null until that block has run.
     */
    private static OkHttpClient REFERER_CLIENT = null;

    /**
     * Client chosen whenever WAP is false, and the only client that cancel searches.
     */
    private static OkHttpClient CLIENT = null;

    static {
        // All three timeouts are 20 seconds. This header interceptor is added before
        // useServerSetting adds its own, so headers are set first. The network interceptor and the
        // per-call event listener feed APM instrumentation.
        OkHttpClient.Builder refererBuilder = new OkHttpClient.Builder().connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {

                    // Cached per interceptor instance: filled on the first request, and replaced
                    // by the fallback if the header builder rejects it, so later requests reuse
                    // the fallback without retrying the primary value.
                    private String userAgent;

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        try {
                            // addHeader appends rather than replaces, so a request that already
                            // carries a referer is sent with both values.
                            requestBuilder.addHeader("referer", "http://web.example/app");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Fetched lazily with a null argument on the first request, not at
                            // class load.
                            if (userAgent == null) {
                                userAgent = BlogConfig.getUserAgent(null);
                            }
                            // OkHttp's header builder throws IllegalArgumentException for values
                            // it cannot encode, which sends control to the fallback branch below.
                            requestBuilder.addHeader("User-Agent", userAgent);
                        } catch (IllegalArgumentException e) {
                            // 请求头拒绝该 UA 时改用备用 UA
                            BlogApplication.sinaLogger.logError("OkHttpUtils intercept addHeader UA error msg1 = " + e.getMessage());
                            try {
                                // The fallback is stored in the field, so every later request on
                                // this client uses it directly.
                                userAgent = BlogConfig.getFallbackUserAgent();
                                requestBuilder.addHeader("User-Agent", userAgent);
                            } catch (Exception ex) {
                                BlogApplication.sinaLogger.logError("OkHttpUtils intercept addHeader getUserAgentWhenError error msg3 = " + e.getMessage());
                            }
                        } catch (Exception e) {
                            // Any other failure only logs; the request still goes out, without a
                            // User-Agent from this interceptor.
                            BlogApplication.sinaLogger.logError("OkHttpUtils intercept addHeader UA error msg2 = " + e.getMessage());
                        }
                        // Reached in every case, so a header problem never stops the call itself.
                        return chain.proceed(requestBuilder.build());
                    }
                }).addNetworkInterceptor(new OkHttpApmInterceptor()).eventListenerFactory(new EventListener.Factory() {
                    @Override
                    public EventListener create(Call call) {
                        return new OkHttpEventListener();
                    }
                });
        try {
            // Each client gets its own CookieManager over a CookieStoreDelegate, accepting all
            // cookies. If construction throws, the builder keeps OkHttp's default jar, which
            // stores no cookies.
            CookieManager cookieManager = new CookieManager(new CookieStoreDelegate(), CookiePolicy.ACCEPT_ALL);
            refererBuilder.cookieJar(new JavaNetCookieJar(cookieManager));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // useServerSetting must run before build so that its pool, proxy selector and interceptor
        // become part of the client.
        REFERER_CLIENT = useServerSetting(refererBuilder).build();

        //-----------------------CLIENT---------------------------------------------------------


        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {

                    private String userAgent;

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Same as the referer client's interceptor, except that no referer header
                        // is added.
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        try {
                            if (userAgent == null) {
                                userAgent = BlogConfig.getUserAgent(null);
                            }
                            requestBuilder.addHeader("User-Agent", userAgent);
                        } catch (IllegalArgumentException e) {
                            // 请求头拒绝该 UA 时改用备用 UA
                            BlogApplication.sinaLogger.logError("OkHttpUtils intercept addHeader UA error msg1 = " + e.getMessage());
                            try {
                                userAgent = BlogConfig.getFallbackUserAgent();
                                requestBuilder.addHeader("User-Agent", userAgent);
                            } catch (Exception ex) {
                                BlogApplication.sinaLogger.logError("OkHttpUtils intercept addHeader getUserAgentWhenError error msg3 = " + e.getMessage());
                            }
                        } catch (Exception e) {
                            BlogApplication.sinaLogger.logError("OkHttpUtils intercept addHeader UA error msg2 = " + e.getMessage());
                        }
                        return chain.proceed(requestBuilder.build());
                    }
                }).addNetworkInterceptor(new OkHttpApmInterceptor()).eventListenerFactory(new EventListener.Factory() {
                    @Override
                    public EventListener create(Call call) {
                        return new OkHttpEventListener();
                    }
                });
        try {
            // A separate CookieManager instance from the one given to the referer client.
            CookieManager cookieManager = new CookieManager(new CookieStoreDelegate(), CookiePolicy.ACCEPT_ALL);
            builder.cookieJar(new JavaNetCookieJar(cookieManager));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built last, so CLIENT stays null while this block runs.
        CLIENT = useServerSetting(builder).build();

    }

    /**
     * The setting blog.server (a system property, e.g. http://127.0.0.1:8123), read on each request:
     * when set, the client sends every request to that server as to an HTTP proxy: same URL, path
     * and query, the original host in the Host header, cookies kept and sent as for that host;
     * https goes out as http. Unset, the code's own hosts stand.
     */
    public static OkHttpClient.Builder useServerSetting(OkHttpClient.Builder builder) {
        // One pool per builder, captured by both the selector and the interceptor so the
        // interceptor can drop connections when the property changes.
        final ConnectionPool pool = new ConnectionPool();
        builder.connectionPool(pool).proxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The property is read on every connection attempt. When it is absent or not a
                // valid http(s) URL, HttpUrl.parse returns null and the platform's default
                // selector decides.
                HttpUrl server = HttpUrl.parse(System.getProperty("blog.server", ""));
                if (server == null) {
                    return ProxySelector.getDefault().select(uri);
                }
                // Only the host and port of the setting are used; its path is ignored.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host(), server.port())));
            }

            // Failures are not recorded, so the next attempt gets the same proxy again.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        }).addInterceptor(new Interceptor() {

            // Last property value seen by this interceptor; it starts equal to the default, so an
            // unset property causes no eviction on the first request.
            private String server = "";

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String current = System.getProperty("blog.server", "");
                // Connections to a server set before are not reused.
                if (!current.equals(server)) {
                    server = current;
                    // evictAll closes only idle pooled connections; connections in use finish
                    // their current exchange.
                    pool.evictAll();
                }
                if (request.isHttps() && HttpUrl.parse(current) != null) {
                    HttpUrl.Builder url = request.url().newBuilder().scheme("http");
                    // Only the default https port is remapped; any other explicit port is kept as
                    // given.
                    if (request.url().port() == 443) {
                        url.port(80);
                    }
                    request = request.newBuilder().url(url.build()).build();
                }
                return chain.proceed(request);
            }
        });
        return builder;
    }

    /**
     * Returns a new Gson on each call. Strings go through JsonStringConverter, Integer values use
     * the lenient adapter below, and every List type uses the array deserializer below.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(String.class, new JsonStringConverter());
        TypeAdapter<Integer> intTypeAdapter = new TypeAdapter<Integer>() {
            @Override
            public void write(JsonWriter out, Integer value) throws IOException {
                // Integers are written as JSON strings, so 5 becomes "5".
                out.value(String.valueOf(value));
            }

            @Override
            public Integer read(JsonReader in) throws IOException {
                // 0 is the result for JSON null and for text that is not an integer.
                Integer returnValue = 0;
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return returnValue;
                }
                try {
                    // nextString accepts both quoted strings and bare numbers, so "12" and 12 both
                    // give 12, while "1.5" or "abc" fail parseInt and leave 0.
                    returnValue = Integer.parseInt(in.nextString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return returnValue;
            }
        };
        builder.registerTypeAdapter(Integer.class, intTypeAdapter);
        // Registered for the whole List hierarchy, so ArrayList and other List subtypes declared
        // on models use it too.
        builder.registerTypeHierarchyAdapter(List.class, new JsonDeserializer<List<?>>() {

            @Override
            public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonArray()) {
                    JsonArray jsonElements = json.getAsJsonArray();
                    // Expects the declared type to carry its element type, such as List<Item>;
                    // that first type argument is used to deserialize every element.
                    ParameterizedType pType = (ParameterizedType) typeOfT;
                    Type type = pType.getActualTypeArguments()[0];
                    List list = new ArrayList();
                    for (int i = 0; i < jsonElements.size(); i++) {
                        list.add(context.deserialize(jsonElements.get(i), type));
                    }
                    return list;
                } else {
                    // A value that is not an array, such as an object or a string, gives the
                    // shared immutable empty list, so callers must not add to it.
                    return Collections.EMPTY_LIST;
                }
            }
        });
        return builder.create();
    }


    /**
     * 在工作线程中释放对应的网络请求.
     *
     * @param tag 网络请求的发起者标记
     */
    public static final void cancelOnMainThread(final Object tag) {
        // The cancel does not run on the caller's thread; it is posted to the work handler and
        // runs later there.
        BlogApplication.getInstance();
        BlogApplication.workHandler.post(new Runnable() {
            @Override
            public void run() {
                cancel(tag);
            }
        });
    }

    /**
     * 释放对应的网络请求
     *
     * @param tag 网络请求的发起者标记
     */
    public static void cancel(Object tag) {
        // Searches only the default client; calls made through the referer client are not
        // cancelled by this tag.
        cancelByTag(tag, false);
    }

    /**
     * Cancels queued and running calls whose request tag equals the given tag. The tag must be
     * non-null, because equals is called on it.
     */
    private static void cancelByTag(Object tag, boolean WAP) {
        OkHttpClient client;
        if (WAP) {
            client = REFERER_CLIENT;
        } else {
            client = CLIENT;
        }
        // Returns quietly if the chosen client has not been built yet.
        if (client == null) {
            return;
        }
        // queuedCalls and runningCalls return snapshot lists, so cancelling inside the loop does
        // not disturb the iteration.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                // A cancelled call reaches onFailure with an IOException whose message is
                // Canceled, which the handlers here map to -21002.
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }


    /**
     * @param request   RequestAction
     * @param callback  RequestCallback
     * @param okRequest Request
     * @param <T>       extends BaseJsonData
     */
    public static <T extends BaseJsonData> void enqueue(final RequestAction request, final RequestCallback<T> callback, Request okRequest) {
        // Uses the default client, without the referer header.
        enqueueWithOptions(request, callback, okRequest, false);
    }

    /**
     * @param RequestAction RequestAction
     * @param callback      RequestCallback
     * @param okRequest     Request
     * @param WAP           使用referer 的OkHttpClient
     * @param <T>           extends BaseJsonData
     */
    public static <T extends BaseJsonData> void enqueueWithOptions(final RequestAction RequestAction, final RequestCallback<T> callback, Request okRequest, boolean WAP) {
        // Captured up front, after dispatch has appended any query, so every error report names
        // the URL as it was sent.
        final String urlRequest = okRequest.url().toString();
        OkHttpClient client = CLIENT;
        if (WAP) {
            client = REFERER_CLIENT;
        }
        Call call = client.newCall(okRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code choice: -21000 when offline, -21001 otherwise, and a cancel overrides both
                // with -21002 even when offline.
                int code;
                if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                    code = -21000;
                } else {
                    code = -21001;
                }
                // manual call.cancel() message
                if ("Canceled".equals(e.getMessage())) {
                    code = -21002;
                }
                Logger.error("OkHttpUtils", callback.getUrl() + " -->> onFailure Code：" + " -->>   " + code + " Exception: " + e.getMessage());
                // notifyFailure may still replace this code with -21001 when the exception is a
                // SocketTimeoutException.
                notifyFailure(callback, e, RequestAction, code);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status outside 200–299 takes this branch.
                if (!response.isSuccessful()) {
                    long responseTime = 0;
                    int code = response.code();
                    // Send and receive times come from these headers and default to 0 when absent,
                    // which gives a time of 0. Example: sent 1000 and received 1350 gives 350.
                    String received = response.header("OkHttp-Received-Millis", "0");
                    String sent = response.header("OkHttp-Sent-Millis", "0");
                    if (TextUtils.isDigitsOnly(received) && TextUtils.isDigitsOnly(sent)) {
                        Long receivedTime = Long.valueOf(received);
                        Long sentTime = Long.valueOf(sent);
                        responseTime = receivedTime - sentTime;
                    }
                    // Reported with the HTTP status as the message and the header-derived time in
                    // both duration slots.
                    ApiErrorHelper.reportError(urlRequest, "BE01002", String.valueOf(code), responseTime, responseTime, callback.getPageName());
                    IOException connectionError = new IOException("Unexpected code " + response);
                    notifyFailure(callback, connectionError, RequestAction, code);
                    // OkHttp only logs an IOException thrown from onResponse after the callback
                    // has been signalled, so the callback does not also get onFailure for it.
                    throw connectionError;
                }
                // Raw Class from the callback; it decides which of the two parse routes is taken
                // below.
                Class classForJsonData = callback.getClassForJsonData();

                long cost = 0L;
                int code = response.code();
                String received = response.header("OkHttp-Received-Millis", "0");
                String sent = response.header("OkHttp-Sent-Millis", "0");
                if (TextUtils.isDigitsOnly(received) && TextUtils.isDigitsOnly(sent)) {
                    Long receivedTime = Long.valueOf(received);
                    Long sentTime = Long.valueOf(sent);
                    cost = receivedTime - sentTime;
                }
                // Callers that ignore results get neither a success nor a failure callback; the
                // body is closed unread.
                if (callback.isIgnoreResult()) {
                    response.body().close();
                    return;
                }
                String jsonString = null;
                try {
                    BaseJsonData baseJsonData = null;
                    // string() reads the whole body into memory before any parsing.
                    jsonString = response.body().string();
                    // An empty body skips parsing, leaves baseJsonData null and ends in the
                    // empty-body failure message below.
                    if (!TextUtils.isEmpty(jsonString)) {
                        Throwable throwable = null;
                        try {
                            // Parseable types need an accessible no-argument constructor and parse
                            // themselves from an org.json object; all other types go through a
                            // fresh Gson from createGson.
                            if (Parseable.class.isAssignableFrom(classForJsonData)) {
                                baseJsonData = (BaseJsonData) classForJsonData.newInstance();
                                ((Parseable) baseJsonData).parse(new JSONObject(jsonString));
                            } else {
                                baseJsonData = (BaseJsonData) createGson().fromJson(jsonString, classForJsonData);
                            }
                        } catch (Exception | AssertionError e) {
                            // AssertionError is caught too, so an assertion raised while parsing
                            // also ends as a reported failure.
                            throwable = e;
                        }
                        if (throwable != null) {
                            // A parse failure is reported with the HTTP status and always
                            // delivered as -21001, whatever the status was.
                            ApiErrorHelper.reportError(urlRequest, "BE01003", String.valueOf(code), cost, cost, callback.getPageName());
                            notifyFailure(callback, throwable, RequestAction, -21001);
                            return;
                        }
                    }

                    boolean succ = false;
                    if (baseJsonData != null) {
                        baseJsonData.setOriginData(jsonString);
                        baseJsonData.setAction(RequestAction);
                        // A null UI model counts as failure, skips the success callback and falls
                        // through to the failure branch, with the server's msg as the message.
                        T model = (T) baseJsonData.obtainUIModel();
                        if (model != null) {
                            succ = true;
                            final T finalModel = model;
                            String code1 = baseJsonData.getCode();
                            String msg = baseJsonData.getMsg();
                            long duration = baseJsonData.getDuration();
                            // Delivered through the main handler when the callback asks for the
                            // main thread; otherwise it runs inline on OkHttp's callback thread.
                            if (callback.isMainThread()) {
                                BlogApplication.getInstance();
                                BlogApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRequestSucc(finalModel);
                                    }
                                });
                            } else {
                                callback.onRequestSucc(finalModel);
                            }
                            BlogApplication.sinaLogger.trackApiDuration(callback.getUrl().replace("http://", "").replace("https://", ""), System.currentTimeMillis() - callback.getRequestTime(), code1, duration);

                            // Success has already been delivered even when the server marks the
                            // result unsuccessful; that case is only reported, and only when it
                            // has a code.
                            if (!baseJsonData.isSucc() && !TextUtils.isEmpty(code1)) {
                                ApiErrorHelper.reportError(urlRequest, code1, msg, cost, duration, callback.getPageName());
                            }
                            // S10002 and S10003 lead to a session renewal when the cookie manager
                            // says this URL's cookies need it; the slow-request check is skipped
                            // for these codes.
                            if ("S10002".equals(baseJsonData.getCode()) || "S10003".equals(baseJsonData.getCode())) {
                                if (SinaCookieManager.getInstance().shouldRenewCookies(Uri.parse(okRequest.url().toString()))) {
                                    SinaCookieManager.getInstance().renewSession();
                                }
                            } else if (ApiErrorHelper.isSlowRequest(cost)) {
                                // Reached for all other codes: requests whose header-derived cost
                                // ApiErrorHelper judges slow are reported with that cost and the
                                // server's duration.
                                ApiErrorHelper.reportError(urlRequest, "BE01001", msg, cost, duration, callback.getPageName());
                            }
                        }
                    }
                    response.body().close();

                    // Failure message order: empty body, then nothing parsed, then the server's
                    // msg. Example: a body of just the JSON literal null makes Gson return null,
                    // giving the parse-failure text plus the class name.
                    if (!succ) {
                        String failMsg;
                        if (TextUtils.isEmpty(jsonString)) {
                            failMsg = "response body is empty";
                        } else if (baseJsonData == null) {
                            failMsg = "json obj is null，解析可能出错";
                        } else {
                            failMsg = "原因未知";
                            if (baseJsonData != null) {
                                failMsg = baseJsonData.getMsg();
                            }
                        }
                        // The class name is appended only when nothing was parsed, which helps
                        // identify the model that failed.
                        if (baseJsonData == null) {
                            failMsg += ", [" + classForJsonData + "]";
                        }
                        Exception e = new Exception(failMsg);
                        // Delivered with the HTTP status code, usually 200 on this path.
                        notifyFailure(callback, e, RequestAction, code);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Covers body read errors and exceptions thrown by an inline onRequestSucc;
                    // both are delivered with the HTTP status code.
                    notifyFailure(callback, e, RequestAction, code);
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Blocking GET on the default client with encoded parameters. It returns null when offline,
     * throws IOException on a non-2xx status and otherwise returns the raw body.
     */
    public static final <T extends BaseJsonData> String getString(final String url, Class<T> clazz, Map<String, String> params, final Object requestTag) throws IOException {
        return getStringWithOptions(url, clazz, params, requestTag, true, false);
    }

    /**
     * encode controls URL-encoding of parameters; WAP selects the referer client.
     */
    public static final <T extends BaseJsonData> String getStringWithOptions(final String url, Class<T> clazz, Map<String, String> params, final Object requestTag, boolean encode, boolean WAP)
            throws IOException {
        return executeSync(false, url, clazz, params, FORM_MEDIA_TYPE, requestTag, encode, WAP);
    }

    /**
     * Async GET with encoded parameters on the default client; results come back through the
     * callback.
     */
    public static final <T extends BaseJsonData> void getAsync(RequestAction RequestAction, RequestCallback<T> callback) {
        getAsyncWithOptions(RequestAction, callback, true, false);
    }

    public static final <T extends BaseJsonData> void getAsyncWithOptions(RequestAction RequestAction, RequestCallback<T> callback, boolean encode, boolean WAP) {
        // false selects GET, so the parameters go into the URL query and the media type is unused.
        dispatch(RequestAction, false, FORM_MEDIA_TYPE, callback, encode, WAP);
    }

    /**
     * 使用Get方式获取网络数据
     *
     * @param url      要访问的url
     * @param callback 回调
     */
    public static final void getWithCallback(String url, Callback callback) {
        // Raw OkHttp callback: no parsing, no connectivity check, and no tag is set, so a caller's
        // tag cannot cancel it.
        getWithCallbackOptions(url, callback, false);
    }

    public static final void getWithCallbackOptions(String url, Callback callback, boolean WAP) {
        // The URL is used as given; no parameters are added.
        Request request = new Request.Builder().url(url).build();
        if (WAP) {
            REFERER_CLIENT.newCall(request).enqueue(callback);
        } else {
            CLIENT.newCall(request).enqueue(callback);
        }
    }

    /**
     * Exposes the shared default client, so callers reuse its pool, cookies and interceptors.
     */
    public static final OkHttpClient getClient() {
        return getClientWithOptions(false);
    }

    /**
     * Returns the referer client when WAP is true.
     */
    public static final OkHttpClient getClientWithOptions(boolean WAP) {
        if (WAP) {
            return REFERER_CLIENT;
        }
        return CLIENT;
    }

    /**
     * ResponseResult layout: tag holds the exception message and message holds the callback URL. A
     * SocketTimeoutException always becomes -21001 with detail S90001, overriding the caller's
     * code, so a timeout seen while offline is reported as -21001, not -21000.
     */
    private static <T extends BaseJsonData> void notifyFailure(RequestCallback<T> callback, Throwable e, RequestAction requestAction, int code) {
        final ResponseResult result = new ResponseResult();
        result.setTag(e.getMessage());
        result.setAction(requestAction);
        result.setMessage(callback.getUrl());
        if (e instanceof SocketTimeoutException) {
            result.setDetail("S90001");
            result.setCode(-21001);
        } else {
            result.setCode(code);
        }

        // Same thread choice as success delivery: through the main handler only when the callback
        // asks for it.
        if (callback.isMainThread()) {
            BlogApplication.getInstance();
            BlogApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestFail(result);
                }
            });
        } else {
            callback.onRequestFail(result);
        }

        /**log。*/

        BlogApplication.sinaLogger.trackApiDuration(callback.getUrl().replace("http://", "").replace("https://", ""), System.currentTimeMillis() - callback.getRequestTime(), result.getCode() + "", 0);
    }

    /**
     * Joins pairs with & in the map's key iteration order and returns null for a null or empty
     * map, which callers treat as having no query. With encode, keys and values are URL-encoded as
     * UTF-8, so {q: "a b"} gives q=a+b; without it they are copied as given. Null or empty values
     * give key=.
     */
    private static String buildQuery(Map<String, String> paramsMap, boolean encode) {
        String query = null;
        // Only a non-empty map builds a string; otherwise query stays null.
        if (paramsMap != null && paramsMap.size() > 0) {
            StringBuilder builder = new StringBuilder();
            Set<String> keySet = paramsMap.keySet();
            for (String key : keySet) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                try {
                    String v = paramsMap.get(key);
                    if (encode) {
                        builder.append(URLEncoder.encode(key, "UTF-8"));
                        builder.append('=');
                        builder.append(TextUtils.isEmpty(v) ? "" : URLEncoder.encode(v, "UTF-8"));
                    } else {
                        builder.append(key);
                        builder.append('=');
                        builder.append(TextUtils.isEmpty(v) ? "" : v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            query = builder.toString();
        }
        return query;
    }

    /**
     * Blocking form POST on the default client with encoded parameters; it returns and throws like
     * getString.
     */
    public static final <T extends BaseJsonData> String postString(String url, Class<T> clazz, Map<String, String> paramsMap, Object requestTag) throws IOException {
        return postStringWithOptions(url, clazz, paramsMap, requestTag, true, false);
    }

    public static final <T extends BaseJsonData> String postStringWithOptions(String url, Class<T> clazz, Map<String, String> paramsMap, Object requestTag, boolean encode, boolean WAP)
            throws IOException {
        // true selects POST, so the query string becomes the form-encoded request body.
        return executeSync(true, url, clazz, paramsMap, FORM_MEDIA_TYPE, requestTag, encode, WAP);
    }

    /**
     * Async form POST with encoded parameters on the default client.
     */
    public static final <T extends BaseJsonData> void postAsync(RequestAction RequestAction, RequestCallback<T> callback) {
        postAsyncWithOptions(RequestAction, callback, true, false);
    }

    public static final <T extends BaseJsonData> void postAsyncWithOptions(RequestAction RequestAction, RequestCallback<T> callback, boolean encode, boolean WAP) {
        dispatch(RequestAction, true, FORM_MEDIA_TYPE, callback, encode, WAP);
    }

    /**
     * 使用Post方式请求接口，返回值自己进行解析。
     *
     * @param url         接口地址
     * @param content     请求体内容
     * @param contentType 要传递的参数的类型
     * @param callback    返回内容回调
     */
    public static final void postRawWithCallback(String url, String content, final MediaType contentType, Callback callback) {
        // Uses the default client; the content is sent as given, with no parsing and no tag.
        postRawWithOptions(url, content, contentType, callback, false);
    }

    public static final void postRawWithOptions(String url, String content, final MediaType contentType, Callback callback, boolean WAP) {
        // The caller's content type is used instead of the form type.
        RequestBody requestBody = RequestBody.create(contentType, content);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        if (WAP) {
            REFERER_CLIENT.newCall(request).enqueue(callback);
        } else {
            CLIENT.newCall(request).enqueue(callback);
        }
    }


    /**
     * 用Post方式的表单形式发送请求
     *
     * @param url      网址
     * @param parmas   参数
     * @param callback RequestCallback
     * @param <T>      extends BaseJsonData
     * @throws IOException
     */
    public static <T extends BaseJsonData> void postForm(String url, Map<String, String> parmas, final RequestCallback<T> callback) throws IOException {
        // Null values are sent as empty strings, and each value is passed through URLEncoder
        // before FormBody.Builder adds it.
        FormBody.Builder build = new FormBody.Builder();
        // parmas must be non-null; there is no guard before keySet.
        for (String key : parmas.keySet()) {
            String v = parmas.get(key);
            if (v == null) {
                v = "";
            }
            try {
                v = URLEncoder.encode(v, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            build.add(key, v);
        }
        FormBody formBody = build.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // Always uses the referer client; there is no WAP choice here.
        REFERER_CLIENT.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Same code mapping as enqueueWithOptions: -21000 offline, -21001 online, -21002
                // on cancel.
                int code;
                if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                    code = -21000;
                } else {
                    code = -21001;
                }
                // manual call.cancel() message
                if ("Canceled".equals(e.getMessage())) {
                    code = -21002;
                }
                Logger.error("OkHttpUtils", callback.getUrl() + " -->> onFailure Code：" + " -->>   " + code + " Exception: " + e.getMessage());
                // The action is always REQUEST_REFRESH on this path.
                notifyFailure(callback, e, RequestAction.REQUEST_REFRESH, code);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = "";
                    try {
                        responseBody = response.body().string();
                        // An empty successful body produces no callback at all, neither success
                        // nor failure.
                        if (!TextUtils.isEmpty(responseBody)) {
                            Gson gson = createGson();
                            // The body is always parsed as MiaoPaiTokenData, whatever the
                            // callback expects.
                            final Object data = gson.fromJson(responseBody, MiaoPaiTokenData.class);
                            if (callback.isMainThread()) {
                                BlogApplication.getInstance();
                                BlogApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onRequestSucc(data);
                                    }
                                });
                            } else {
                                callback.onRequestSucc(data);
                            }

                        }
                    } catch (Exception e) {
                        // Parse or callback errors map to -21000 when offline and -21001 when
                        // online; unlike enqueueWithOptions, the HTTP status is not used.
                        e.printStackTrace();
                        Logger.error("OkHttpUtils", "miaopai register response body:" + responseBody);
                        boolean available = NetworkUtils.isNetworkAvailable(BlogApplication.getInstance());
                        int code = -21000;
                        if (available) {
                            code = -21001;
                        }
                        Logger.error("OkHttpUtils", callback.getUrl() + " -->> onResponse Code：" + " -->>   " + code + " Exception: " + e.getMessage());
                        notifyFailure(callback, e, RequestAction.REQUEST_REFRESH, code);
                    } finally {
                        response.body().close();
                    }
                } else {
                    int code;
                    // Non-2xx status: the HTTP code is used when online, -21000 when offline.
                    if (NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
                        code = response.code();
                    } else {
                        code = -21000;
                    }
                    Logger.error("OkHttpUtils", callback.getUrl() + " -->> onResponse Code：" + " -->>   " + code);
                    notifyFailure(callback, new IOException("Response is not ok"), RequestAction.REQUEST_REFRESH, code);
                    // As in enqueueWithOptions, OkHttp only logs this throw, because the callback
                    // has already been signalled.
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. When offline it posts a toast and returns null. A non-2xx status
     * throws after reporting, and a parse failure is only reported while the raw body is still
     * returned, so callers parse it themselves.
     */
    private static final <T extends BaseJsonData> String executeSync(boolean doPost, String urlRequest, Class<T> clazz, Map<String, String> paramsMap, MediaType mediaType, Object requestTag,
                                                                    boolean encode, boolean WAP) throws IOException {
        if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
            BlogApplication.getInstance();
            BlogApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                }
            });
            return null;
        }
        // null when there are no parameters, which leaves the URL untouched and the POST body
        // empty.
        String query = buildQuery(paramsMap, encode);
        Request request;
        if (doPost) {
            // The POST body is the query string, or empty when there are no parameters.
            RequestBody requestBody = RequestBody.create(mediaType, query == null ? "" : query);
            request = new Request.Builder().url(urlRequest).post(requestBody).tag(requestTag).build();
        } else {
            if (query != null) {
                // Uses & when the URL already has a query and ? otherwise, so /a?x=1 plus y=2
                // gives /a?x=1&y=2.
                int indexOf = urlRequest.indexOf("?");
                if (indexOf > -1) {
                    urlRequest += "&" + query;
                } else {
                    urlRequest += "?" + query;
                }
            }
            request = new Request.Builder().url(urlRequest).tag(requestTag).build();
        }

        Response response;
        if (WAP) {
            // execute blocks until the response arrives; Android rejects network access from the
            // main thread, so this must run on a worker.
            response = REFERER_CLIENT.newCall(request).execute();
        } else {
            response = CLIENT.newCall(request).execute();
        }
        long cost = 0L;
        int code = response.code();
        String received = response.header("OkHttp-Received-Millis", "0");
        String sent = response.header("OkHttp-Sent-Millis", "0");
        if (TextUtils.isDigitsOnly(received) && TextUtils.isDigitsOnly(sent)) {
            Long receivedTime = Long.valueOf(received);
            Long sentTime = Long.valueOf(sent);
            cost = receivedTime - sentTime;
        }
        // The URL as OkHttp normalised it, used in every report below.
        String url = request.url().toString();

        if (!response.isSuccessful()) {
            // The page name in reports is the tag's toString, or empty when there is no tag.
            ApiErrorHelper.reportError(url, "BE01002", String.valueOf(code), cost, cost, requestTag == null ? "" : requestTag.toString());
            throw new IOException("Unexpected code " + response);
        }
        BaseJsonData baseJsonData = null;
        try {
            String body = response.body().string();
            if (!TextUtils.isEmpty(body)) {
                try {
                    if (Parseable.class.isAssignableFrom(clazz)) {
                        baseJsonData = (BaseJsonData) clazz.newInstance();
                        ((Parseable) baseJsonData).parse(new JSONObject(body));
                    } else {
                        baseJsonData = createGson().fromJson(body, clazz);
                    }
                } catch (Exception e) {
                    // Parse errors are logged and reported; baseJsonData stays null and the body
                    // is still returned.
                    e.printStackTrace();
                    ApiErrorHelper.reportError(url, "BE01003", String.valueOf(code), cost, cost, requestTag == null ? "" : requestTag.toString());
                }
            }
            if (baseJsonData != null) {
                String code1 = baseJsonData.getCode();
                String msg = baseJsonData.getMsg();
                long duration = baseJsonData.getDuration();
                // Unlike the async path, session renewal on S10002 or S10003 happens only when the
                // server marks the result unsuccessful and supplies a code.
                if (!baseJsonData.isSucc() && !TextUtils.isEmpty(code1)) {
                    ApiErrorHelper.reportError(url, code1, msg, cost, duration, requestTag == null ? "" : requestTag.toString());
                    if ("S10002".equals(baseJsonData.getCode()) || "S10003".equals(baseJsonData.getCode())) {
                        if (SinaCookieManager.getInstance().shouldRenewCookies(Uri.parse(request.url().toString()))) {
                            SinaCookieManager.getInstance().renewSession();
                        }
                    }
                }
            }
            // Returned whether or not parsing succeeded.
            return body;
        } catch (IOException e) {
            // Read failures are printed and rethrown, so the caller still sees the IOException.
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on both return and rethrow from the try block.
            response.body().close();
        }
    }

    /**
     * A null callback makes the whole call do nothing, with no error and no request.
     */
    private static final <T extends BaseJsonData> void dispatch(RequestAction RequestAction, boolean doPost, MediaType mediaType, RequestCallback<T> callback, boolean encode, boolean WAP) {
        if (null == callback) {
            return;
        }

        // When offline, failure -21000 is delivered and a toast posted; no request is built or
        // queued.
        if (!NetworkUtils.isNetworkAvailable(BlogApplication.getInstance())) {
            notifyFailure(callback, new Exception("no network"), RequestAction, -21000);
            BlogApplication.getInstance();
            BlogApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_disconnect);
                }
            });
            return;
        }
        // Parameters, URL, tag and headers all come from the callback.
        Map<String, String> paramsMap = callback.getParams();
        String query = buildQuery(paramsMap, encode);
        Request request;
        String urlRequest = callback.getUrl();
        if (doPost) {
            RequestBody requestBody = RequestBody.create(mediaType, query == null ? "" : query);
            request = new Request.Builder().url(urlRequest).post(requestBody).tag(callback.getTag()).build();
        } else {
            if (query != null) {
                // Same & or ? rule as executeSync, here checked with contains.
                if (urlRequest.contains("?")) {
                    urlRequest += "&" + query;
                } else {
                    urlRequest += "?" + query;
                }
            }
            request = new Request.Builder().url(urlRequest).tag(callback.getTag()).build();
        }
        // Replaces any headers on the request with the callback's map; the client's interceptors
        // still add theirs while the call runs.
        if (callback.getHeaders() != null) {
            request = request.newBuilder().headers(Headers.of(callback.getHeaders())).build();
        }

        // Calls to sub2cookie.php and to the login host are always sent directly. Every other
        // call is held in RequestQueue while a login is in progress or the Weibo cookie is valid,
        // instead of being enqueued here.
        if (!callback.getUrl().equalsIgnoreCase(new Sub2CookieApi().getApiUrl()) && !Uri.parse(callback.getUrl()).getHost().equals("login.sina.com.cn")) {
            SinaCookieManager.getInstance();
            // A request is held when a login is in progress or the account manager reports a valid
            // cookie.
            if (SinaCookieManager.isLoggingIn() || WeiboAccountManager.getInstance().isCookieValid()) {
                // QueuedRequest gets the action, callback and finished request, but not the WAP
                // flag.
                QueuedRequest<T> queuedRequest = new QueuedRequest<T>(RequestAction, callback, request);
                RequestQueue.getInstance().add(queuedRequest);
                return;
            }
        }
        // Reached for the two exempt URLs, or when no login is in progress and no valid cookie is
        // reported.
        enqueueWithOptions(RequestAction, callback, request, WAP);
    }

}
