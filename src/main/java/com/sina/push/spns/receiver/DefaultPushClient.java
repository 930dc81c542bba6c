/*
 * Supplies the one shared push client; its receiver talks to the push service, and it forwards
 * every receiver event straight to the registered observers.
 */
package com.sina.push.spns.receiver;

import android.content.Context;

public class DefaultPushClient extends PushClient {
    private static volatile DefaultPushClient sClient = null;
    private DefaultPushClient(Context context) {

    }

    /**
     * Only the first call creates the instance, double-checked on the volatile field; later calls
     * return that instance and their context goes unused.
     */
    public static DefaultPushClient getNewInstance(Context context){
        if(sClient == null){
            synchronized (DefaultPushClient.class){
                if(sClient == null){
                    sClient = new DefaultPushClient(context);
                }
            }
        }
        return sClient;
    }

    @Override
    protected Receiver initReceiver(Context context) {
        return new PushServiceReceiver(context);
    }

    @Override
    public void onReceiveEvent(IEvent event) {
        notifyPush(event);
    }
}
