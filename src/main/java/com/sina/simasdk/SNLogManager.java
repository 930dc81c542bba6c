/*
 * Static entry points that hold no state and forward each call to a singleton. SNLogManagerCore
 * handles initialization, identity and sending settings, SNSessionMonitor handles activity and app
 * lifecycle events, and SIMALogger supplies its name. stop() is the only method that reaches
 * several components: it shuts down the session monitor and then both cache managers.
 */
package com.sina.simasdk;

import android.app.Activity;
import android.content.Context;

import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.core.SIMALogger;

public class SNLogManager {
	public static boolean addLogger(ISNLogger iSNLogger) {
		return SNLogManagerCore.getInstance().addLogger(iSNLogger);
	}

	public static void disallowSend(boolean disallowSend) {
		SNLogManagerCore.getInstance().disallowSend(disallowSend);
	}

	public static void generateDid(Context context) {
		SNLogManagerCore.getInstance().generateDid(context);
	}

	public static String getSIMALoggerName() {
		return SIMALogger.getInstance().getName();
	}

	public static boolean initWithParams(Context context, SIMAConfig simaConfig) {
		return SNLogManagerCore.getInstance().initWithParams(context, simaConfig);
	}

	/**
	 * Per activity, only pause and resume are forwarded to the session monitor; onActivityStopped
	 * has an empty body and reaches nothing.
	 */
	public static void onActivityPaused(Activity activity) {
		SNSessionMonitor.getInstance().onPause(activity);
	}

	public static void onActivityResumed(Activity activity) {
		SNSessionMonitor.getInstance().onResume(activity);
	}

	public static void onActivityStopped(Activity activity) {
	}

	public static void onApplicationEnterBackground() {
		SNSessionMonitor.getInstance().appEnterBackground();
	}

	public static void onApplicationEnterForeground() {
		SNSessionMonitor.getInstance().appEnterForeground();
	}

	public static void sendAppListEvent() {
		SNLogManagerCore.getInstance().sendAppListEvent();
	}

	/**
	 * Still forwarded despite the deprecation. SIMAConfig.setUid followed by update is the other
	 * path that carries a uid.
	 */
	@Deprecated
	public static void setUid(String str) {
		SNLogManagerCore.getInstance().setUid(str);
	}

	/**
	 * Stops session tracking first, then the instant cache manager, then the non-instant one, in
	 * that order.
	 */
	public static void stop() {
		SNSessionMonitor.getInstance().stop();
		InstantCacheManager.stop();
		NonInstantCacheManager.stop();
	}

	public static void updateAsync(boolean z) {
		SNLogManagerCore.getInstance().updateAsync(z);
	}

	/**
	 * SIMAConfig.update() also arrives here, so both routes reach the same core method.
	 */
	public static void updateConfig(SIMAConfig sIMAConfig) {
		SNLogManagerCore.getInstance().updateConfig(sIMAConfig);
	}

	/**
	 * 配置服务器
	 */
	public static void updateDevLogServer(String logServer, int logServer_port) {
		SNLogManagerCore.getInstance().updateDevLogServer(logServer, logServer_port);
	}

	public static void updateLogServerIsHttps(boolean value) {
		SNLogManagerCore.getInstance().updateLogServerIsHttps(value);
	}

	public static void updateMaxdata(long maxdata) {
		SNLogManagerCore.getInstance().updateMaxdata(maxdata);
	}

	public static void updateRealtimeevent(boolean value) {
		SNLogManagerCore.getInstance().updateRealtimeevent(value);
	}

	public static void updateSeverTime(long l) {
		SNLogManagerCore.getInstance().updateSeverTime(l);
	}

	public static void updateStepNum(int i) {
		SNLogManagerCore.getInstance().updateStepNum(i);
	}

	public static void updateStepTimeLong(int i) {
		SNLogManagerCore.getInstance().updateStepTimeLong(i);
	}
	
	public static void updateUserIP(String ip) {
		SNLogManagerCore.getInstance().updateUserIP(ip); 
	}
	

}
