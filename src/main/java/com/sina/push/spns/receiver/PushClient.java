/*
 * Base push client that keeps a list of observers, owns at most one receiver, and turns each event
 * the receiver reports into a push to every observer. start creates and starts the receiver once,
 * and stop shuts it down so a later start builds a new one.
 */
package com.sina.push.spns.receiver;

import android.content.Context;

import com.sina.push.spns.utils.PushLog;

import java.util.ArrayList;
import java.util.Iterator;

public abstract  class PushClient implements ReceiverListener {
	protected ArrayList mObservers =  new ArrayList();
	protected boolean mRunning = false;
	protected boolean mConnected = false;
	protected boolean mAutoReconnect = true;
	protected int mTimeout = 0;
	protected Receiver mReceiver = null;

	protected abstract Receiver initReceiver(Context context);
	public boolean isAutoReconnect() {
		return this.mAutoReconnect;
	}

	public boolean isConnected() {
		return this.mConnected;
	}

	public boolean isRunning() {
		return this.mRunning;
	}

	protected void notifyPush(IEvent evt) {
		Iterator iterator = this.mObservers.iterator();

		while (iterator.hasNext()) {
			IPushObserver obs = (IPushObserver) iterator.next();
			PushLog.debug("mObservers size=" + mObservers.size() + "  obs="+obs);
			obs.onPush(evt);
		}

	}

	/**
	 * The list allows duplicates, so an observer registered twice gets each event twice, and
	 * unregister removes one copy.
	 */
	public void register(IPushObserver obs) {
		this.mObservers.add(obs);
	}

	public void start(Context context)  {
		if (this.mReceiver == null) {
			this.mReceiver = initReceiver(context);
			// The client becomes the listener before receiving starts because a receiver may
			// report an event from within startReceive.
			this.mReceiver.registerListener(this);
			this.mReceiver.startReceive();
		}

	}

	public void stop(Context ctx)  {
		if (this.mReceiver != null) {
			this.mReceiver.stopReceive();
			this.mReceiver = null;
		}

	}

	public void unregister(IPushObserver obs) {
		PushLog.debug("PushClient unregister observer" + obs);
		this.mObservers.remove(obs);
	}
}
