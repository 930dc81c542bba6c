/*
 * Hands every caller the same AgentLog instance, created once when the class loads. Its warnings
 * go to android.util.Log at warning level.
 */
package com.calridex.agent.android.logging;

import android.util.Log;

/**
 * Hands out the agent's log, which writes to the device log under the tag "<apm-agent>".
 */
public class AgentLogManager {

    private static final AgentLog log = new AgentLog() {
        @Override
        public void warning(String message) {
            Log.w("<apm-agent>", message);
        }
    };

    public static AgentLog getAgentLog() {
        return log;
    }
}
