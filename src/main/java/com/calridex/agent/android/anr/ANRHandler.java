/*
 * Turns an ANRError into an ANRData report and sends it through HarvestSima. The error's printed
 * stack trace becomes the thread field, and a formatted memory sample becomes the memory field.
 * The other four fields are left empty.
 */
package com.calridex.agent.android.anr;

import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.sample.Sampler;
import com.calridex.agent.android.tracing.Sample;
import com.calridex.agent.android.tracing.SampleValue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;

public class ANRHandler {
	
	public static void handle(ANRError error) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		PrintStream ps = new PrintStream(baos) ;
		error.printStackTrace(ps) ;
		String thread = new String(baos.toByteArray());
		
		ANRData data = new ANRData(sampleMemory(), "", thread, "", "", "");
		HarvestSima.send(data);
	}

	private static String sampleMemory() {
		Sample sample = Sampler.sampleMemory();
		// A missing sample or value gives an empty memory field, so the report is still sent.
		if (sample == null) {
			return "";
		}
		SampleValue sampleValue = sample.getSampleValue();
		if (null == sampleValue) {
			return "";
		}
		// Formats to two decimals: 3.14159 gives 3.14, and 0.5 gives .50 because '#' drops a zero
		// integer part.
		return new DecimalFormat("#.00").format(sampleValue.getValue());
	}
}
