/*
 * Times how long the app stays in the foreground, using AppBootHelper events: cold boot and resume
 * set the session start, and each pause adds the time since then to a total and sends it in whole
 * seconds through ActiveTimeApi. Example: resume at 0 ms and pause at 125400 ms send 125 seconds
 * and reset the total.
 */
package com.sina.sinablog.util;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.MyReadRecordItem;
import com.sina.sinablog.network.ActiveTimeApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.utils.NetworkUtils;

public class ReadDurationTracker implements AppBootHelper.AppBootListener {

	private static ReadDurationTracker instance = null;
	private static long sessionStartMillis = 0;
	private long accumulatedMillis = 0;
	private static long lastResumeMillis = 0;
	
	private void reportReadDuration(){
        long deltaT = lastResumeMillis-sessionStartMillis;
        if(deltaT >= 0){
            accumulatedMillis = accumulatedMillis + deltaT;
            // When offline it returns before resetting, so the time carries over to the next
            // report.
            if (!NetworkUtils.isNetworkConnected(BlogApplication.getInstance())) {
                return;
            }
            new ActiveTimeApi().setActiveTime(new ActiveTimeApi.SetActiveTimeTask(ReadDurationTracker.class.getSimpleName()) {
                @Override
                public void onRequestSucc(Object data) {}

				@Override
				public void onRequestFail(ResponseResult<MyReadRecordItem> result) {}
			}, accumulatedMillis / 1000);
			accumulatedMillis = 0;
		}
	}
	
	public static ReadDurationTracker getInstance() {
		if(instance == null) {
			instance = new ReadDurationTracker();
		}
		
		return instance;
	}
	

	@Override
	public void onColdBoot() {
		sessionStartMillis = System.currentTimeMillis();
		lastResumeMillis = sessionStartMillis;
	}

	@Override
	public void onWarmBoot() {
		
	}

	@Override
	public void onResume() {
		sessionStartMillis = System.currentTimeMillis();
		lastResumeMillis = sessionStartMillis;
	}

	@Override
	public void onPause() {
		lastResumeMillis = System.currentTimeMillis();
		reportReadDuration();		
	}

	public long getCurrentReadDuration(){
		// Adds the time since the last resume or pause stamp to the total not yet sent.
		return System.currentTimeMillis()-lastResumeMillis+accumulatedMillis;
	}
}
