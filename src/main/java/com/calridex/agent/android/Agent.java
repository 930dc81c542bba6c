/*
 * Reads the carrier and the network type from the SNLogGlobalPrams singleton. The carrier is never
 * null here, but the network type is passed on as stored, null included.
 */
package com.calridex.agent.android;

import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * The device's network as the statistics SDK, which carries APM's events, last read it.
 */
public class Agent {

    public static String getActiveNetworkCarrier() {
        String carrier = SNLogGlobalPrams.getInstance().carrier;
        return carrier == null ? "" : carrier;
    }

    public static String getActiveNetworkWanType() {
        return SNLogGlobalPrams.getInstance().neType;
    }
}
