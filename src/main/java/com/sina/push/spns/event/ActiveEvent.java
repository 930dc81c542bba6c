/*
 * Base for an event that holds a received packet and a follow-up PushEvent, which release runs.
 */
package com.sina.push.spns.event;

import com.sina.push.spns.response.PushDataPacket;

/**
 * 活动事件定义
 *
 */
public abstract class ActiveEvent {

	/** 待处理消息事件 */
	protected PushEvent pushEvent;

	/** 活动事件的内容 */
	protected PushDataPacket packet;

	/**
	 * 执行待处理的消息事件并释放引用
	 */
	public void release() {
		packet = null;
		// pushEvent must be set before release is called, and release cannot run twice because the
		// second call finds pushEvent null.
		pushEvent.execute();
		pushEvent = null;
	}

	/**
	 * 子类实现该方法
	 */
	public abstract void handle();

}
