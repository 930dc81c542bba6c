/*
 * Binds the user's created themes into rows, each showing either a status label or a contribute
 * button driven by the item's contribute status and attention state. A tap on the button calls
 * ThemeContributeUtils.addContribute with the stored id as the article id. That helper marks the
 * item in progress (state 110), sends the request, and then calls notifyItemChanged so this
 * adapter rebinds the row with the new status. Avatars load through Glide with a shared
 * rounded-corner transformation.
 */
package com.sina.sinablog.ui.article.contribute;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.jsonui.topic.IAttentionOption;
import com.sina.sinablog.models.jsonui.topic.IContributeOption;
import com.sina.sinablog.models.jsonui.topic.UserCreateThemeInfo;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ThemeContributeAdapter extends BaseRecyclerAdapter<
        ThemeContributeAdapter.ContributeViewHolder,
        UserCreateThemeInfo>
        implements BaseViewHolder.ViewHolderClickListener<ThemeContributeAdapter.ContributeViewHolder> {

    private Context context;
    private RequestManager glideManager;
    private RoundedCornersTransformation cornerTransform;

    /**
     * Holds the article id handed in by the fragment; it is sent as the article being contributed
     * to the clicked theme.
     */
    private String themeId;

    public ThemeContributeAdapter(Context context, String id, int themeMode) {
        super(context, themeMode);
        this.context = context;
        setThemeId(id);
        glideManager = Glide.with(context);
        // Corner radius 20 and margin 0 on all corners, built once and reused for every row.
        cornerTransform = new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 20, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    public void setThemeId(String id) {
        // Null or empty ids are ignored, so an existing id is never cleared.
        if (!TextUtils.isEmpty(id)) {
            themeId = id;
        }
    }

    @Override
    public void handlerViewHolder(ContributeViewHolder holder, int position) {
        UserCreateThemeInfo data = getItem(position);
        holder.titleView.setText(data.getChannel_name());
        holder.contentView.setText(Html.fromHtml(data.getContent(context)));

        // Status 0 or 4 shows the button labelled contribute_included, and 1 or 5 shows only a
        // label (contribute_add_1 or contribute_add_5). Status 2 hides the button and shows
        // contribute_add_2. Any other value, for example 3, shows the button labelled
        // contribute_delivery.
        int status = data.getStatus();
        boolean noStatus = ThemeContributeUtils.isStatusNone(status);
        boolean isIncluded = noStatus || ThemeContributeUtils.isStatusAddedToOther(status);
        boolean isReviewing = ThemeContributeUtils.isStatusReviewing(status);
        boolean hideButton = false;
        int stringRes = R.string.contribute_delivery;
        if (isIncluded == false) {
            if (ThemeContributeUtils.isStatusAdded(status)) {
                stringRes = R.string.contribute_add_1;
                hideButton = true;
            } else if (ThemeContributeUtils.isStatusRejected(status)) {
                stringRes = R.string.contribute_add_5;
                hideButton = true;
            }
        } else { // ignore isReviewing
            stringRes = R.string.contribute_included;
            hideButton = false;
        }
        if (hideButton) {
            holder.contributeButton.setVisibility(View.GONE);
            holder.statusView.setText(stringRes);
        } else if (isReviewing) {
            holder.contributeButton.setVisibility(View.GONE);
            holder.statusView.setText(R.string.contribute_add_2);
        } else {
            holder.statusView.setText("");
            holder.contributeButton.setVisibility(View.VISIBLE);
            int state = data.getAttentionState();
            // 110 is the state ThemeContributeUtils sets while a contribute request is in flight,
            // so the button shows progress until the item is rebound with the result.
            boolean inProgress = state == 110;
            boolean followState = AttentionHelper.isStateFollowed(state);
            holder.contributeButton.updateUI(inProgress, followState);
            holder.contributeButton.setText(stringRes);
        }

        // themeMode 0 picks the day placeholder, and any other mode picks the night one.
        glideManager.load(data.getChannel_pic())
                .placeholder(themeMode == 0 ?
                        R.mipmap.default_icon_for_theme_avatar_small
                        : R.mipmap.default_icon_for_theme_avatar_small_night)
                .bitmapTransform(cornerTransform)
                .dontAnimate().into(holder.avatarView);
    }

    @Override
    public void holderOnClickListener(View view, ContributeViewHolder holder, int position) {
        switch (view.getId()) {
            // Only the contribute button is handled, and only items that also implement
            // IContributeOption start a request.
            case R.id.tv_contribute_go:
                IAttentionOption option = getItem(position);
                if (option instanceof IContributeOption) {
                    ThemeContributeUtils.addContribute(themeId, (IContributeOption) option, view, context, this, position);
                }
                break;
        }
    }

    @Override
    public void holderOnLongClickListener(View view, ContributeViewHolder holder, int position) {
    }

    @Override
    public ContributeViewHolder obtainViewHolder(View view, int viewType) {
        return new ContributeViewHolder(view, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_my_theme_contribute;
    }

    static class ContributeViewHolder extends BaseViewHolder {

        private ImageView avatarView;
        private TextView titleView;
        private TextView statusView;
        private ProgressView contributeButton;
        private TextView contentView;

        /**
         * Only the contribute button gets the holder as its click listener.
         */
        private ContributeViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            contributeButton = (ProgressView) itemView.findViewById(R.id.tv_contribute_go);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);

            contributeButton.setOnClickListener(this);
        }
    }
}
