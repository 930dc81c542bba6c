/*
 * Owns the worker thread of a push task, its running and waiting flags and the failed-attempt
 * count; PushTaskRunnable reads and resets these fields as it loops.
 */
package com.sina.push.spns.connection;

class PushTask {

	final SocketPushTask owner;

	SocketPushTask connection;

	volatile boolean running, waiting;

	Thread thread;

	public PushTask(SocketPushTask owner, SocketPushTask connection) {
		this.owner = owner;
		running = false;
		waiting = false;
		thread = null;
		this.connection = connection;
	}
	final long getAttempts(){
		return attempts;
	}

	/**
	 * Back-off in seconds: attempts 0 to 2 give 10, 3 to 6 give 120, 7 or more give 600.
	 */
	final int getRetryInterval(){
		int value = 10;
		if (attempts > 6) {
			value = 600;
		} else if (attempts > 2) {
			value = 120;
		}
		return value;
	}
	long attempts;

	public void start() {
		Thread old = thread;
		// Joining a previous thread keeps two task threads from running at once; the
		// current-thread check avoids a thread joining itself.
		if (old != null && old != Thread.currentThread()) {
			try {
				old.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		running = true;
		connection.currentState = connection.idleState;
		thread = new Thread(new PushTaskRunnable(this));
		thread.setName("SocketPush-task");
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			if(connection != null){
				connection.disconnect();
			}
		}
	}

	public void interruptThread() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	boolean isRunning() {
		return running;
	}

	boolean isWaiting() {
		return waiting;
	}
}
