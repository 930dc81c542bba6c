/*
 * Binds each channel into a row with cover, title, first tag, themed colours and a subscribe
 * toggle. Tapping the row opens `QualityDetailActivity` with the cover and channel id; tapping the
 * toggle sends a cancel or an order through one shared `ChannelSubscribeRequest`, chosen by the
 * holder's current flag. The bean carries no subscription state: the adapter keeps a set of ids
 * unsubscribed during its life, and every bind derives the holder's flag from that set, so reused
 * rows show the right state. Success callbacks update the flag, the button, the set and the event
 * log together.
 */
package com.sina.sinablog.ui.quality;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribe;
import com.sina.sinablog.models.jsonui.quality.QualitySubscribeMine;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.ChannelSubscribeRequest;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import java.util.HashSet;
import java.util.Set;

public class QualityMineAdapter extends BaseRecyclerAdapter<BaseViewHolder, QualitySubscribeMine.ChannelListBean> implements BaseViewHolder.ViewHolderClickListener {
    private static final String TAG = "d";

    private Context context;
    private ChannelSubscribeRequest subscribeRequest;
    /**
     * Ids unsubscribed successfully through this adapter; a later successful order removes them
     * again. Any id not in the set is shown as subscribed.
     */
    private final Set<String> unsubscribedIds = new HashSet<String>();

    public QualityMineAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
    }

    protected void onThemeChanged(int themeMode) {
        // Rebinds every row so `handlerViewHolder` reapplies the theme-dependent colours and
        // resources.
        notifyDataSetChanged();
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof MineViewHolder) {
            MineViewHolder mineViewHolder = (MineViewHolder) holder;
            QualitySubscribeMine.ChannelListBean bean = getItem(position);
            Glide.with(context).load(bean.getChannel_img()).placeholder(R.mipmap.default_icon_for_article).dontAnimate().into(mineViewHolder.coverView);
            mineViewHolder.titleView.setText(bean.getChannel_title());
            // Only the first tag is shown; a null or empty tag list hides the line.
            if (bean.getChannel_tags() != null && bean.getChannel_tags().size() > 0) {
                mineViewHolder.descView.setVisibility(View.VISIBLE);
                mineViewHolder.descView.setText(bean.getChannel_tags().get(0));
            } else {
                mineViewHolder.descView.setVisibility(View.GONE);
            }
            //设置状态
            mineViewHolder.subscribed = !unsubscribedIds.contains(bean.getChannel_id());
            // Recomputed on every bind because holders move between positions and would otherwise
            // keep another row's state.
            mineViewHolder.subscribeButton.updateUI(false, mineViewHolder.subscribed);
            //  样式
            mineViewHolder.titleView.setTextColor(textColor1);
            mineViewHolder.descView.setTextColor(textColor2);
            mineViewHolder.dividerView.setBackgroundColor(dividerColor);
            mineViewHolder.frameView.setBackgroundResource(roundCornerResId);
            mineViewHolder.coverView.setAlpha(imgAlpha);
            mineViewHolder.subscribeButton.setTextColor(attentionTextColorList);
            mineViewHolder.subscribeButton.setmIconAdd(attentionAddIcon);
            mineViewHolder.subscribeButton.setBackgroundResource(attentionResId);
            mineViewHolder.subscribeButton.setOnClickListener(mineViewHolder);
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View rootView, int viewType) {
        // The adapter itself is passed as the holder's click listener, so taps come back to
        // `holderOnClickListener`.
        return new MineViewHolder(rootView, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_quality_mine;
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder baseViewHolder, int position) {
        final MineViewHolder holder = (MineViewHolder) baseViewHolder;
        final QualitySubscribeMine.ChannelListBean bean = getItem(position);
        int id = v.getId();
        // Any tap other than the toggle opens the detail screen and logs the channel id.
        if (id != R.id.subscribe) {
            context.startActivity(new Intent(context, QualityDetailActivity.class)
                    .putExtra("cover_uri", bean.getChannel_img())
                    .putExtra("subject_id", bean.getChannel_id()));
            BlogApplication.sinaLogger.logEvent("myDy", "Tobksx", "C", new String[][]{{"tid", bean.getChannel_id()}});
        } else {
            // Progress is shown before the request; both success and failure callbacks redraw the button.
            holder.subscribeButton.showProgress(true);
            if (subscribeRequest == null) subscribeRequest = new ChannelSubscribeRequest();
            // Direction comes from the flag at tap time. Example: a subscribed row sends a cancel;
            // on success the flag becomes false and the id enters the set, so the next bind shows
            // it unsubscribed.
            if (holder.subscribed) {
                subscribeRequest.cancelOrderChannel(new ChannelSubscribeRequest.SubscribeCallback(TAG) {
                    @Override
                    public void onRequestSucc(Object data) {
                        // The assignment sets the flag and passes the new value to the button in
                        // one step.
                        holder.subscribeButton.updateUI(false, holder.subscribed = false);
                        unsubscribedIds.add(bean.getChannel_id());
                        BlogApplication.sinaLogger.logEvent("myDy", "DyCancle", "C", new String[][]{{"tid", bean.getChannel_id()}});
                    }

                    @Override
                    public void onRequestFail(ResponseResult<DataQualitySubscribe> response) {
                        // Redraws with the unchanged flag, so the row keeps its previous state.
                        holder.subscribeButton.updateUI(false, holder.subscribed);
                    }
                }, bean.getChannel_id());
            } else {
                subscribeRequest.orderChannel(new ChannelSubscribeRequest.SubscribeCallback(TAG) {

                    @Override
                    public void onRequestSucc(Object data) {
                        holder.subscribeButton.updateUI(false, holder.subscribed = true);
                        unsubscribedIds.remove(bean.getChannel_id());
                        BlogApplication.sinaLogger.logEvent("myDy", "Dybtn", "C", new String[][]{{"tid", bean.getChannel_id()}});

                    }

                    @Override
                    public void onRequestFail(ResponseResult<DataQualitySubscribe> response) {
                        holder.subscribeButton.updateUI(false, holder.subscribed);
                    }
                }, bean.getChannel_id());
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder baseViewHolder, int position) {
    }

    static class MineViewHolder extends BaseViewHolder {
        ImageView coverView;
        View frameView;
        TextView titleView, descView;
        ProgressView subscribeButton;
        View dividerView;
        /**
         * Default only; every bind overwrites it from the unsubscribed-id set.
         */
        boolean subscribed = true;

        public MineViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            frameView = itemView.findViewById(R.id.frame);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(R.id.desc);
            subscribeButton = (ProgressView) itemView.findViewById(R.id.subscribe);
            // Labels are set once per holder, not per bind.
            subscribeButton.setTextOff("已订阅");
            subscribeButton.setTextOn("订阅");
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
