/*
 * Collects timing and size data for one OkHttp call into a TransactionState as OkHttp's
 * EventListener callbacks fire, stamping start and end times for the DNS, TCP, TLS, request and
 * response phases. The public apm*, byteRead, setStartTime and onInterceptorResponseReturn methods
 * are not EventListener callbacks and are driven by other agent code. Every ending path goes
 * through onEnd, which acts only once: with no response it builds an HttpTransactionMeasurement
 * and passes it to HarvestSima.send, and with a response it hands the state to
 * OkHttp3TransactionStateUtil. When the static debug flag is set, listeners also share a static
 * map and two counters, all guarded by mapLock, that dumpMap prints.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import android.text.TextUtils;
import android.util.Log;

import com.calridex.agent.android.Agent;
import com.calridex.agent.android.api.common.TransactionData;
import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.instrumentation.TransactionState;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;
import com.calridex.agent.android.util.ExceptionHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpEventListener extends EventListener {
    public static int MIN_SKIP_VALUE = 1024 * 1024;

    /**
     * Keyed by String.valueOf(hashCode()) of a listener, with that listener's TransactionState as
     * the value; filled only in debug mode. It is volatile for the double-checked creation in the
     * constructor, and every read and write goes through mapLock because HashMap is not
     * thread-safe.
     */
    public static volatile Map<String, TransactionState> map;

    /**
     * Incremented in callStart and in onEnd, and only in debug mode, so the gap between the two
     * counts shows how many calls have started without ending.
     */
    public static AtomicInteger callStartCount = new AtomicInteger(0);

    public static AtomicInteger callEndCount = new AtomicInteger(0);

    /**
     * Gates all logging, counters and map use. The map is created only by a constructor that runs
     * with debug set, so debug must be on before any listener is built or callStart will find no
     * map to put into.
     */
    public static boolean debug;

    public static String flag = "flag_8";

    /**
     * Held both when the map is created and on every put, remove and iteration.
     */
    public static Object mapLock = new Object();

    /**
     * Set by the first onEnd call so later end paths return early; volatile so an end callback on
     * another thread sees it.
     */
    private volatile boolean ended = false;
    /**
     * One state per listener, so each listener instance must serve a single call; every callback
     * below writes into this object.
     */
    private TransactionState transactionState = new TransactionState();

    public OkHttpEventListener() {
        if (debug) {
            // the debug map is created lazily on first use
            if (map == null) {
                synchronized (mapLock) {
                    if (map == null) {
                        map = new HashMap<>(1000);
                    }
                }
            }
            Log.e("OkHttpApmInterceptor", "listener_hash construct =  " + hashCode());
        }
    }

    /**
     * Returns at once if the map was never created or debug is off. It iterates while holding
     * mapLock so a concurrent put or remove cannot break the iteration; the entries printed are
     * calls whose state has not yet been removed.
     */
    public static void dumpMap() {
        if (map == null || !debug) {
            return;
        }

        synchronized (mapLock) {

            Log.e("data_map", "data_size = " + map.size());
            Log.e("data_map", "call_start = " + callStartCount.intValue() + " , call_end = " + callEndCount.intValue());

            for (Iterator<String> iterator = map.keySet().iterator();
                 iterator.hasNext(); ) {
                TransactionState value = map.get(iterator.next());

                Log.e("request_response", "dumpMap i = " + value.id + " , " + value.getUrl());

                String f = "data_map";
                Log.e(f, "hash = " + value.id);
                Log.e(f, "url = " + value.getUrl());
                Log.e(f, "stacktrace = " + value.methodstack.toString());
                Log.e(f, " -------------------------- ");
            }
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.e("OkHttpEventListener", hashCode() + "  : " + msg);
        }
    }

    /**
     * Every end path (callFailed, apmResponseEnd, apmResponseFailed) funnels here.
     * The ended flag lets only the first of them report; later calls return at once.
     */
    private void onEnd(Request request, Response response, Exception exception) {
        if (debug) {
            Log.e("OkHttpApmInterceptor", "onEnd --> ended = " + ended);
        }
        if (ended) {
            return;
        }

        ended = true;
        // One timestamp is taken so that, when both are unset, the request end time and the end
        // time are exactly equal.
        long now = System.currentTimeMillis();

        if (debug) {
            int i = callEndCount.getAndIncrement();
            Log.e("call_state_end", " endIndex = " + i + " , " + transactionState.getUrl());
            try {
                Okhttp3SimaUtil.logOkhttp(transactionState.getUrl(), "onEnd", "x", i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            transactionState.methodstack.append("onEnd -> " + transactionState.id);
            Log.e("OkHttpApmInterceptor", "onEnd --> allready append id = " + transactionState.id);
        }

        // Keeps any value set earlier by requestBodyEnd; a call with no request body, such as a
        // plain GET, gets its request end time here.
        if (transactionState.getRequestEndTime() == 0) {
            transactionState.setRequestEndTime(now);
        }

        if (transactionState.getEndTime() == 0) {
            transactionState.setEndTime(now);
        }


        // A null response means the failure path: callFailed always passes null, and
        // apmResponseFailed or apmResponseEnd may also pass null.
        if (response == null) {
            // When end() returns null nothing is reported, and in debug mode the map entry is left
            // in place.
            TransactionData transaction = transactionState.end();
            if (transaction == null) {
                return;
            }

            if (debug) {
                try {
                    int i = callEndCount.get();
                    Okhttp3SimaUtil.logOkhttp(transactionState.getUrl(), "end", "1", i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                synchronized (mapLock) {
                    // The local variable shadows the field, so the log shows the removed entry, or
                    // null if this key was absent.
                    final TransactionState transactionState = map.remove(String.valueOf(hashCode()));
                    Log.e("map_op", "remove " + String.valueOf(hashCode()) + " , value = " + transactionState);
                }
            }
            // A canceled Glide-tagged request is dropped without a measurement; this happens after
            // the map removal, so the debug map is still cleaned up.
            if (isIOExceptionCanceled(exception) && isGlideLoad(request)) {
                if (debug) Log.i("<apm-agent>", "glide load canceled " + transaction.getUrl());
                return;
            }

            // Combines fields read from the ended TransactionData (URL, method, codes, time,
            // bytes, app data) with timing and body fields read directly from the live state.
            HttpTransactionMeasurement measurement = new HttpTransactionMeasurement(transaction.getUrl(),
                    transaction.getHttpMethod(),
                    transaction.getStatusCode(),
                    transaction.getErrorCode(),
                    transactionState.getStartTime(),
                    transaction.getTime(),
                    transactionState.getFirstPackageTime(),
                    transactionState.getRequestEndTime(),
                    transactionState.getEndTime(),
                    transactionState.getUploadStartTime(),
                    transactionState.getUploadEndTime(),
                    transaction.getBytesSent(),
                    transaction.getBytesReceived(),
                    transaction.getAppData(),
                    transactionState.getResponseHeader(),
                    transactionState.getResponseBody());
            if (debug) {
                Log.i("<apm-agent>", "onEnd measurement " + measurement);
                Log.i("<apm-agent>", "onEnd e ", exception);
            }
            // The exception is null when apmResponseEnd reached this path with no response.
            HarvestSima.send(measurement, exception);
        } else {
            // Passes the same hashCode key used for the debug map, so the utility can refer to
            // this listener's entry.
            OkHttp3TransactionStateUtil.addTransactionAndErrorData4EventListener(transactionState,response,String.valueOf(hashCode()));
        }
    }

    /**
     * Zero means unset, so the first caller among this method, dnsStart, connectStart and
     * requestHeadersStart fixes the OkHttp start time and later calls leave it alone.
     */
    public void setStartTime() {
        if (transactionState != null && transactionState.getStartTimeOkhttp() == 0) {
            transactionState.setStartTimeOkhttp(System.currentTimeMillis());//call start和连接产生需要的时间
        }
    }

    /**
     * Requires an exact, case-sensitive match of the "image_load_type" header to "glide"; a null
     * request yields false.
     */
    private boolean isGlideLoad(final Request request) {
        return request != null && "glide".equals(request.header("image_load_type"));
    }

    /**
     * Matches only the exact class IOException, not subclasses such as SocketTimeoutException. The
     * message is lower-cased before the prefix test, so "Canceled" and "canceled by user" both
     * match, while a null or empty message yields false.
     */
    private boolean isIOExceptionCanceled(final Exception e) {

        if (e != null && IOException.class.equals(e.getClass())) {
            String errmsg = e.getMessage();
            if (TextUtils.isEmpty(errmsg)) {
                return false;
            }
            if (errmsg.toLowerCase().startsWith("canceled")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the URL and method from the request and the carrier and WAN type from Agent. An
     * exception is printed and swallowed, leaving any fields already set in place and the rest
     * unchanged.
     */
    private void setCommon(Call call) {
        try {
            transactionState.setUrl(call.request().url().toString());
            transactionState.setHttpMethod(call.request().method());
            transactionState.setCarrier(Agent.getActiveNetworkCarrier());
            transactionState.setWanType(Agent.getActiveNetworkWanType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The byte count is stored before onEnd so the measurement or the utility sees it. If another
     * end path already ran, onEnd returns at once and only the byte count is updated.
     */
    public void apmResponseEnd(Request request, Response response, long byteCount) {
        if (debug) {
            Log.e("OkHttpApmInterceptor", "listener_hash apmResponseEnd =  " + hashCode());
            transactionState.methodstack.append("apmResponseEnd -> ");
            log(System.currentTimeMillis() + " : apmResponseEnd byteCount = " + byteCount);
        }
        transactionState.setBytesReceived(byteCount);
        onEnd(request, response, null);
    }

    /**
     * The exception is turned into an error code first so the measurement built in onEnd carries
     * it.
     */
    public void apmResponseFailed(Request request, Response response, Exception e) {
        if (debug) {
            transactionState.methodstack.append("apmResponseFailed -> ");
            log(System.currentTimeMillis() + " : apmResponseFailed");
        }
        int i = ExceptionHelper.exceptionToErrorCode(e);
        transactionState.setErrorCode(i);
        onEnd(request, response, e);
    }

    public void byteRead(long byteCount) {
        if (debug) {
            transactionState.methodstack.append("byteRead -> ");
            log(System.currentTimeMillis() + " : byteRead : " + byteCount);
        }
        // a zero count marks the arrival of the first package
        if (byteCount == 0) {
            transactionState.setFirstPackageTime(System.currentTimeMillis());
        } else {
            transactionState.setBytesReceived(byteCount);
        }
    }

    /**
     * Only logs; successful calls are reported through apmResponseEnd, not here.
     */
    @Override
    public void callEnd(Call call) {
        if (debug) {
            log(System.currentTimeMillis() + " : callEnd");
        }
    }

    /**
     * Passes a null response so onEnd always takes the measurement path; the request is taken from
     * the call for the Glide check.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        if (debug) {
            transactionState.methodstack.append("callFailed -> ");
            log(System.currentTimeMillis() + " : callFailed");
        }
        int i = ExceptionHelper.exceptionToErrorCode(ioe);
        transactionState.setErrorCode(i);
        onEnd(call.request(), null, ioe);
    }

    /**
     * The URL check keeps values already filled in by an earlier callback.
     */
    @Override
    public void callStart(Call call) {
        if (TextUtils.isEmpty(transactionState.getUrl())) {
            setCommon(call);
        }

        int i = 0;
        if (debug) {
            i = callStartCount.getAndIncrement();
            // Guards against a null URL for the log line; the later logOkhttp call dereferences it
            // inside a try block.
            Log.e("call_state_start", " startIndex = " + i + " , " + (call.request().url() == null ? null : call.request().url().toString()));

            synchronized (mapLock) {
                // Registers this state under its hashCode key; onEnd removes the same key.
                map.put(String.valueOf(hashCode()), transactionState);
            }

            transactionState.methodstack.append("callStart -> ");

            try {
                Okhttp3SimaUtil.logOkhttp(call.request().url().toString(), "start", i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            log(System.currentTimeMillis() + " : callStart");
        }
    }

    /**
     * Together with connectStart this brackets the TCP connect. When OkHttp reuses a pooled
     * connection no connect or DNS events fire, so these times stay unset.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (debug) {
            log(System.currentTimeMillis() + " : connectEnd");
        }
        transactionState.setTcpEndTime(System.currentTimeMillis());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        int i = ExceptionHelper.exceptionToErrorCode(ioe);
        transactionState.setErrorCode(i);
        // Only this route failed: OkHttp may still connect on another, and callFailed ends the
        // call if none succeeds.
        if (debug) {
            transactionState.methodstack.append("connectFailed -> ");
            log(System.currentTimeMillis() + " : connectFailed");
        }
    }

    /**
     * Unlike the other start callbacks, this calls setCommon without checking the URL, so each
     * connect attempt, including a retry on another route, refreshes the URL, method, carrier and
     * WAN type.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (transactionState.getStartTimeOkhttp() == 0) {
            transactionState.setStartTimeOkhttp(System.currentTimeMillis());//call start和连接产生需要的时间
        }

        if (debug) {
            log(System.currentTimeMillis() + " : connectStart");
        }
        transactionState.setTcpStartTime(System.currentTimeMillis());
        setCommon(call);


        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (debug) {
            transactionState.methodstack.append("connectionAcquired -> ");
            log(System.currentTimeMillis() + " : connectionAcquired");
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (debug) {
            transactionState.methodstack.append("connectionReleased -> ");
            log(System.currentTimeMillis() + " : connectionReleased");
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (debug) {
            log(System.currentTimeMillis() + " : dnsEnd");
        }
        transactionState.setDnsEndTime(System.currentTimeMillis());
    }

    /**
     * Stamps the DNS start on each call; the first DNS, connect or header start also fixes the
     * OkHttp start time when it is still zero.
     */
    @Override
    public void dnsStart(Call call, String domainName) {

        if (transactionState.getStartTimeOkhttp() == 0) {
            transactionState.setStartTimeOkhttp(System.currentTimeMillis());//call start和连接产生需要的时间
        }
        transactionState.setDnsStartTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(transactionState.getUrl())) {
            setCommon(call);
        }
        if (debug) {
            log(System.currentTimeMillis() + " : dnsStart");
        }
    }

    /**
     * Exceptions are printed and swallowed, so a failure while capturing the response body does
     * not reach the caller's request.
     */
    public void onInterceptorResponseReturn(Response response) {
        try {
            if (debug) {
                transactionState.methodstack.append("onInterceptorResponseReturn -> ");
                log(System.currentTimeMillis() + " : onInterceptorResponseReturn");
            }
            OkHttp3TransactionStateUtil.setResponseBody(transactionState, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the upload end time set by requestHeadersEnd, so with a body the upload span
     * covers headers plus body, and without one it ends when the headers are sent.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
            transactionState.methodstack.append("requestBodyEnd -> ");
            log(System.currentTimeMillis() + " : requestBodyEnd");
        }
        transactionState.setUploadEndTime(System.currentTimeMillis());
        transactionState.setBytesSent(byteCount);

        // Only the first request end time is kept; onEnd fills it in later if this callback never
        // ran.
        if (transactionState.getRequestEndTime() == 0) {
            transactionState.setRequestEndTime(System.currentTimeMillis());
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        if (debug) {
            transactionState.methodstack.append("requestBodyStart -> ");
            log(System.currentTimeMillis() + " : requestBodyStart");
        }
    }

    /**
     * Sets a provisional upload end time that requestBodyEnd replaces when there is a body.
     */
    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (debug) {
            log("SN-REQID = " + request.header("SN-REQID"));
            transactionState.methodstack.append("requestHeadersEnd -> ");
            log(System.currentTimeMillis() + " : requestHeadersEnd");
        }
        transactionState.setUploadEndTime(System.currentTimeMillis());
    }

    /**
     * Marks the upload start, which together with the upload end brackets the time spent sending
     * the request.
     */
    @Override
    public void requestHeadersStart(Call call) {

        if (transactionState.getStartTimeOkhttp() == 0) {
            transactionState.setStartTimeOkhttp(System.currentTimeMillis());//call start和连接产生需要的时间
        }
        transactionState.setUploadStartTime(System.currentTimeMillis());

        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
            transactionState.methodstack.append("requestHeadersStart -> ");
            log(System.currentTimeMillis() + " : requestHeadersStart");
        }

        if (TextUtils.isEmpty(transactionState.getUrl())) {
            setCommon(call);
        }
    }

    /**
     * Stores the final body size reported by OkHttp; apmResponseEnd may later store its own count.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (debug) {
            transactionState.methodstack.append("responseBodyEnd -> ");
            log(System.currentTimeMillis() + " : responseBodyEnd byteCount = " + byteCount);
        }
        transactionState.setBytesReceived(byteCount);
    }

    @Override
    public void responseBodyStart(Call call) {
        if (debug) {
            transactionState.methodstack.append("responseBodyStart -> ");
            log(System.currentTimeMillis() + " : responseBodyStart");
        }
    }

    /**
     * Inspects the response headers only while the state is not yet complete, so a state that has
     * already been completed is not changed here.
     */
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (debug) {
            transactionState.methodstack.append("responseHeadersEnd -> ");
            log(System.currentTimeMillis() + " : responseHeadersEnd");
        }
        if (!transactionState.isComplete()) {
            OkHttp3TransactionStateUtil.inspectAndInstrumentResponse4EventListener(transactionState, response);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
            transactionState.methodstack.append("responseHeadersStart -> ");
            log(System.currentTimeMillis() + " : responseHeadersStart");
        }
    }

    /**
     * Together with secureConnectStart this brackets the TLS handshake, which happens only for
     * HTTPS on a fresh connection.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (debug) {
            log(System.currentTimeMillis() + " : secureConnectEnd");
        }

        transactionState.setSslEndTime(System.currentTimeMillis());
    }

    @Override
    public void secureConnectStart(Call call) {
        if (debug) {
            log(System.currentTimeMillis() + " : secureConnectStart");
        }

        transactionState.setSslStartTime(System.currentTimeMillis());
    }
}
