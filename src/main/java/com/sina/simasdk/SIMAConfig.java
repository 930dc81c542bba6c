/*
 * Mutable settings object whose public fields can be assigned directly or through setters that
 * return this for chaining. update() hands the whole object to SNLogManager.updateConfig, which
 * forwards it to SNLogManagerCore, so a chain of setters can end in update() to pass them all at
 * once.
 */
package com.sina.simasdk;

public class SIMAConfig {
	public long maxCount;
	public long maxdata;
	public String unid;
	public boolean isAsync;
	public String deviceid;
	public boolean isHttps;
	/**
	 * Set only by setHttps, so a true value records that HTTPS was chosen explicitly and separates
	 * an explicit false from the default false. Assigning isHttps directly leaves this flag unset.
	 */
	public boolean isHttpsSetting;
	public boolean isDebug;
	public String from;
	public String chwm;
	public String ext;
	public String lbs;
	public boolean realtimeevent;
	public String pk;
	public String uk;
	public String appKey;
	public String uid;

	public String getDeviceid() {
		return deviceid;
	}

	public String getExt() {
		return ext;
	}

	public String getLbs() {
		return lbs;
	}

	public long getMaxCount() {
		return maxCount;
	}

	public long getMaxdata() {
		return maxdata;
	}

	public String getUnid() {
		return unid;
	}

	public boolean isAsync() {
		return isAsync;
	}

	public boolean isHttps() {
		return isHttps;
	}

	public boolean isRealtimeevent() {
		return realtimeevent;
	}

	public SIMAConfig setAppKey(String appKey) {
		this.appKey = appKey;
		return this;
	}

	public SIMAConfig setAsync(boolean isAsync) {
		this.isAsync = isAsync;
		return this;
	}

	public SIMAConfig setChwm(String chwm) {
		this.chwm = chwm;
		return this;
	}

	public SIMAConfig setDebug(boolean isDebug) {
		this.isDebug = isDebug;
		return this;
	}

	public SIMAConfig setDeviceid(String deviceid) {
		this.deviceid = deviceid;
		return this;
	}

	public SIMAConfig setExt(String ext) {
		this.ext = ext;
		return this;
	}

	public SIMAConfig setFrom(String from) {
		this.from = from;
		return this;
	}

	public SIMAConfig setHttps(boolean isHttps) {
		this.isHttpsSetting = true;
		this.isHttps = isHttps;
		return this;
	}

	public SIMAConfig setLbs(String lbs) {
		this.lbs = lbs;
		return this;
	}

	public SIMAConfig setMaxCount(long maxcount) {
		this.maxCount = maxcount;
		return this;
	}

	public SIMAConfig setMaxdata(long maxdata) {
		this.maxdata = maxdata;
		return this;
	}

	public SIMAConfig setPk(String pk) {
		this.pk = pk;
		return this;
	}

	public SIMAConfig setRealtimeevent(boolean realtimeevent) {
		this.realtimeevent = realtimeevent;
		return this;
	}

	public SIMAConfig setUid(String uid) {
		this.uid = uid;
		return this;
	}

	public SIMAConfig setUk(String uk) {
		this.uk = uk;
		return this;
	}

	public SIMAConfig setUnid(String unid) {
		this.unid = unid;
		return this;
	}

	/**
	 * Passes this same instance to the core through SNLogManager.updateConfig.
	 */
	public void update() {
		SNLogManager.updateConfig(this);
	}
}
