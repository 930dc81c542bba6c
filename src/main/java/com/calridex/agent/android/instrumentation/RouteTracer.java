/*
 * Keeps a concurrent map from host names, taken from URLs passed to add, to the IPv4 address last
 * parsed from running a one-packet ping on each. Once start is called, a single scheduled thread
 * re-pings every stored host at a fixed period. Each ping is queued through SerialExecutor, so
 * pings run one at a time on a one-thread pool. Results are written back into the shared map,
 * where getByHost reads them.
 */
package com.calridex.agent.android.instrumentation;

import android.text.TextUtils;

import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.util.Util;

import java.net.IDN;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouteTracer {
    private static final int MAX_PING_POOL = 100;
    private static final long PING_PERIOD_MS = 60000;
    private static String TAG = "RouteTracer";
    private static final SerialExecutor sSerialExecutor = new SerialExecutor();
    /**
     * One worker thread with a bounded queue of MAX_PING_POOL tasks; a task offered when the queue
     * is full goes to MyRejectedExecutionHandler, which reports a ping error instead of throwing.
     */
    private static ExecutorService sExecutorService = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(MAX_PING_POOL), new MyRejectedExecutionHandler());
    private static final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Key is a host name; value is its last parsed IPv4 address, or an empty string until a ping
     * yields one.
     */
    private ConcurrentHashMap<String, String> mTargetIpMap = new ConcurrentHashMap<>();

    private static class MyRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            HarvestSima.sendPingError("rejectedError", null);
        }
    }

    // Runs the submitted tasks one after another on sExecutorService.
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        /**
         * Discards queued tasks and swaps in a fresh single-thread pool; shutdownNow interrupts
         * whatever ping is running.
         */
        public synchronized void clearTasks() {
            mTasks.clear();
            sExecutorService.shutdownNow();
            sExecutorService = new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(MAX_PING_POOL), new MyRejectedExecutionHandler());
        }

        @Override
        public synchronized void execute(final Runnable r) {
            // Wraps r so that, however it ends, the next queued task is submitted; this chaining
            // keeps only one task on the pool at a time.
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when no task is in flight, so this call starts the chain;
            // otherwise the task waits in mTasks.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // Leaves mActive null when the deque is empty, so the next execute restarts the chain.
            if ((mActive = mTasks.poll()) != null) {
                sExecutorService.execute(mActive);
            }
        }
    }

    private static Future pingFuture;
    private Runnable mPingTask = new Runnable() {
        @Override
        public void run() {
            sniffAll();
        }
    };

    /**
     * pingFuture is static, so only one schedule exists at a time; the first sniffAll runs
     * immediately, then every PING_PERIOD_MS.
     */
    public void start() {
        if (pingFuture != null) {
            return;
        }
        pingFuture = mExecutor.scheduleAtFixedRate(mPingTask, 0,
                PING_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (pingFuture == null) {
            return;
        }
        // Interrupts a sniffAll in progress; pings already handed to SerialExecutor still run.
        pingFuture.cancel(true);
        pingFuture = null;
    }

    private static volatile RouteTracer instance;

    public static RouteTracer getInstance() {
        if (instance == null) {
            synchronized (RouteTracer.class) {
                if (instance == null) {
                    instance = new RouteTracer();
                }
            }
        }
        return instance;
    }

    private RouteTracer() {
    }

    public void refresh() {
        stop();
        start();
    }

    private String getHostNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = "";
        try {
            URL url1 = new URL(url);
            host = url1.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    private void sniffAll() {
        // The key view is weakly consistent, so hosts added during the loop may or may not be
        // pinged this round.
        for (String key : ((AbstractMap<String, String>) mTargetIpMap).keySet()) {
            sniffIpByHostName(key);
        }
    }

    private void sniffIpByHostName(final String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return;
        }
        try {
            sSerialExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String ip = pingByHostName(hostName);
                    if (TextUtils.isEmpty(ip)) {
                        return;
                    }

                    // Only a non-empty result overwrites the entry, so a failed ping keeps the
                    // previous address.
                    mTargetIpMap.put(hostName, ip);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an empty value before pinging, so getByHost returns "" rather than null while the
     * first ping is pending; a host already present is not pinged here, only in the periodic
     * round.
     */
    public void add(String url) {
        String hostname = getHostNameByUrl(url);
        if (hostname == null || "".equals(hostname)) {
            return;
        }
        if (mTargetIpMap.containsKey(hostname)) {
            return;
        }
        mTargetIpMap.putIfAbsent(hostname, "");
        sniffIpByHostName(hostname);
    }

    /**
     * Keys are host names as produced by getHostNameByUrl, so a full URL will not match.
     */
    public boolean containsKey(String url) {
        return mTargetIpMap.containsKey(url);
    }

    public String getByHost(String hostName) {
        return mTargetIpMap.get(hostName);
    }

    private String pingByHostName(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return "";
        }
        String asciiHost;
        try {
            // Converts an internationalized name to ASCII; names breaking STD3 rules throw and
            // yield "", so only letters, digits, hyphens and dots reach the command string.
            asciiHost = IDN.toASCII(hostName, IDN.USE_STD3_ASCII_RULES);
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (TextUtils.isEmpty(asciiHost)) {
            return "";
        }
        String ping = String.format(Locale.getDefault(), "ping -c 1 %s", asciiHost);
        // The address comes from the text ping prints, such as the resolved address in its first
        // line.
        String ip = Util.execCmd(ping);
        return parseIpFromPingResult(ip);
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.toString().length() == 0)
            return true;
        else
            return false;
    }

    /**
     * True for null, empty, or whitespace-only text.
     */
    public static boolean isEmptyOrBlank(CharSequence str) {
        if (isEmpty(str) || str.toString().trim().length() == 0)
            return true;
        else
            return false;
    }

    private String parseIpFromPingResult(String ping_result) {
        if (isEmptyOrBlank(ping_result)) {
            return "";
        }

        // first IPv4 address found in the ping output
        Pattern pattern = Pattern.compile
                ("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
        Matcher matcher = pattern.matcher(ping_result);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }
}
