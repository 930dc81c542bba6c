/*
 * Body of each HTTP pull thread. It prepares a Looper for the thread and runs one doRequest of the
 * given type, recording any uncaught exception as event 14. Afterwards it always clears the task's
 * running flag and thread reference.
 */
package com.sina.push.spns.connection;

import android.os.Looper;

import com.sina.push.spns.utils.PushLog;

/**
 * http request runner
 */
class HttpPushTaskRunner implements Runnable {
	final HttpPushTask task;
	final int type;

	HttpPushTaskRunner(HttpPushTask task,int type) {
		this.task = task;
		this.type =type;
	}

	@Override
	public void run() {
		Looper.prepare();
		
		try {
			task.doRequest(this.type);
		} catch(Exception e){
			e.printStackTrace();
			PushLog.debug("HttPPushTaskRunner ex: "+PushLog.getStackTraceString(e));
			this.task.statistics
			.recordException(String.valueOf(14),
							HttpPushTask.class.getName(), "startHttpPush",
							e.getMessage());
		}
		finally {
			task.running = false;
			task.thread = null;
		}		
		Looper.myLooper().quit();
		Looper.loop();

	}

}
