/*
 * A single-level log sink: callers can only write warnings.
 */
package com.calridex.agent.android.logging;

/**
 * The agent's log.
 */
public interface AgentLog {
    void warning(String message);
}
