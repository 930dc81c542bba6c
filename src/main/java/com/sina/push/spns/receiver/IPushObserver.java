/*
 * Single callback through which every event kind, aid or packet, reaches the app.
 */
package com.sina.push.spns.receiver;

/** What the app implements (PushMsgRecvService) to get pushed data and aid changes. */
public interface IPushObserver {
    void onPush(IEvent event);
}
