/*
 * Turns the agent's captured measurements (HTTP transactions and failures, ANRs, WebView timings,
 * WebView script errors, crashes and network diagnostics) into SIMACommonEvent records tagged
 * "apm" and hands them to the SIMA SDK. Each public sender reads the shared static
 * SinaAppAgent.agentConfiguration and builds nothing unless the APM switch is on. Most senders
 * also check a per-kind switch or URL allow list, then a per-kind LogConfig whose sampleRate drops
 * a share of events and whose rule chooses between the instant and non-instant delivery calls. The
 * three HTTP senders fill the same timing, address and header attributes, and resolve the server
 * host and read the local resolvers on the calling thread. Crash events are saved into the SDK's
 * cache tables rather than dispatched.
 */
package com.calridex.agent.android.harvest;

import android.text.TextUtils;
import android.util.Log;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SIMACommonEvent;
import com.calridex.agent.android.ApmConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.anr.ANRData;
import com.calridex.agent.android.harvest.crash.Crash;
import com.calridex.agent.android.instrumentation.NetDiagno;
import com.calridex.agent.android.instrumentation.RouteTracer;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttpEventListener;
import com.calridex.agent.android.instrumentation.webview.JSAction;
import com.calridex.agent.android.instrumentation.webview.WebViewTransaction;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;
import com.calridex.agent.android.util.Util;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class HarvestSima {

    /**
     * Substrings that mark a URL as excluded. Matching in isExcludedUrl uses contains, so an entry
     * matches anywhere in the URL, not only at the host. The set is a public, mutable HashSet
     * filled by an instance initializer, so adding to it at runtime changes what is matched.
     */
    public static final HashSet<String> EXCLUDED_URLS = new HashSet<String>() {
        {
            add("crashlytics");
            add("http://newsapi.example/?resource=log");
        }
    };

    private static String getServerIp(String hostName) {
        try {
            StringBuilder ipAddress = new StringBuilder();
            InetAddress[] inetAddresses = InetAddress.getAllByName(hostName);
            for (InetAddress inetAddress : inetAddresses) {
                ipAddress.append(inetAddress.getHostAddress()).append("|");
            }
            if (ipAddress.length() > 1) {
                hostName = ipAddress.substring(0, ipAddress.length() - 1).toString();
            }
        } catch (Exception e) {

        }
        // Any lookup failure is swallowed and the host name itself is returned, so the serverip
        // attribute then holds the name instead of an address.
        return hostName;
    }

    /**
     * Treats a null or empty URL as excluded; otherwise it returns true as soon as any excluded
     * substring occurs in the URL.
     */
    private static boolean isExcludedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        for (String eurl : EXCLUDED_URLS) {
            if (url.contains(eurl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any configured response-API entry is a substring of the URL. For example,
     * an entry "api/feed" matches every URL containing it. A null or empty configured set yields
     * false, so no response bodies are attached.
     */
    public static boolean isIncludedResponseUrl(String url) {
        Set<String> responseUrls = SinaAppAgent.agentConfiguration.getApmResponseApiUrl();
        if (responseUrls != null && responseUrls.size() != 0) {
            for (String apiUrl : responseUrls) {
                if (url.contains(apiUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts as an allow list for the HTTP senders: a URL passes only if it contains one of the
     * configured API entries. With a null or empty set every URL fails, and no network or HTTP
     * error events are produced at all.
     */
    private static boolean isIncludedUrl(String url) {
        Set<String> apmUrls = SinaAppAgent.agentConfiguration.getApmApiUrl();
        if (apmUrls != null && apmUrls.size() != 0) {
            for (String apiUrl : apmUrls) {
                if (url.contains(apiUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the two resolver properties through Util.execCmd and strips newlines from the command
     * output before combining them.
     */
    private static String getLocalDns() {
        String dns1 = Util.execCmd("getprop net.dns1");
        String dns2 = Util.execCmd("getprop net.dns2");
        if (!TextUtils.isEmpty(dns1)) {
            dns1 = dns1.replaceAll("\n", "");
        }
        if (!TextUtils.isEmpty(dns2)) {
            dns2 = dns2.replaceAll("\n", "");
        }
        // Combination rules: both present gives "dns1,dns2"; only the second gives it alone; only
        // the first gives it alone; when neither is present the second value is returned as it
        // came back, empty or null.
        if (TextUtils.isEmpty(dns1)) {
            return dns2;
        }
        if (!TextUtils.isEmpty(dns2)) {
            return dns1 + "," + dns2;
        } else {
            return dns1;
        }
    }

    /**
     * Reports a completed HTTP transaction as a "_network" event. Gates run in order: APM switch,
     * URL allow list, then the network sampling rate; any failing gate returns before the event is
     * built.
     */
    public static void send(HttpTransactionMeasurement measurement) {
        // Debug logging runs before the APM check, so with the debug flag set every measurement is
        // logged even when reporting is off.
        if (OkHttpEventListener.debug) {
            Log.e("HttpMeasurement", measurement.toString());
            Log.e("total_time", measurement.getTotalTime() + " , url = " + measurement.getUrl());
        }
        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }
        if (!isIncludedUrl(measurement.getUrl())) {
            return;
        }
        // Math.random() is in [0,1), so the event is kept when the draw is at most sampleRate. A
        // rate of 0.2 keeps about one in five; a rate of 1.0 keeps every event; a rate of 0 drops
        // almost all.
        if (Math.random() > SinaAppAgent.agentConfiguration.getNetworkConfig().sampleRate) {
            return;
        }
        SIMACommonEvent miniEvent = new SIMACommonEvent("_network", "apm");
        miniEvent.setEventMethod("sys");
        miniEvent.setCustomAttribute("request_stime", measurement.getStartTime());
        miniEvent.setCustomAttribute("request_etime", measurement.getRequestEndTime());
        miniEvent.setCustomAttribute("dns_stime", measurement.getDnsStartTime());
        miniEvent.setCustomAttribute("dns_etime", measurement.getDnsEndTime());
        miniEvent.setCustomAttribute("tcp_stime", measurement.getTcpStartTime());
        miniEvent.setCustomAttribute("tcp_etime", measurement.getTcpEndTime());
        miniEvent.setCustomAttribute("ssl_stime", measurement.getSslStartTime());
        miniEvent.setCustomAttribute("ssl_etime", measurement.getSslEndTime());
        miniEvent.setCustomAttribute("upload_stime", measurement.getUploadStartTime());
        miniEvent.setCustomAttribute("upload_etime", measurement.getUploadEndTime());
        miniEvent.setCustomAttribute("firstpackage_time", measurement.getFirstPackageTime());
        miniEvent.setCustomAttribute("receipt_etime", measurement.getEndTime());
        miniEvent.setCustomAttribute("request_url", measurement.getUrl());
        miniEvent.setCustomAttribute("data_size", measurement.getBytesReceived());
        miniEvent.setCustomAttribute("dnsaddress", measurement.getHost());
        // Uses the host name as resolved now, which may differ from the address the request
        // actually used.
        miniEvent.setCustomAttribute("serverip", getServerIp(measurement.getHost()));
        String pingip = RouteTracer.getInstance().getByHost(measurement.getHost());
        // RouteTracer returning null or an empty string are both reported as an empty string.
        miniEvent.setCustomAttribute("pingip", null == pingip || "".equals(pingip) ? "" : pingip);
        miniEvent.setCustomAttribute("clientip", SinaAppAgent.agentConfiguration.getClientIp());
        miniEvent.setCustomAttribute("servertime", SinaAppAgent.agentConfiguration.getServerTime());

        // The header string must parse as a JSON object; on any exception an empty string is
        // stored instead, so a bad header never stops the event from being sent.
        try {
            miniEvent.setCustomAttribute("response_header", new JSONObject(measurement.getResponseHeader()));
        } catch (Exception e) {
            miniEvent.setCustomAttribute("response_header", "");
        }
        miniEvent.setCustomAttribute("local_dns", getLocalDns());

        // The body is attached only for URLs on the separate response list, independently of the
        // allow list checked above.
        if (isIncludedResponseUrl(measurement.getUrl())) {
            miniEvent.setCustomAttribute("response_body", measurement.getResponseBody());
        }

        // Only the exact rule value "instant" selects sendtoAll; any other value, including null,
        // selects sendtoAllNonInstant.
        if ("instant".equals(SinaAppAgent.agentConfiguration.getNetworkConfig().rule)) {
            miniEvent.sendtoAll();
        } else {
            miniEvent.sendtoAllNonInstant();
        }
    }

    /**
     * Sends a "_code" event carrying the ping value. An empty ping returns before the APM check.
     * There is no sampling and no rule lookup: delivery always uses sendtoAll, and msg is added
     * only when content is non-empty.
     */
    public static void sendPingError(String ping, String content) {
        if (TextUtils.isEmpty(ping)) {
            return;
        }
        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }
        SIMACommonEvent miniEvent = new SIMACommonEvent("_code", "apm");
        miniEvent.setEventMethod("sys");
        miniEvent.setCustomAttribute("ping", ping);
        if (!TextUtils.isEmpty(content)) {
            miniEvent.setCustomAttribute("msg", content);
        }
        miniEvent.sendtoAll();
    }

    /**
     * Reports an HTTP response that arrived with an error status as an "_error" event. It uses the
     * same attributes as the network event but samples and routes by the error config instead of
     * the network config.
     */
    public static void send(HttpTransactionMeasurement measurement, int httpCode, String placeholder) {
        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }
        if (!isIncludedUrl(measurement.getUrl())) {
            return;
        }
        // Same draw-versus-rate test as above, against the error sampling rate, so network and
        // error events can be sampled at different rates.
        if (Math.random() > SinaAppAgent.agentConfiguration.getErrorConfig().sampleRate) {
            return;
        }

        // Unlike the other two HTTP senders, debug logging here happens only after all gates pass,
        // so filtered or sampled-out errors are not logged.
        if (OkHttpEventListener.debug) {
            Log.e("HttpMeasurement", measurement.toString());
            Log.e("total_time", measurement.getTotalTime() + " , url = " + measurement.getUrl());
        }
        SIMACommonEvent miniEvent = new SIMACommonEvent("_error", "apm");
        miniEvent.setEventMethod("sys");
        miniEvent.setCustomAttribute("request_stime", measurement.getStartTime());
        miniEvent.setCustomAttribute("request_etime", measurement.getRequestEndTime());
        miniEvent.setCustomAttribute("dns_stime", measurement.getDnsStartTime());
        miniEvent.setCustomAttribute("dns_etime", measurement.getDnsEndTime());
        miniEvent.setCustomAttribute("tcp_stime", measurement.getTcpStartTime());
        miniEvent.setCustomAttribute("tcp_etime", measurement.getTcpEndTime());
        miniEvent.setCustomAttribute("ssl_stime", measurement.getSslStartTime());
        miniEvent.setCustomAttribute("ssl_etime", measurement.getSslEndTime());
        miniEvent.setCustomAttribute("upload_stime", measurement.getUploadStartTime());
        miniEvent.setCustomAttribute("upload_etime", measurement.getUploadEndTime());
        miniEvent.setCustomAttribute("firstpackage_time", measurement.getFirstPackageTime());
        miniEvent.setCustomAttribute("receipt_etime", measurement.getEndTime());
        miniEvent.setCustomAttribute("request_url", measurement.getUrl());
        miniEvent.setCustomAttribute("data_size", measurement.getBytesReceived());
        miniEvent.setCustomAttribute("dnsaddress", measurement.getHost());
        miniEvent.setCustomAttribute("serverip", getServerIp(measurement.getHost()));
        String pingip = RouteTracer.getInstance().getByHost(measurement.getHost());
        miniEvent.setCustomAttribute("pingip", null == pingip || "".equals(pingip) ? "" : pingip);
        miniEvent.setCustomAttribute("clientip", SinaAppAgent.agentConfiguration.getClientIp());
        miniEvent.setCustomAttribute("servertime", SinaAppAgent.agentConfiguration.getServerTime());
        try {
            miniEvent.setCustomAttribute("response_header", new JSONObject(measurement.getResponseHeader()));
        } catch (Exception e) {
            miniEvent.setCustomAttribute("response_header", "");
        }
        miniEvent.setCustomAttribute("local_dns", getLocalDns());
        if (isIncludedResponseUrl(measurement.getUrl())) {
            miniEvent.setCustomAttribute("response_body", measurement.getResponseBody());
        }
        // The status code is sent as a string; error_type is empty because there is no exception,
        // and detail carries the placeholder argument unchanged.
        miniEvent.setCustomAttribute("http_code", String.valueOf(httpCode));
        miniEvent.setCustomAttribute("error_type", "");
        miniEvent.setCustomAttribute("detail", placeholder);
        if ("instant".equals(SinaAppAgent.agentConfiguration.getErrorConfig().rule)) {
            miniEvent.sendtoAll();
        } else {
            miniEvent.sendtoAllNonInstant();
        }
    }

    /**
     * Reports a request that ended in an exception as an "_error" event. Debug logging precedes
     * the APM check; the remaining gates and error-config routing match the status-code variant.
     */
    public static void send(HttpTransactionMeasurement measurement, Exception exception) {
        if (OkHttpEventListener.debug) {
            Log.e("HttpMeasurement", measurement.toString());
            Log.e("total_time", measurement.getTotalTime() + " , url = " + measurement.getUrl());
        }
        if (SinaAppAgent.agentConfiguration.isAPMEnable()) {
            if (!isIncludedUrl(measurement.getUrl())) {
                return;
            }
            if (Math.random() > SinaAppAgent.agentConfiguration.getErrorConfig().sampleRate) {
                return;
            }
            SIMACommonEvent miniEvent = new SIMACommonEvent("_error", "apm");
            miniEvent.setEventMethod("sys");
            miniEvent.setCustomAttribute("request_stime", measurement.getStartTime());
            miniEvent.setCustomAttribute("request_etime", measurement.getRequestEndTime());
            miniEvent.setCustomAttribute("dns_stime", measurement.getDnsStartTime());
            miniEvent.setCustomAttribute("dns_etime", measurement.getDnsEndTime());
            miniEvent.setCustomAttribute("tcp_stime", measurement.getTcpStartTime());
            miniEvent.setCustomAttribute("tcp_etime", measurement.getTcpEndTime());
            miniEvent.setCustomAttribute("ssl_stime", measurement.getSslStartTime());
            miniEvent.setCustomAttribute("ssl_etime", measurement.getSslEndTime());
            miniEvent.setCustomAttribute("upload_stime", measurement.getUploadStartTime());
            miniEvent.setCustomAttribute("upload_etime", measurement.getUploadEndTime());
            miniEvent.setCustomAttribute("firstpackage_time", measurement.getFirstPackageTime());
            miniEvent.setCustomAttribute("receipt_etime", measurement.getEndTime());

            miniEvent.setCustomAttribute("request_url", measurement.getUrl());
            miniEvent.setCustomAttribute("data_size", measurement.getBytesReceived());
            miniEvent.setCustomAttribute("dnsaddress", measurement.getHost());
            miniEvent.setCustomAttribute("serverip", getServerIp(measurement.getHost()));
            String pingip = RouteTracer.getInstance().getByHost(measurement.getHost());
            miniEvent.setCustomAttribute("pingip", null == pingip || "".equals(pingip) ? "" : pingip);
            miniEvent.setCustomAttribute("clientip", SinaAppAgent.agentConfiguration.getClientIp());
            miniEvent.setCustomAttribute("servertime", SinaAppAgent.agentConfiguration.getServerTime());
            try {
                miniEvent.setCustomAttribute("response_header", new JSONObject(measurement.getResponseHeader()));
            } catch (Exception e) {
                miniEvent.setCustomAttribute("response_header", "");
            }
            miniEvent.setCustomAttribute("local_dns", getLocalDns());
            if (isIncludedResponseUrl(measurement.getUrl())) {
                miniEvent.setCustomAttribute("response_body", measurement.getResponseBody());
            }
            // A status of zero or less, such as a failure before any response arrived, is sent as
            // an empty string rather than "0".
            int statusCode = measurement.getStatusCode();
            miniEvent.setCustomAttribute("http_code", statusCode > 0 ? String.valueOf(statusCode) : "");
            // With a null exception, error_type and detail are left unset rather than empty. A
            // null message becomes "" while the simple class name is still recorded.
            if (exception != null) {
                miniEvent.setCustomAttribute("error_type", exception.getClass().getSimpleName());
                miniEvent.setCustomAttribute("detail", exception.getMessage() != null ? exception.getMessage() : "");
            }
            if ("instant".equals(SinaAppAgent.agentConfiguration.getErrorConfig().rule)) {
                miniEvent.sendtoAll();
            } else {
                miniEvent.sendtoAllNonInstant();
            }
        }
    }

    /**
     * Reports an ANR as an "_anr" event when both the APM and ANR switches are on.
     */
    public static void send(ANRData anrData) {
        if (SinaAppAgent.agentConfiguration.isAPMEnable()) {
            if (SinaAppAgent.agentConfiguration.isANREnable()) {
                ApmConfig.LogConfig config = SinaAppAgent.agentConfiguration.getAnrConfig();
                // A null config skips sampling entirely, so every ANR is reported.
                if (null != config && Math.random() > config.sampleRate) {
                    return;
                }
                SIMACommonEvent miniEvent = new SIMACommonEvent("_anr", "apm");
                miniEvent.setEventMethod("sys");
                miniEvent.setCustomAttribute("memory_consume", anrData.getMemoryConsume());
                // limited_time is the configured timeout interval, sent as a string.
                miniEvent.setCustomAttribute("limited_time", String.valueOf(SinaAppAgent.agentConfiguration.getTimeoutInterval()));
                miniEvent.setCustomAttribute("thread_stack", anrData.getThread());
                miniEvent.setCustomAttribute("detail", anrData.getDetail());
                // Without a config the ANR goes through sendtoAll, whereas the WebView,
                // script-error and diagnosis senders fall back to sendtoAllNonInstant.
                if (null != config) {
                    if ("instant".equals(config.rule)) {
                        miniEvent.sendtoAll();
                    } else {
                        miniEvent.sendtoAllNonInstant();
                    }
                } else {
                    miniEvent.sendtoAll();
                }
            }
        }
    }

    /**
     * Reports WebView page timings as a "_webview" event, gated by the APM and WebView switches
     * and the WebView config's sampling rate.
     */
    public static void send(WebViewTransaction transaction) {
        if (null == transaction) {
            return;
        }
        if (SinaAppAgent.agentConfiguration.isAPMEnable()) {
            if (SinaAppAgent.agentConfiguration.isWebviewEnable()) {
                ApmConfig.LogConfig config = SinaAppAgent.agentConfiguration.getWebviewConfig();
                if (null != config && Math.random() > config.sampleRate) {
                    return;
                }
                SIMACommonEvent miniEvent = new SIMACommonEvent("_webview", "apm");
                miniEvent.setEventMethod("sys");
                miniEvent.setCustomAttribute("request_url", transaction.getUrl());
                // Each timing below zero is clamped to zero before being turned into a string, for
                // example -1 is sent as "0".
                miniEvent.setCustomAttribute("response_time", String.valueOf(transaction.getResponseTime() < 0 ? 0 : transaction.getResponseTime()));
                miniEvent.setCustomAttribute("load_time", String.valueOf(transaction.getLoadTime() < 0 ? 0 : transaction.getLoadTime()));
                miniEvent.setCustomAttribute("dns_time", String.valueOf(transaction.getDnsTime() < 0 ? 0 : transaction.getDnsTime()));
                miniEvent.setCustomAttribute("tcp_time", String.valueOf(transaction.getTcpTime() < 0 ? 0 : transaction.getTcpTime()));
                // ssl_time is always the integer 0, unlike the other timings, which are strings.
                miniEvent.setCustomAttribute("ssl_time", 0);
                miniEvent.setCustomAttribute("firstpackage_time", String.valueOf(transaction.getFirstPackageTime() < 0 ? 0 : transaction.getFirstPackageTime()));
                miniEvent.setCustomAttribute("interactive_time", String.valueOf(transaction.getInteractiveTime() < 0 ? 0 : transaction.getInteractiveTime()));
                miniEvent.setCustomAttribute("dom_time", String.valueOf(transaction.getDomTime() < 0 ? 0 : transaction.getDomTime()));
                miniEvent.setCustomAttribute("render_time", String.valueOf(transaction.getRenderTime() < 0 ? 0 : transaction.getRenderTime()));
                // Without a config the event is kept, since sampling was skipped, and goes through
                // sendtoAllNonInstant.
                if (null != config) {
                    if ("instant".equals(config.rule)) {
                        miniEvent.sendtoAll();
                    } else {
                        miniEvent.sendtoAllNonInstant();
                    }
                } else {
                    miniEvent.sendtoAllNonInstant();
                }
            }
        }
    }

    /**
     * Reports a JavaScript error from a WebView as a "_webview_error" event, gated by the APM and
     * WebView-error switches and that config's sampling rate.
     */
    public static void send(JSAction jsa) {
        if (null == jsa) {
            return;
        }
        if (SinaAppAgent.agentConfiguration.isAPMEnable()) {
            if (SinaAppAgent.agentConfiguration.isWebviewErrorEnable()) {
                ApmConfig.LogConfig config = SinaAppAgent.agentConfiguration.getWebviewErrorConfig();
                if (null != config && Math.random() > config.sampleRate) {
                    return;
                }
                SIMACommonEvent miniEvent = new SIMACommonEvent("_webview_error", "apm");
                miniEvent.setEventMethod("sys");
                miniEvent.setCustomAttribute("request_url", jsa.getUrl());
                miniEvent.setCustomAttribute("line", String.valueOf(jsa.getLine()));
                miniEvent.setCustomAttribute("col", String.valueOf(jsa.getColumn()));
                // A null detail is sent as an empty string; line and column are always
                // stringified.
                miniEvent.setCustomAttribute("detail", jsa.getDetail() == null ? "" : jsa.getDetail());
                if (null != config) {
                    if ("instant".equals(config.rule)) {
                        miniEvent.sendtoAll();
                    } else {
                        miniEvent.sendtoAllNonInstant();
                    }
                } else {
                    miniEvent.sendtoAllNonInstant();
                }
            }
        }
    }

    /**
     * Builds a "_crash" event from the crash's memory figure, exception class name, message and
     * stack, plus the agent's server time, once the APM and crash switches pass.
     */
    public static void send(Crash crash) {
        if (null == crash) {
            return;
        }
        if (SinaAppAgent.agentConfiguration.isAPMEnable()) {
            if (SinaAppAgent.agentConfiguration.isCrashEnable()) {
                ApmConfig.LogConfig config = SinaAppAgent.agentConfiguration.getCrashConfig();
                // With a null config no sampling is applied and every crash is kept.
                if (null != config && Math.random() > config.sampleRate) {
                    return;
                }
                SIMABaseEvent<SIMACommonEvent> miniEvent = new SIMACommonEvent("_crash", "apm");
                miniEvent.setEventMethod("sys");
                miniEvent.setCustomAttribute("memory_consume", crash.getMemoryConsume());
                miniEvent.setCustomAttribute("name", crash.getExceptionInfo().getClassName());
                miniEvent.setCustomAttribute("cause", crash.getExceptionInfo().getMessage());
                miniEvent.setCustomAttribute("thread_stack", crash.getStack());
                miniEvent.setCustomAttribute("servertime", SinaAppAgent.agentConfiguration.getServerTime());
                // Crash events are stored directly rather than sent, so they survive the process dying
                if (null != config) {
                    if ("instant".equals(config.rule)) {
                        InstantTable.getInstance().save(miniEvent);
                    } else {
                        NonInstantTable.getInstance().save(miniEvent);
                    }
                } else {
                    // Without a config the crash is saved to the non-instant table.
                    NonInstantTable.getInstance().save(miniEvent);
                }
            }
        }
    }

    /**
     * Reports network diagnosis results (domain, small and large ping output, traceroute) together
     * with the client IP as a "_netdiagno" event.
     */
    public static void send(NetDiagno diagno) {
        if (null == diagno) {
            return;
        }
        if (SinaAppAgent.agentConfiguration.isAPMEnable()) {
            if (SinaAppAgent.agentConfiguration.isNetdiagnoEnable()) {
                ApmConfig.LogConfig config = SinaAppAgent.agentConfiguration.getNetdiagnoConfig();
                if (null != config && Math.random() > config.sampleRate) {
                    return;
                }
                SIMACommonEvent miniEvent = new SIMACommonEvent("_netdiagno", "apm");
                miniEvent.setEventMethod("sys");
                miniEvent.setCustomAttribute("domain", diagno.getDomain());
                miniEvent.setCustomAttribute("clientip", SinaAppAgent.agentConfiguration.getClientIp());
                miniEvent.setCustomAttribute("ping_small", diagno.getPingSmall());
                miniEvent.setCustomAttribute("ping_big", diagno.getPingBig());
                miniEvent.setCustomAttribute("traceroute", diagno.getTraceroute());
                // Routing follows the same rule as the other senders; a missing config means no
                // sampling and the non-instant path.
                if (null != config) {
                    if ("instant".equals(config.rule)) {
                        miniEvent.sendtoAll();
                    } else {
                        miniEvent.sendtoAllNonInstant();
                    }
                } else {
                    miniEvent.sendtoAllNonInstant();
                }
            }
        }
    }
}
