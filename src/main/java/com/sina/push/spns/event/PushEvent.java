/*
 * Base for a deferred action: ActiveEvent.release calls the package-private execute, which hands
 * off to the subclass's doExecute. Code outside this package cannot call execute directly.
 */
package com.sina.push.spns.event;

/**
 * 消息事件对象
 *
 */
public abstract class PushEvent {
	/**
	 * 业务类型
	 */
	private static final int[] businessTypes = new int[] {
			1000, 1001, 1002, 1003, 1004, 1006, 1009, 1010 };
	/**
	 * 业务类型对应的UI显示ICON名称
	 */
	private static final String[] iconNames = new String[] {
			"sinapush_sys_icon", "sinapush_news_icon", "sinapush_blogs_icon",
			"sinapush_tqt_icon", "sinapush_weibo_icon", "sinapush_weiyou_icon",
			"sinapush_imark_icon", "sinapush_kandian_icon" };

	/**
	 * 执行该事件
	 */
	void execute() {
		doExecute();
	}

	/**
	 * 子类需要实现该方法
	 */
	protected abstract void doExecute();
}
