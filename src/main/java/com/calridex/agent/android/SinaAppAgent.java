/*
 * Holds one static AgentConfiguration that the chainable with methods write and the is and get
 * methods read. withApmConfig replaces the whole ApmConfig reference at once. Each getter reads
 * the current reference anew, so two getter calls in a row can see two different configs.
 */
package com.calridex.agent.android;

import java.util.Set;

/**
 * The APM agent: the switch the settings screen turns off, and the configuration that the
 * harvest (HarvestSima), the net diagnosis and the ANR report read, which the application gives
 * at its start. Until then no URL list is set, and no call's timings are reported.
 */
public class SinaAppAgent {

    /**
     * Static and final: every caller shares it, whatever instance getInstance returns.
     */
    public static final AgentConfiguration agentConfiguration = new AgentConfiguration();

    private static final SinaAppAgent instance = new SinaAppAgent();

    public static SinaAppAgent getInstance() {
        return instance;
    }

    /**
     * Returns this so calls can be chained, for example
     * getInstance().withApplicationEnableAPM(true).withApmConfig(c).
     */
    public SinaAppAgent withApplicationEnableAPM(boolean enable) {
        agentConfiguration.apmEnabled = enable;
        return this;
    }

    /** The switches, URL lists and sampling that the harvest reads from now on. */
    public SinaAppAgent withApmConfig(ApmConfig config) {
        // Must not be null, because every getter reads its fields.
        agentConfiguration.config = config;
        return this;
    }

    /**
     * The switches, lists and sampling of an ApmConfig; a switch is on when it is 1, and the
     * network and error sampling default to every call.
     */
    public static class AgentConfiguration {

        /**
         * getNetworkConfig and getErrorConfig return this shared object when the config gives
         * none.
         */
        private static final ApmConfig.LogConfig ALL = new ApmConfig.LogConfig(1.0, null);

        /**
         * Volatile, so a switch or a config set on one thread is seen by readers on other threads;
         * APM starts switched on.
         */
        volatile boolean apmEnabled = true;
        volatile ApmConfig config = new ApmConfig();

        public boolean isAPMEnable() {
            // Unlike the other switches, APM is on for any nonzero apmSwitch, such as 2, and it
            // also needs apmEnabled.
            return apmEnabled && config.apmSwitch != 0;
        }

        public boolean isANREnable() {
            // Only exactly 1 turns it on; values such as 0, 2 or -1 leave ANR off.
            return config.anrSwitch == 1;
        }

        public boolean isCrashEnable() {
            return config.crashSwitch == 1;
        }

        public boolean isNetdiagnoEnable() {
            return config.netdiagnoSwitch == 1;
        }

        public boolean isWebviewEnable() {
            return config.webviewSwitch == 1;
        }

        public boolean isWebviewErrorEnable() {
            return config.webviewErrorSwitch == 1;
        }

        public ApmConfig.LogConfig getNetworkConfig() {
            return config.networkConfig == null ? ALL : config.networkConfig;
        }

        public ApmConfig.LogConfig getErrorConfig() {
            return config.errorConfig == null ? ALL : config.errorConfig;
        }

        public ApmConfig.LogConfig getAnrConfig() {
            // Unlike the network and error getters, these getters have no fallback and can return
            // null.
            return config.anrConfig;
        }

        public ApmConfig.LogConfig getCrashConfig() {
            return config.crashConfig;
        }

        public ApmConfig.LogConfig getNetdiagnoConfig() {
            return config.netdiagnoConfig;
        }

        public ApmConfig.LogConfig getWebviewConfig() {
            return config.webviewConfig;
        }

        public ApmConfig.LogConfig getWebviewErrorConfig() {
            return config.webviewErrorConfig;
        }

        /**
         * Returns the config's own set reference, not a copy.
         */
        public Set<String> getApmApiUrl() {
            return config.apmApiUrl;
        }

        public Set<String> getApmResponseApiUrl() {
            return config.apmResponseApiUrl;
        }

        public Set<String> getNetdiagnoDomains() {
            return config.netdiagnoDomains;
        }

        public int getNetdiagnoInterval() {
            return config.netdiagnoInterval;
        }

        public String getClientIp() {
            // A null IP becomes ""; servertime and limitedTime are returned as stored.
            return config.clientip == null ? "" : config.clientip;
        }

        public long getServerTime() {
            return config.servertime;
        }

        public int getTimeoutInterval() {
            return config.limitedTime;
        }
    }
}
