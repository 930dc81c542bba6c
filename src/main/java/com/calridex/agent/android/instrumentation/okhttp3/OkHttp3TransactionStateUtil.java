/*
 * Turns OkHttp 3 requests and responses into HTTP transaction measurements sent through
 * HarvestSima. inspectAndInstrument records the request; inspectAndInstrumentResponse then fills
 * in status, app data, headers as JSON, end times and optionally the body, and finishes in
 * addTransactionAndErrorData. The event-listener path splits this work:
 * inspectAndInstrumentResponse4EventListener and setResponseBody fill the state, and
 * addTransactionAndErrorData4EventListener sends a measurement that also carries DNS, SSL and TCP
 * timings. Statuses below 400 and error statuses go through different HarvestSima.send overloads,
 * and error sends also carry text from the response body or message.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import android.util.Log;

import com.calridex.agent.android.api.common.TransactionData;
import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.instrumentation.TransactionState;
import com.calridex.agent.android.instrumentation.TransactionStateUtil;
import com.calridex.agent.android.logging.AgentLog;
import com.calridex.agent.android.logging.AgentLogManager;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttp3TransactionStateUtil extends TransactionStateUtil {

    /**
     * Holds the state from the latest inspectAndInstrument call; each call overwrites it for every
     * caller, because the field is static.
     */
    public static TransactionState transactionState = new TransactionState();
    /**
     * Pending states keyed by request id; addTransactionAndErrorData removes the entry for its
     * state when it finishes.
     */
    public static HashMap<String, TransactionState> transactionStateMap = new HashMap();
    private static final AgentLog log = AgentLogManager.getAgentLog();

    /**
     * Sends at most one measurement: the plain overload for statuses below 400, or the error
     * overload when the status is 400 or above and a response exists. If state.end() returns null,
     * or the status is an error and the response is null, nothing is sent. On every path the
     * response comes back unchanged.
     */
    private static Response addTransactionAndErrorData(TransactionState state, Response response) {
        TransactionData end = state.end();
        // Example: a 200 or 304 status takes this branch, and a 404 takes the next one.
        if (!(end == null || state.getStatusCode() >= 400)) {
            HarvestSima.send(new HttpTransactionMeasurement(end.getUrl(), end.getHttpMethod(), end.getStatusCode(), end.getErrorCode(), state.getStartTime(), end.getTime(), state.getFirstPackageTime(), state.getRequestEndTime(), state.getEndTime(), state.getUploadStartTime(), state.getUploadEndTime(), end.getBytesSent(), end.getBytesReceived(), end.getAppData(), state.getResponseHeader(), state.getResponseBody()));
        }
        if (!(end == null || state.getStatusCode() < 400 || response == null)) {
            String header = response.header("Content-Type");
            TreeMap treeMap = new TreeMap();
            String str = "";
            if (!(header == null || header.length() <= 0 || "".equals(header))) {
                treeMap.put("content_type", null);
            }
            // The received byte count is stored as a decimal string, for example "512".
            treeMap.put("content_length", "" + state.getBytesReceived());
            try {
                // peekBody copies up to contentLength bytes, or the whole body when the length is
                // unknown, and leaves the body unread, so the
                // caller can still consume it. If this throws, the status message is used; if that
                // is null too, the text stays empty.
                str = response.peekBody(response.body().contentLength() < 0 ? Long.MAX_VALUE : response.body().contentLength()).string();
            } catch (Exception e) {
                if (response.message() != null) {
                    log.warning("Missing response body, using response message");
                    str = response.message();
                }
            }
            // The error overload also gets the status code and the peeked body text, so a 500
            // reply can carry its error page.
            HarvestSima.send(new HttpTransactionMeasurement(end.getUrl(), end.getHttpMethod(), end.getStatusCode(), end.getErrorCode(), state.getStartTime(), end.getTime(), state.getFirstPackageTime(), state.getRequestEndTime(), state.getEndTime(), state.getUploadStartTime(), state.getUploadEndTime(), end.getBytesSent(), end.getBytesReceived(), end.getAppData(), state.getResponseHeader(), state.getResponseBody()), end.getStatusCode(), str);
        }
        // This runs on every path, including when nothing was sent, so the map entry never
        // outlives the call.
        transactionStateMap.remove(state.getRequestId());
        return response;
    }

    /**
     * Splits success and error cases the same way as addTransactionAndErrorData, adding the DNS,
     * SSL and TCP timings to the measurement. It does not touch transactionStateMap. request_id is
     * used only for the debug bookkeeping in OkHttpEventListener's map.
     */
    public static Response addTransactionAndErrorData4EventListener(TransactionState state, Response response, String request_id) {
        TransactionData end = state.end();
        if (!(end == null || state.getStatusCode() >= 400)) {
            HttpTransactionMeasurement measurement = new HttpTransactionMeasurement(end.getUrl(), end.getHttpMethod(), end.getStatusCode(), end.getErrorCode(), state.getStartTime(), end.getTime(), state.getFirstPackageTime(), state.getRequestEndTime(), state.getEndTime(), state.getUploadStartTime(), state.getUploadEndTime(), end.getBytesSent(), end.getBytesReceived(), end.getAppData(), state.getResponseHeader(), state.getResponseBody());
            measurement.setDnsStartTime(state.getDnsStartTime());
            measurement.setDnsEndTime(state.getDnsEndTime());
            measurement.setSslStartTime(state.getSslStartTime());
            measurement.setSslEndTime(state.getSslEndTime());
            measurement.setTcpStartTime(state.getTcpStartTime());
            measurement.setTcpEndTime(state.getTcpEndTime());
            HarvestSima.send(measurement);
            // Debug bookkeeping of the listener's pending transactions
            if (OkHttpEventListener.debug) {
                // The listener's map is read and changed under mapLock, so the removal is done
                // inside that lock.
                synchronized (OkHttpEventListener.mapLock) {
                    Log.e("map_op", "remove " + request_id + " , value = " + OkHttpEventListener.map.remove(request_id));
                }
                try {
                    int callEndCount = OkHttpEventListener.callEndCount.get();
                    // The "2" tag marks the success branch in the debug log; the error branch
                    // below uses "3".
                    Okhttp3SimaUtil.logOkhttp(state.getUrl(), "end", "2", callEndCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!(end == null || state.getStatusCode() < 400 || response == null)) {
            String header = response.header("Content-Type");
            TreeMap treeMap = new TreeMap();
            if (!(header == null || header.length() <= 0 || "".equals(header))) {
                treeMap.put("content_type", null);
            }
            treeMap.put("content_length", "" + state.getBytesReceived());
            String str = "";
            try {
                // The body is peeked the same way as in addTransactionAndErrorData, so the caller
                // can still read it afterwards.
                str = response.peekBody(response.body().contentLength() < 0 ? Long.MAX_VALUE : response.body().contentLength()).string();
            } catch (Exception e) {
                if (response.message() != null) {
                    log.warning("Missing response body, using response message");
                    str = response.message();
                }
            }
            HttpTransactionMeasurement measurement = new HttpTransactionMeasurement(end.getUrl(), end.getHttpMethod(), end.getStatusCode(), end.getErrorCode(), state.getStartTime(), end.getTime(), state.getFirstPackageTime(), state.getRequestEndTime(), state.getEndTime(), state.getUploadStartTime(), state.getUploadEndTime(), end.getBytesSent(), end.getBytesReceived(), end.getAppData(), state.getResponseHeader(), state.getResponseBody());
            measurement.setDnsStartTime(state.getDnsStartTime());
            measurement.setDnsEndTime(state.getDnsEndTime());
            measurement.setSslStartTime(state.getSslStartTime());
            measurement.setSslEndTime(state.getSslEndTime());
            measurement.setTcpStartTime(state.getTcpStartTime());
            measurement.setTcpEndTime(state.getTcpEndTime());
            if (OkHttpEventListener.debug) {
                synchronized (OkHttpEventListener.mapLock) {
                    Log.e("map_op", "remove " + request_id + " , value = " + OkHttpEventListener.map.remove(request_id));
                }
                try {
                    int callEndCount = OkHttpEventListener.callEndCount.get();
                    Okhttp3SimaUtil.logOkhttp(state.getUrl(), "end", "3", callEndCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The error measurement is sent only after the debug bookkeeping, and it carries the
            // status code and the body text.
            HarvestSima.send(measurement, end.getStatusCode(), str);
        }
        return response;
    }

    /**
     * The static field is replaced before the null check, so even a call with a null request
     * changes it. Only a non-null request passes its URL string and method to the base class.
     */
    public static void inspectAndInstrument(TransactionState state, Request request) {
        transactionState = state;
        if (request == null) {
            log.warning("Missing request");
        } else {
            TransactionStateUtil.inspectAndInstrument(state, request.url().toString(), request.method());
        }
    }

    /**
     * A null response is recorded as status 500 with empty app data and length 0. A content length
     * of -1, which means unknown, is passed on unchanged. If reading the length throws, for
     * example because the body is null, 0 is used instead.
     */
    public static Response inspectAndInstrumentResponse(TransactionState state, Response response) {
        String str;
        int code;
        long j;
        if (response == null) {
            code = 500;
            log.warning("Missing response");
            str = "";
            j = 0;
        } else {
            // Null when the response has no app-data header.
            str = response.header("X-CalriDex-App-Data");
            code = response.code();
            try {
                j = response.body().contentLength();
            } catch (Exception e) {
                log.warning("Missing body or content length");
                j = 0;
            }
        }
        TransactionStateUtil.inspectAndInstrumentResponse(state, str, (int) j, code);
        JSONObject headerJson = new JSONObject();
        if (response != null) {
            Headers headers = response.headers();
            int size = headers.size();
            int i = 0;
            // i only moves forward after a successful put, so the first failure ends the loop and
            // keeps the headers gathered so far. JSONObject.put replaces earlier values, so a
            // repeated header name keeps only its last value.
            while (i < size) {
                try {
                    headerJson.put(headers.name(i), headers.value(i));
                    i++;
                } catch (Exception e) {
                    break;
                }
            }
        }
        state.setResponseHeader(headerJson.toString());
        // A zero timestamp means it is unset, so an earlier timestamp taken by other code is kept.
        if (state.getRequestEndTime() == 0) {
            state.setRequestEndTime(System.currentTimeMillis());
        }
        // Only successful transactions get an end time here; error statuses keep whatever end time
        // they already have.
        if (state.getStatusCode() < 400 && state.getEndTime() == 0) {
            state.setEndTime(System.currentTimeMillis());
        }
        try {
            // Copies only the bytes already held in the source's buffer and reads nothing more
            // from the network. copyTo leaves the buffer intact, so the body stays readable. The
            // bytes are decoded with the platform default charset, and any exception is ignored.
            if (state.isResponseBody() && response != null && response.body() != null && response.body().source() != null && response.body().source().buffer() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                response.body().source().buffer().copyTo(byteArrayOutputStream);
                state.setResponseBody(new String(byteArrayOutputStream.toByteArray()));
            }
        } catch (Exception e) {
        }
        return addTransactionAndErrorData(state, response);
    }

    /**
     * Fills the same state fields as inspectAndInstrumentResponse, but sets app data and status
     * directly instead of going through the base class. Body capture is left to setResponseBody,
     * and the measurement is left to addTransactionAndErrorData4EventListener.
     */
    public static void inspectAndInstrumentResponse4EventListener(TransactionState state, Response response) {
        String str;
        int code;
        if (response == null) {
            log.warning("Missing response");
            str = "";
            code = 500;
        } else {
            str = response.header("X-CalriDex-App-Data");
            code = response.code();
        }
        // An empty or missing header leaves any app data already on the state as it is.
        if (str != null && !str.equals("")) {
            state.setAppData(str);
        }
        state.setStatusCode(code);
        JSONObject headerJson = new JSONObject();
        if (response != null) {
            Headers headers = response.headers();
            int size = headers.size();
            int i = 0;
            while (i < size) {
                try {
                    headerJson.put(headers.name(i), headers.value(i));
                    i++;
                } catch (Exception e) {
                    break;
                }
            }
        }
        state.setResponseHeader(headerJson.toString());
        if (state.getRequestEndTime() == 0) {
            state.setRequestEndTime(System.currentTimeMillis());
        }
        if (state.getStatusCode() < 400 && state.getEndTime() == 0) {
            state.setEndTime(System.currentTimeMillis());
        }
    }

    /**
     * Uses the same guarded, non-consuming copy of the buffered body as
     * inspectAndInstrumentResponse, and ignores any exception.
     */
    public static void setResponseBody(TransactionState state, Response response) {
        try {
            if (state.isResponseBody() && response != null && response.body() != null && response.body().source() != null && response.body().source().buffer() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                response.body().source().buffer().copyTo(byteArrayOutputStream);
                state.setResponseBody(new String(byteArrayOutputStream.toByteArray()));
            }
        } catch (Exception e) {
        }
    }
}
