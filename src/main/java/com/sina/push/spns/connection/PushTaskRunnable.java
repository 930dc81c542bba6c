/*
 * Loop run on the task thread: it asks the connection for a result code, resets the attempt
 * counter on 0, waits with growing back-off on 48, refreshes the gdid and stops on 17, and stops
 * on 33, 34, 49 or 64.
 */
package com.sina.push.spns.connection;

import android.os.Looper;

import com.sina.push.spns.PushSystemMethod;
import com.sina.push.spns.utils.PushLog;

class PushTaskRunnable implements Runnable {
	final PushTask runner;

	PushTaskRunnable(PushTask runner) {
		this.runner = runner;
	}

	@Override
	public void run() {

		// Gives this thread a Looper, which Android code creating a Handler on it requires.
		Looper.prepare();
		int result;
		try {
			while (runner.running) {
				if (runner.connection == null) {
					continue;
				}
				result = runner.connection.getStateCode();

				if (result == 0) {
					runner.attempts = 0;
				} else if (result == 33
						|| result == 34
						|| result == 49
						|| result == 64) {
					PushLog.debug("PushTaskRunner.stop result:" + result);
					break;
				} else if (result == 17) {
					PushLog.debug("PushTaskRunner GDID_INVALIDATE:" + result);
					PushSystemMethod method = PushSystemMethod
							.getInstance(runner.owner.service.getApplicationContext());
					method.refreshGdid();
					break;
				} else if (result == 48) {
					// network failure: wait before the next attempt
					try {
						if (runner.owner.service.getStateListener() != null) {
							runner.owner.service.getStateListener().onRetry(runner.attempts);
						}
						runner.waiting = true;
						// Sleep length in milliseconds, e.g. attempts 3 gives 120 * 1000 = 120000.
						Thread.sleep(runner.getRetryInterval() * 1000);
					} catch (InterruptedException ex) {
						// interrupted: retry right away
					} finally {
						runner.waiting = false;
						// Counted even when the sleep is interrupted, so the back-off still grows.
						runner.attempts++;
						PushLog.debug("attempts ===" + runner.attempts);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PushLog.debug("PushTaskRunner ex: " + PushLog.getStackTraceString(e));
			runner.owner.statistics.addEvent(String.valueOf(14), SocketPushTask.class.getName(), "startPush", e.getMessage());
		} finally {
			// Resetting every field lets start launch a fresh thread after this one exits by any
			// path.
			runner.running = false;
			runner.waiting = false;
			runner.thread = null;
			runner.attempts = 0;
		}
		Looper.myLooper().quit();
		Looper.loop();
	}

}
