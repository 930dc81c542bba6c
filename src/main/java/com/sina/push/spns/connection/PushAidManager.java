package com.sina.push.spns.connection;

import android.text.TextUtils;

import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.StatLogger;

/**
 * Keeps the stored aid up to date.
 */
public class PushAidManager {

	private static PushAidManager instance;

	private Thread thread = null;
	private volatile boolean running = false;
	private String updateUrl = "https://api.weibo.cn/2/push/update.php";
	private final int maxAttempts;
	private final long shortInterval;
	private final long longInterval;

	private SinaPushService service;
	private PushConfig config;
	private StatLogger statistics;


	private PushAidManager(SinaPushService service) {
		maxAttempts = 3;
		shortInterval = 20000L;
		longInterval = 600000L;
		this.service = service;
		this.config = service.getPrefs();
		this.statistics = service.getStatLogger();
	}

	/**
	 * Get instance of push aid manager
	 * 
	 * @param service
	 * @return instance of PushAidManager
	 */
	public synchronized static PushAidManager getInstance(SinaPushService service) {
		if (instance == null) {
			instance = new PushAidManager(service);
		}
		return instance;
	}

	/**
	 * Stores the aid if it differs from the current one.
	 * 
	 * @param aid
	 * @return true if config updated
	 */
	public boolean updateAid(String aid) {
		if (TextUtils.isEmpty(aid))
			return false;
		if (this.config.getAid().equals(aid)) {
			return false;
		} else {
			this.config.setAidData("");
			this.config.setAid(aid);
			return true;
		}
	}

}
