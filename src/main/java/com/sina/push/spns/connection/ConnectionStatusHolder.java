package com.sina.push.spns.connection;

import com.sina.push.spns.utils.PushConfig;

/**
 * 连接状态结构保持
 * 
 */
public class ConnectionStatusHolder {

	private static ConnectionStatusHolder instance;

	private PushConfig config;

	private ConnectionStatusHolder(PushConfig config) {
		this.config = config;
	}

	/**
	 * Only the first call's config is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized ConnectionStatusHolder getInstance(
			PushConfig config) {
		if (null == instance) {
			instance = new ConnectionStatusHolder(config);
		}

		return instance;
	}

	/**
	 * get current Connection Status
	 * 
	 * @return connection status
	 */
	public int getStatus() {
		// Reads from the config on every call, so nothing is cached here.
		return config.getConnectionStatus();
	}

	/**
	 * set connection status
	 * 
	 * @param status
	 */
	public void setStatus(Integer status) {
		config.setConnectionStatus(status);
	}

	/**
	 * status 0 or 2
	 * 
	 * @return true means client is online
	 */
	public boolean isOnline() {
		int status = getStatus();
		if (status == 0
				|| status == 2) {
			return true;
		}
		return false;
	}

}
