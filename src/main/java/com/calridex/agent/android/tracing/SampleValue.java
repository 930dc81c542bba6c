/*
 * An immutable wrapper for one double reading, such as megabytes of used memory.
 */
package com.calridex.agent.android.tracing;

/**
 * One sampled number.
 */
public class SampleValue {

    private final double value;

    public SampleValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
