/*
 * Holds the six text fields of one ANR report; they are set once in the constructor and are only
 * read afterwards through the getters.
 */
package com.calridex.agent.android.anr;

public class ANRData {

	private String memoryConsume;
	
	private String overplusPower;
	
	private String thread;
	
	private String syslog;
	
	private String netrequest;
	
	private String detail;
	
	/**
	 * Stores each argument as given, with no null checks. ANRHandler fills only the memory and
	 * thread fields and passes empty strings for the rest.
	 */
	public ANRData(String memoryConsume, String overplusPower, String thread, String syslog, String netrequest, String detail) {
		this.memoryConsume = memoryConsume;
		this.overplusPower = overplusPower;
		this.thread = thread;
		this.syslog = syslog;
		this.netrequest = netrequest;
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
	
	public String getMemoryConsume() {
		return memoryConsume;
	}
	
	public String getNetrequest() {
		return netrequest;
	}
	
	public String getOverplusPower() {
		return overplusPower;
	}
	
	public String getSyslog() {
		return syslog;
	}
	
	public String getThread() {
		return thread;
	}
	
}
