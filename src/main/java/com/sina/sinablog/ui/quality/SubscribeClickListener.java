/*
 * Handles taps on the bottom bar's subscribe button. Guests are sent to login with a DoLoginEvent.
 * Others get the button disabled and a subscribe or unsubscribe request for the introduction id,
 * and the matching callback re-enables the button when the request finishes.
 */
package com.sina.sinablog.ui.quality;

import android.view.View;

import com.sina.sinablog.models.event.DoLoginEvent;
import com.sina.sinablog.network.quality.ChannelSubscribeRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;

import de.greenrobot.event.EventBus;

class SubscribeClickListener implements View.OnClickListener {

    final QualityAdapter adapter;

    final QualityAdapter.BottomViewHolder holder;

    SubscribeClickListener(QualityAdapter adapter, QualityAdapter.BottomViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (LoginManager.getInstance().isGuest()) {
            ActivityNavigator.startLoginOrMain(adapter.context, false);
            EventBus.getDefault().post(new DoLoginEvent());
            return;
        }
        holder.subscribeLayout.setClickable(false);
        // One ChannelSubscribeRequest is stored on the adapter and reused for every later tap.
        if (adapter.subscribeRequest == null) {
            adapter.subscribeRequest = new ChannelSubscribeRequest();
        }
        // A null subscribed flag counts as not subscribed, so the tap subscribes.
        if (adapter.introduction.isSubscribed() != null && adapter.introduction.isSubscribed()) {
            adapter.subscribeRequest.cancelOrderChannel(new SubscribeCancelCallback(this, QualityAdapter.REQUEST_TAG),
                    adapter.detail.getIntroduction().getId());
        } else {
            adapter.subscribeRequest.orderChannel(new SubscribeCallback(this, QualityAdapter.REQUEST_TAG),
                    adapter.detail.getIntroduction().getId());
        }
    }
}
