/*
 * Adapter for a followed-themes or followed-users list that binds each entry's title, HTML
 * content, time, unread dot and avatar, and appends a single "more" footer row once nothing more
 * can be loaded. The constructor fixes the mode (user or theme), which picks the placeholder
 * avatar, the avatar shape and the event value the footer sends. Clicking an entry opens its theme
 * or user page, marks it read both in memory and through the cache table, redraws that row and
 * logs a click event. Incoming pages are de-duplicated against the current list before they are
 * added.
 */
package com.sina.sinablog.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.cache.channel.AttentionThemeDao;
import com.sina.sinablog.cache.channel.AttentionUserTable;
import com.sina.sinablog.models.event.AttentionRecommendEvent;
import com.sina.sinablog.models.jsonui.topic.AttentionThemeInfo;
import com.sina.sinablog.models.jsonui.topic.AttentionUserInfo;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.BaseViewHolder.ViewHolderClickListener;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeDisplayUtil;

import java.util.List;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AttentionThemeAdapter extends BaseRecyclerAdapter<BaseViewHolder, IAttention> implements ViewHolderClickListener {
    /**
     * View type returned for the trailing footer row; obtainViewHolder and getItemLayoutId both
     * branch on it.
     */
    protected static final int VIEW_TYPE_FOOTER = 2;

    private Context mContext;
    private final boolean showFooter;
    private final int footerLayoutId;
    private final int tipResId;
    /**
     * 默认头像图片
     */
    private final int defaultAvatarRes;
    /**
     * Decides the avatar shape and the value sent with AttentionRecommendEvent when the footer is
     * clicked (0 in user mode, 1 in theme mode).
     */
    private boolean isUserMode;

    protected Transformation<Bitmap> avatarTransformation;
    protected RequestManager glideManager;

    public AttentionThemeAdapter(Context context, int tipResId, boolean isUserMode, int viewTheme) {
        // The footer is enabled by default.
        this(context, tipResId, isUserMode, true, viewTheme);
    }

    public AttentionThemeAdapter(Context context, int tipResId, boolean isUserMode,
                                 boolean showFooter, int viewTheme) {
        super(context, viewTheme);
        this.mContext = context;
        this.tipResId = tipResId;
        this.showFooter = showFooter;
        footerLayoutId = R.layout.item_find_more;
        this.isUserMode = isUserMode;
        // A viewTheme of 0 selects the day placeholder, and any other value selects the night one.
        if (viewTheme == 0) {
            defaultAvatarRes = (isUserMode ? R.mipmap.default_icon_for_user_avatar_small : R.mipmap.default_icon_for_theme_avatar_small);
        } else {
            defaultAvatarRes = (isUserMode ? R.mipmap.default_icon_for_user_avatar_small_night : R.mipmap.default_icon_for_theme_avatar_small_night);
        }
        glideManager = Glide.with(context);
        // User avatars are cropped to a circle, while theme avatars get rounded corners with a
        // radius of 20 and no margin on all four corners.
        avatarTransformation = isUserMode ?
                new CropCircleTransformation(Glide.get(context).getBitmapPool()) :
                new RoundedCornersTransformation(Glide.get(context).getBitmapPool(),
                        20, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    @Override
    protected void beforeAddData(List<IAttention> datas) {
        //去除列表中已存在的数据
        if (datas != null && datas.size() > 0 && getRealDataSize() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                IAttention themeInfo = datas.get(i);
                if (getData().contains(themeInfo)) {
                    datas.remove(i);
                    // Step the index back after a removal so the element that moved into slot i is
                    // still checked; without this, a duplicate that directly follows another would
                    // be skipped.
                    i--;
                }
            }
        }
    }

    /**
     * Only refreshes the inherited theme state. Callers must still notify the adapter to redraw
     * rows, as AttentionThemeFragment.applyTheme does.
     */
    public void setThemeMode(int viewTheme) {
        super.initThemeMode(mContext, viewTheme);
    }

    protected int getFooterCount() {
        // The footer appears only after loading has stopped. For example, with showFooter true and
        // canLoadMore false this returns 1, while a list that can still load more shows no footer.
        return showFooter && !canLoadMore() ? 1 : 0;
    }

    protected IAttention getAttention(int position) {
        return getItem(position);
    }

    @Override
    public int getDataSize() {
        int dataSize = super.getRealDataSize();
        // The footer is counted only when real items exist, so an empty list stays at 0 rows. For
        // example, 10 items with the footer on give 11 rows, and the footer sits at position 10.
        return dataSize > 0 ? dataSize + getFooterCount() : dataSize;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            return footerLayoutId;
        }

        return R.layout.item_find_general;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always occupies the slot right after the last real item, which is index
        // getRealDataSize().
        if (getFooterCount() > 0 && position == getRealDataSize()) {
            return VIEW_TYPE_FOOTER;
        }

        return super.getItemViewType(position);
    }

    @Override
    public boolean needShowLastToast() {
        return false;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            IAttention themeInfo = getAttention(position);

            if (themeInfo != null) {
                // When there is no title, fall back to the option id, prefixed by a user or theme
                // label chosen by the item's concrete type. When both are empty the title is
                // cleared, so a recycled view does not keep the previous row's text.
                if (TextUtils.isEmpty(themeInfo.getTitle())) {
                    if (!TextUtils.isEmpty(themeInfo.getOptionId())) {
                        String channelName = themeInfo.getOptionId();
                        if (themeInfo instanceof AttentionUserInfo) {
                            channelName = "用户" + channelName;
                        } else if (themeInfo instanceof AttentionThemeInfo) {
                            channelName = "主题" + channelName;
                        }
                        itemViewHolder.titleView.setText(channelName);
                    } else {
                        itemViewHolder.titleView.setText("");
                    }
                } else {
                    itemViewHolder.titleView.setText(themeInfo.getTitle());
                }

                itemViewHolder.titleView.setTextColor(textColor1);
                String content = themeInfo.getContent();
                if (!TextUtils.isEmpty(content)) {
                    // Content is rendered as HTML markup. When it is empty the view is hidden with
                    // GONE so that it takes no space.
                    itemViewHolder.contentView.setText(Html.fromHtml(content));
                    itemViewHolder.contentView.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.contentView.setVisibility(View.GONE);
                }
                itemViewHolder.contentView.setTextColor(textColor2);

                String time = themeInfo.getTime();
                if (!TextUtils.isEmpty(time)) {
                    // Time strings are formatted for display by TimeDisplayUtil. An empty time is
                    // set to "" so that stale text from a reused row is not left behind.
                    itemViewHolder.timeView.setText(TimeDisplayUtil.getShowTimeFromString(time));
                } else {
                    itemViewHolder.timeView.setText("");
                }
                itemViewHolder.timeView.setTextColor(textColor2);

                // The red dot marks unread items. holderOnClickListener sets an item read and then
                // redraws the row, which hides the dot.
                itemViewHolder.redPointView.setVisibility(themeInfo.isRead() ? View.GONE : View.VISIBLE);
                itemViewHolder.redPointView.setAlpha(viewAlpha);
                itemViewHolder.avatarView.setAlpha(imgAlpha);
                // dontAnimate keeps the placeholder-to-image swap from animating. The placeholder
                // also covers any stale bitmap while the new picture loads.
                glideManager.load(themeInfo.getPic())
                        .placeholder(defaultAvatarRes)
                        .bitmapTransform(avatarTransformation)
                        .dontAnimate()
                        .into(itemViewHolder.avatarView);

                itemViewHolder.dividerView.setBackgroundColor(dividerColor);
            }
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.tipView.setTextColor(accentColor);
            moreViewHolder.rootView.setAlpha(viewAlpha);
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            IAttention attention = getAttention(position);
            if (attention instanceof AttentionThemeInfo) {
                AttentionThemeInfo themeInfo = (AttentionThemeInfo) attention;
                // Navigate first, then record the read state in memory and in the cache table,
                // then redraw so the unread dot disappears.
                ActivityNavigator.startThemeFromSampleWithOptions(v.getContext(), themeInfo, true, 2);
                themeInfo.setIs_read(1);
                AttentionThemeDao.markRead(themeInfo.getChannel_id());
                notifyItemChanged(position);

                //统计点击
                BlogApplication.sinaLogger.logEvent(
                        "",
                        "",
                        "BS_ATTENTIONAL_TOPIC_CLICK",
                        new String[][]{
                                {"topicId", themeInfo.getChannel_id()},
                        }
                );
            } else if (attention instanceof AttentionUserInfo) {
                AttentionUserInfo userInfo = (AttentionUserInfo) attention;
                Context c = v.getContext();
                // The user page is opened with the option id, while the read state is stored under
                // the blog uid.
                Intent intent = ActivityNavigator.buildUserCenterIntent(c, attention.getOptionId());
                intent.putExtra("is_header_close", true);
                c.startActivity(intent);

                userInfo.setIs_read(1);
                AttentionUserTable.markRead(userInfo.getBlog_uid());
                notifyItemChanged(position);

                //统计点击
                BlogApplication.sinaLogger.logEvent(
                        "",
                        "",
                        "BS_ATTENTIONAL_USER_CLICK",
                        new String[][]{
                                {"userId", userInfo.getBlog_uid()},
                        }
                );
            }
        } else if (holder instanceof MoreViewHolder) {
            //查看更多 关注推荐
            EventBus.getDefault().post(new AttentionRecommendEvent(isUserMode ? 0 : 1));
        }
    }


    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    @Override
    public BaseViewHolder obtainViewHolder(View rootView, int viewType) {
        // Every view type other than the footer gets a regular item holder.
        if (viewType == VIEW_TYPE_FOOTER) {
            return new MoreViewHolder(rootView, tipResId, this);
        } else {
            return new ItemViewHolder(rootView, this);
        }
    }

    protected static class ItemViewHolder extends BaseViewHolder {
        ImageView avatarView;
        ImageView redPointView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        View dividerView;

        /**
         * Views are looked up once here so that handlerViewHolder can bind without repeated
         * findViewById calls.
         */
        public ItemViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);

            avatarView = itemView.findViewById(R.id.iv_avatar);
            redPointView = itemView.findViewById(R.id.iv_red_point);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    private static class MoreViewHolder extends BaseViewHolder {
        TextView tipView;
        View rootView;

        /**
         * The tip text is set once when the holder is created. Later binding only changes its
         * color and the row's alpha.
         */
        public MoreViewHolder(View itemView, int tipResId, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            rootView = itemView;
            tipView = itemView.findViewById(R.id.tv_search_tip);
            tipView.setText(tipResId);
        }
    }
}
