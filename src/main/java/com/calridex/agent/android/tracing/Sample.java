/*
 * Pairs a SampleValue with the wall-clock time, in epoch milliseconds, at which this Sample object
 * was constructed.
 */
package com.calridex.agent.android.tracing;

/**
 * A sample taken at a time.
 */
public class Sample {

    private final long timestamp = System.currentTimeMillis();
    private final SampleValue sampleValue;

    public Sample(SampleValue sampleValue) {
        this.sampleValue = sampleValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SampleValue getSampleValue() {
        return sampleValue;
    }
}
