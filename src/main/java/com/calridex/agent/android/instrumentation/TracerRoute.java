/*
 * Collects host names from URLs and periodically runs network diagnostics on those hosts whose
 * names contain a configured domain string, reporting ping and hop-by-hop trace results. add()
 * fills a concurrent host set. start() schedules the diagnostic task on a single-thread scheduler,
 * and that task submits one worker per matching host to a fixed pool of ten threads. Each worker
 * pings its host, traces the route, reports unless its round was abandoned, and removes its host
 * from the shared round list mDomains. The worker that empties the list reschedules the next round
 * one full interval later.
 */
package com.calridex.agent.android.instrumentation;

import android.text.TextUtils;

import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.util.Util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TracerRoute {

    /**
     * Used as a concurrent set: key and value are both the host name, so duplicate hosts collapse
     * into one entry.
     */
    private ConcurrentHashMap<String, String> mTargetIpMap;
    private static final int THREAD_COUNT = 10;
    private ExecutorService executor;
    /**
     * Counts consecutive scheduled runs that found the previous round still pending; reset when a
     * round finishes or is abandoned.
     */
    private int count;
    private final static long DIAGNO_PERIOD_MS = 10 * 60 * 1000;
    private final static ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Hosts still pending in the current round; workers compare their list against this reference
     * to detect that their round was abandoned.
     */
    private List<String> mDomains;
    private static volatile TracerRoute instance;
    /**
     * Static, so non-null means a schedule is active and start() returns without scheduling again.
     */
    private static Future diagnoFuture;
    /**
     * The first character may be a letter, digit, underscore, dot or colon; later characters may
     * also be hyphens, so "api.example.com" passes and "-x" fails.
     */
    private final static Pattern PATTERN_HOST_NAME = Pattern.compile("[A-Za-z0-9_.:][A-Za-z0-9_.:\\-]*");

    private TracerRoute(){
        mTargetIpMap = new ConcurrentHashMap<String, String>();
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        mDomains = new ArrayList<>();
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully constructed
     * instance.
     */
    public static TracerRoute getInstance(){
        if(instance ==null){
            synchronized (TracerRoute.class){
                if(instance==null){
                    instance = new TracerRoute();
                }
            }
        }
        return instance;
    }

    public void add(String urlStr){
        String hostName = getHostNameByUrl(urlStr);
        // getHostNameByUrl yields an empty string for malformed URLs, so those are skipped here.
        if(hostName==null || "".equals(hostName)) return;
        if(!PATTERN_HOST_NAME.matcher(hostName).matches()) return;
        if(mTargetIpMap.containsKey(hostName)) return;
        mTargetIpMap.putIfAbsent(hostName,hostName);
    }

    public void start(){
        if(diagnoFuture != null) return;
        // The interval is configured in minutes, e.g. 30 gives 1,800,000 ms; the first run starts
        // with no delay.
        long period = SinaAppAgent.agentConfiguration.getNetdiagnoInterval() * 60 * 1000L;
        TracerRoute.diagnoFuture = mExecutor.scheduleAtFixedRate(mDiagnoTask, 0, period, TimeUnit.MILLISECONDS);
    }

    public void stop(){
        if(diagnoFuture == null) return;
        // cancel(true) may interrupt a scheduled run in progress, but workers already queued in
        // the pool keep running.
        diagnoFuture.cancel(true);
        diagnoFuture = null;
    }

    private Runnable mDiagnoTask = new Runnable() {

        @Override
        public void run() {
            if(!SinaAppAgent.agentConfiguration.isAPMEnable()) return;
            if(!SinaAppAgent.agentConfiguration.isNetdiagnoEnable()) return;
            // Skips this run while the previous round still has pending hosts, unless checkDiagno
            // abandons that round.
            if(!checkDiagno()) return;
            diagnoAll();
        }
    };

    /**
     * Builds the round list from every stored host that matches a configured domain, then submits
     * one worker per entry.
     */
    private void diagnoAll(){
        Set<String> set = mTargetIpMap.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()){
            String domain = it.next();
            if(TextUtils.isEmpty(domain)) continue;
            if(!isIncludedDomain(domain)) continue;
            mDomains.add(domain);
        }
        if(mDomains.size()<=0) return;
        int size = mDomains.size();
        for(int i=0;i<size;i++) {
            diagno(mDomains.get(i));
        }

    }

    // 上一轮诊断未完成时，连续检查三次后放弃并重新开始
    private boolean checkDiagno(){
        // An empty list means no round is pending. Otherwise the first two calls return false, and
        // the third resets count, discards the round and returns true.
        if(mDomains.size()==0){
            return true;
        }
        count++;
        if(count>=3){
            count=0;
            mDomains = new ArrayList<>();
            // Interrupts workers of the abandoned round; because mDomains was replaced, their
            // identity check fails and they report nothing.
            executor.shutdownNow(); // 返回没有执行的task
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
            return true;
        }
        return false;
    }

    /**
     * Substring match: host "img.api.example.com" is included when the configured set holds
     * "example.com". A null or empty set excludes every host.
     */
    private static boolean isIncludedDomain(String domain){
        Set<String> domains = SinaAppAgent.agentConfiguration.getNetdiagnoDomains();
        if(domains==null || domains.size()==0) return false;
        Iterator<String> it = domains.iterator();
        while (it.hasNext()){
            if(domain.contains(it.next())){
                return true;
            }
        }
        return false;
    }

    private void diagno(String hostName){
        DiagnoRunnable diagnoRunnable = new DiagnoRunnable(hostName,mDomains);
        executor.execute(diagnoRunnable);
    }

    private String getHostNameByUrl(String urlStr){
        // Returns "" for empty input or when the URL cannot be parsed, e.g. one with no scheme;
        // otherwise it returns the host part without the port.
        if(TextUtils.isEmpty(urlStr)) return "";
        String hostName = "";
        try {
            URL url = new URL(urlStr);
            hostName= url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostName;
    }

    private class DiagnoRunnable implements Runnable{
        private String hostName;
        private List<String> domains;

        public DiagnoRunnable(String hostName,List<String> domains){
            this.hostName = hostName;
            this.domains = domains;
        }

        @Override
        public void run() {
            // Sends ten 64-byte pings and three 1024-byte pings, then traces the route.
            String smallPing = String.format("ping -c %d -s %d %s",10, 64, hostName);
            String largerPing = String.format("ping -c %d -s %d %s",3, 1024, hostName);
            String smallResult = Util.execCmd(smallPing);
            String largeResult = Util.execCmd(largerPing);
            String traceResult = TraceRoute.execTrace(hostName);
            // Reference comparison: a replaced list means this result belongs to an abandoned
            // round, so it is dropped.
            if(domains!=mDomains) return;
            HarvestSima.send(new NetDiagno(hostName,smallResult,largeResult,traceResult));
            // 移除已微诊断的domain
            boolean roundDone;
            // Removal and the emptiness check happen under one lock, so only one worker in the
            // round sees it become empty.
            synchronized (domains) {
                domains.remove(hostName);
                roundDone = domains.size()==0;
            }
            if(roundDone){
                count = 0;
                // stop() was called meanwhile, so no new schedule is created.
                if(diagnoFuture==null) return;
                stop();
                long period = SinaAppAgent.agentConfiguration.getNetdiagnoInterval() * 60 * 1000L;
                // The next round is delayed by a full period, so the interval is measured from the
                // end of this round.
                diagnoFuture = mExecutor.scheduleAtFixedRate(mDiagnoTask, period, period, TimeUnit.MILLISECONDS);
            }

        }
    }

    private static class TraceRoute{
        /**
         * Matches the dotted IPv4 address after "From ", which is the intermediate router
         * reporting the expired TTL.
         */
        private final static String MATCH_TRACE_IP = "(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}";
        private final static Pattern PATTERN_TRACE = Pattern.compile(MATCH_TRACE_IP);

        /**
         * Captures the replying address from the first echo reply line, which shows that the
         * destination was reached.
         */
        private final static String MATCH_PING_IP = "(?<=from ).*(?=: icmp_seq=1 ttl=)";
        private final static Pattern PATTERN_IP = Pattern.compile(MATCH_PING_IP);

        /**
         * Lazy match, so "time=12.3 ms" yields "12.3 ms".
         */
        private final static String MATCH_PING_TIME = "(?<=time=).*?ms";
        private final static Pattern PATTERN_TIME = Pattern.compile(MATCH_PING_TIME);

        /**
         * Traces the route by pinging with TTL 1 through 29. Each hop line holds the TTL, an
         * address or " timeout ", and a time. The trace stops when the destination answers, a
         * command returns empty output, or an exception occurs.
         */
        private static String execTrace(String hostName){
            StringBuilder sb = new StringBuilder();
            boolean isResolved = false;
            int ttl = 1;
            while (!isResolved && ttl<30) {
                try {
                    String pingCmd = String.format("ping -c 1 -t %d %s", ttl,hostName);
                    String rs = Util.execCmd(pingCmd);
                    Matcher matcher = PATTERN_TRACE.matcher(rs);
                    // An intermediate router answered, so it is pinged separately to measure its
                    // round-trip time.
                    if(matcher.find()){
                        String traceIp = matcher.group();
                        String ping = String.format("ping -c 1 %s", traceIp);
                        String pingRs = Util.execCmd(ping);
                        if(TextUtils.isEmpty(pingRs)) return sb.toString();
                        Matcher matcher1 = PATTERN_TIME.matcher(pingRs);
                        if(matcher1.find()){
                            String time = matcher1.group();
                            sb.append(ttl);sb.append("\t\t");
                            sb.append(traceIp);sb.append("\t\t");
                            sb.append(time);sb.append("\t");
                        }else{
                            sb.append(ttl);sb.append("\t\t");
                            sb.append(traceIp);sb.append("\t\t");sb.append(" timeout ");sb.append("\t");
                        }
                        sb.append("\n");
                    }else{
                        // No router reply was found, so the output is checked for a reply from the
                        // destination itself.
                        Matcher matcher1 = PATTERN_IP.matcher(rs);
                        if(matcher1.find()){
                            String ip = matcher1.group();
                            Matcher matcher2 = PATTERN_TIME.matcher(rs);
                            if(matcher2.find()){
                                String time = matcher2.group();
                                sb.append(ttl);sb.append("\t\t");
                                sb.append(ip);sb.append("\t\t");
                                sb.append(time);sb.append("\t");
                            }
                            isResolved = true;
                        }else{
                            // Neither pattern matched: empty output ends the trace, and otherwise
                            // the hop is recorded as a timeout and the loop moves to the next TTL.
                            if(TextUtils.isEmpty(rs)) return sb.toString();
                            sb.append(ttl);sb.append("\t\t");
                            sb.append(" timeout ");sb.append("\t");
                            sb.append("\n");
                        }
                    }
                    ttl++;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            }
            return sb.toString();
        }
    }

}
