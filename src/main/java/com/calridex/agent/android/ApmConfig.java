/*
 * Holds the monitoring SDK's collection settings as public mutable fields, together with a nested
 * LogConfig type that pairs a sample rate with a rule string. Each setter assigns one field and
 * returns the same instance, so callers can build a config in a single chained expression such as
 * new ApmConfig().setApmSwitch(1).setCrashConfig(new LogConfig(0.5, r)). No setter validates its
 * argument, and no method reads or combines the fields, so any interpretation happens in the code
 * that consumes this object.
 */
package com.calridex.agent.android;

import java.util.Set;

/**
 * 采集配置
 * <pre>
 * servertime 服务器时间戳
 * limitedTime 最小采集周期
 * apmSwitch 本SDK总开关
 * anrSwitch ANR开关
 * webviewSwitch webview慢请求
 * crashSwitch crash开关
 * webviewErrorSwitch webview javascript错误
 * netdiagnoSwitch 网络诊断开关
 * apmDomains 需要监控的域名
 * apmApiUrl 需要监控的接口
 * </pre>
 */
public class ApmConfig {
    public long servertime;
    public int limitedTime;
    /**
     * Without initializers these two upload settings, like limitedTime and netdiagnoInterval,
     * start at 0, so an unset value cannot be told apart from an explicit 0.
     */
    public int uploadStepTimeLong;
    public int uploadStepNum;
    /**
     * The switches start at -1 rather than Java's default 0, so a switch that no setter has
     * touched stays distinct from one explicitly set to 0 or 1.
     */
    public int apmSwitch = -1;
    public int anrSwitch = -1;
    public int webviewSwitch = -1;
    public int webviewErrorSwitch = -1;
    public int crashSwitch = -1;
    public int netdiagnoSwitch = -1;
    /**
     * These sets stay null until their setters run, so readers must handle null as well as empty.
     */
    public Set<String> apmDomains;
    public Set<String> apmApiUrl;
    public Set<String> apmResponseApiUrl;
    public Set<String> netdiagnoDomains;
    /**
     * One LogConfig per collection category; each is null until assigned, and two categories may
     * share the same instance if a caller passes it twice.
     */
    public LogConfig crashConfig;
    public LogConfig anrConfig;
    public LogConfig networkConfig;
    public LogConfig errorConfig;
    public LogConfig webviewConfig;
    public LogConfig webviewErrorConfig;
    public LogConfig netdiagnoConfig;
    public String clientip;
    public int netdiagnoInterval;

    /**
     * Returning this instead of void is what allows the chained style; every setter below follows
     * the same pattern.
     */
    public ApmConfig setServertime(long servertime) {
        this.servertime = servertime;
        return this;
    }

    public ApmConfig setUploadStepNum(int uploadStepNum) {
        this.uploadStepNum = uploadStepNum;
        return this;
    }

    public ApmConfig setUploadStepTimeLong(int uploadStepTimeLong) {
        this.uploadStepTimeLong = uploadStepTimeLong;
        return this;
    }

    public ApmConfig setLimitedTime(int limitedTime) {
        this.limitedTime = limitedTime;
        return this;
    }

    public ApmConfig setApmSwitch(int apmSwitch) {
        this.apmSwitch = apmSwitch;
        return this;
    }

    public ApmConfig setAnrSwitch(int anrSwitch) {
        this.anrSwitch = anrSwitch;
        return this;
    }

    public ApmConfig setCrashSwitch(int crashSwitch) {
        this.crashSwitch = crashSwitch;
        return this;
    }

    public ApmConfig setWebviewSwitch(int webviewSwitch) {
        this.webviewSwitch = webviewSwitch;
        return this;
    }

    public ApmConfig setWebviewErrorSwitch(int webviewErrorSwitch) {
        this.webviewErrorSwitch = webviewErrorSwitch;
        return this;
    }

    public ApmConfig setNetdiagnoSwitch(int netdiagnoSwitch) {
        this.netdiagnoSwitch = netdiagnoSwitch;
        return this;
    }

    public ApmConfig setNetdiagnoInterval(int netdiagnoInterval) {
        this.netdiagnoInterval = netdiagnoInterval;
        return this;
    }

    /**
     * The caller's set is stored by reference, not copied, so later changes the caller makes to
     * that set show up through this config.
     */
    public ApmConfig setApmDomains(Set<String> apmDomains) {
        this.apmDomains = apmDomains;
        return this;
    }

    public ApmConfig setApmApiUrl(Set<String> apmApiUrl) {
        this.apmApiUrl = apmApiUrl;
        return this;
    }

    public ApmConfig setApmResponseApiUrl(Set<String> apmResponseApiUrl) {
        this.apmResponseApiUrl = apmResponseApiUrl;
        return this;
    }

    public ApmConfig setNetdiagnoDomains(Set<String> netdiagnoDomains) {
        this.netdiagnoDomains = netdiagnoDomains;
        return this;
    }

    public ApmConfig setCrashConfig(LogConfig crashConfig) {
        this.crashConfig = crashConfig;
        return this;
    }

    public ApmConfig setAnrConfig(LogConfig anrConfig) {
        this.anrConfig = anrConfig;
        return this;
    }

    public ApmConfig setNetworkConfig(LogConfig networkConfig) {
        this.networkConfig = networkConfig;
        return this;
    }

    public ApmConfig setErrorConfig(LogConfig errorConfig) {
        this.errorConfig = errorConfig;
        return this;
    }

    public ApmConfig setWebviewConfig(LogConfig webviewConfig) {
        this.webviewConfig = webviewConfig;
        return this;
    }

    public ApmConfig setWebviewErrorConfig(LogConfig webviewErrorConfig) {
        this.webviewErrorConfig = webviewErrorConfig;
        return this;
    }

    public ApmConfig setNetdiagnoConfig(LogConfig netdiagnoConfig) {
        this.netdiagnoConfig = netdiagnoConfig;
        return this;
    }

    public ApmConfig setClientip(String clientip) {
        this.clientip = clientip;
        return this;
    }

    /**
     * Static nested class, so a LogConfig can be created without an enclosing ApmConfig instance.
     */
    public static class LogConfig {
        public double sampleRate;
        public String rule;

        public LogConfig setRule(String rule) {
            this.rule = rule;
            return this;
        }

        public LogConfig setSampleRate(double sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        /**
         * Leaves sampleRate at 0.0 and rule at null until the setters are called.
         */
        public LogConfig() {
        }

        /**
         * Arguments come in the order sampleRate, then rule, so a call like new LogConfig(0.5, r)
         * sets sampleRate to 0.5 and rule to r.
         */
        public LogConfig(double sampleRate, String rule) {
            this.rule = rule;
            this.sampleRate = sampleRate;
        }

    }
}
