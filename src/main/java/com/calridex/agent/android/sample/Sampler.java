/*
 * Measures used heap as total minus free memory, in megabytes. Example: 67108864 bytes total and
 * 16777216 free give 48.0.
 */
package com.calridex.agent.android.sample;

import com.calridex.agent.android.tracing.Sample;
import com.calridex.agent.android.tracing.SampleValue;

/**
 * Samples the process: the memory it uses, in megabytes.
 */
public class Sampler {

    public static Sample sampleMemory() {
        Runtime runtime = Runtime.getRuntime();
        double used = (runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024.0);
        return new Sample(new SampleValue(used));
    }
}
