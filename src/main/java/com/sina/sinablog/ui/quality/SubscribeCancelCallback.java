/*
 * Completes an unsubscribe request started by SubscribeClickListener. Either outcome re-enables
 * the subscribe button; success clears the introduction's subscribed flag, deselects the icon,
 * sets 订阅 on the bottom bar and on the hosting activity, and logs the introduction id.
 */
package com.sina.sinablog.ui.quality;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribe;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.ChannelSubscribeRequest;

class SubscribeCancelCallback extends ChannelSubscribeRequest.SubscribeCallback {

    final SubscribeClickListener listener;

    SubscribeCancelCallback(SubscribeClickListener listener, Object object) {
        super(object);
        this.listener = listener;
    }

    @Override
    public void onRequestFail(ResponseResult<DataQualitySubscribe> response) {
        listener.holder.subscribeLayout.setClickable(true);
    }

    @Override
    public void onRequestSucc(Object object) {
        listener.holder.subscribeLayout.setClickable(true);
        // Setting the flag on the shared introduction makes the next subscribe tap send an order
        // request and the next bottom bar bind show 订阅.
        listener.adapter.introduction.setSubscribed(false);
        listener.holder.subscribeIcon.setSelected(listener.adapter.introduction.isSubscribed());
        ((QualityDetailActivity)listener.adapter.context).subscribeText.setText("订阅");
        listener.holder.subscribeText.setText("订阅");
        BlogApplication.sinaLogger.logEvent(
                "bksx",
                "DyCancle",
                "C",
                new String[][]{{"tid", listener.adapter.introduction.getId()}});
    }
}
