/*
 * Renders one row of the "other" message list by turning each ThemeOtherMsgInfo into a single
 * sentence. The sentence is built from string-resource prefixes and the user, theme and article
 * names, and those names are made tappable. handlerViewHolder picks the sentence shape from the
 * message type code, resolves fallback display names and joins the pieces. It then calls
 * addClickableSpan once per name, with character offsets computed from the same pieces, so the
 * offsets and the text must come from identical strings. Each span opens the reader page, theme
 * info or user center through ActivityNavigator, using the Activity stored at construction. The
 * prefix fields are scratch state that every bind rewrites.
 */
package com.sina.sinablog.ui.message;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeOtherMsgInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.TimeDisplayUtil;

/**
 * Row clicks are not used here, because all navigation happens through the spans inside the
 * content text; that is why the two click callbacks at the end are empty.
 */
public class OtherMessageAdapter extends BaseRecyclerAdapter<BaseViewHolder, ThemeOtherMsgInfo> implements
        BaseViewHolder.ViewHolderClickListener {


    private static final String TAG = "m";
    /**
     * Action codes passed to addClickableSpan to pick the navigation target; onClick checks only
     * these three values, so a span given any other value does nothing when tapped.
     */
    private static final int ACTION_ARTICLE = 0, ACTION_CHANNEL = 1, ACTION_USER = 3;
    /**
     * Every branch of handlerViewHolder overwrites the prefixes it uses before building its text;
     * two-part message types leave prefixThird holding whatever an earlier bind stored and never
     * read it.
     */
    private String prefixFirst = "";
    private String prefixSecond = "";
    private String prefixThird = "";
    private Activity activity;
    /**
     * Drawable shown as the row icon, chosen once from the theme mode in the constructor; it stays
     * 0 if the mode is neither 0 nor 1.
     */
    private int iconRes;

    /**
     * The context must be an Activity, because it is cast here and later used to load strings and
     * to start screens; any other context fails this cast with a ClassCastException.
     */
    public OtherMessageAdapter(Context context, int themeMode) {
        super(context, themeMode);
        setIconForTheme(themeMode);
        activity = (Activity) context;
    }

    /**
     * Marks the characters from start up to end as both tappable and recolored, with both spans on
     * the same range. Each call needs its own ForegroundColorSpan, because setting a span that is
     * already attached to a Spannable only moves it. target is the id handed to the navigator, and
     * text is used only as the theme title for ACTION_CHANNEL.
     */
    private void addClickableSpan(SpannableStringBuilder style,ForegroundColorSpan foregroundColor,
            final int start, final int end, final int actionType, final String target, final String text) {
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (actionType == ACTION_ARTICLE) {
                    ActivityNavigator.startReaderPageWithNumber(activity, target,
                            "", "", 0);
                } else if (actionType == ACTION_CHANNEL) {
                    ActivityNavigator.startThemeInfo(activity, target, text, "");
                } else if (actionType == ACTION_USER) {
                    ActivityNavigator.startUserCenter(activity, target);
                }

            }

            // Overriding without calling super drops ClickableSpan's default link color and
            // underline, so the visible color comes only from the ForegroundColorSpan added below.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);   // 去掉下划线
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(foregroundColor, start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_msg_other;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View v, int viewType) {
        return new OtherMessageViewHolder(v, this);
    }

    /**
     * Mode 0 picks the day icon and mode 1 the night icon; other modes keep the current value.
     */
    private void setIconForTheme(int themeMode) {
        switch (themeMode) {
            case 0:
                iconRes = R.mipmap.msg_icon_other;
                break;
            case 1:
                iconRes = R.mipmap.msg_icon_other_night;
                break;
            default:
                break;
        }
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        ThemeOtherMsgInfo item = getItem(position);
        if (item == null) {
            return;
        }

        OtherMessageViewHolder viewHolder = (OtherMessageViewHolder) holder;

        String type = item.getType();
        ThemeMsgInfo info = item.getMsg_data();
        String uid = info.getUid();
        String channelId = info.getChannel_id();
        String articleId = info.getArticle_id();
        String userName = info.getUser_nick();
        String displayName = DisplayUtil.getDisplayName(userName, uid);
        String channelName = info.getChannel_name();
        String articleName = info.getArticle_title();
        String displayUserName = "",
                displayChannelName = "",
                displayArticleName = "";
        // Names may hold HTML, so they are flattened to plain strings; their lengths then match
        // the characters actually placed in the builder, which the span offsets rely on. A missing
        // name falls back to a fixed label plus the id, and with neither the part is an empty
        // string.
        if (!TextUtils.isEmpty(displayName)) {
            displayUserName = Html.fromHtml(displayName).toString();
        } else if (!TextUtils.isEmpty(uid)) {
            displayUserName = "用户" + uid;
        }
        if (!TextUtils.isEmpty(channelName)) {
            displayChannelName = Html.fromHtml(channelName).toString();
        } else if (!TextUtils.isEmpty(channelId)) {
            displayChannelName = "主题" + channelId;
        }
        if (!TextUtils.isEmpty(articleName)) {
            displayArticleName = Html.fromHtml(articleName).toString();
        } else if (!TextUtils.isEmpty(articleId)) {
            displayArticleName = "文章" + articleId;
        }

        String time = item.getTime();
        String timeFormat = TimeDisplayUtil.getShowTimeFromString(time);
        viewHolder.timeView.setText(timeFormat);
        viewHolder.timeView.setTextColor(textColor5);
        int length = 0;
        SpannableStringBuilder style = null;
        // Two separate color spans exist because a sentence can link two names, and one span
        // instance can cover only one range.
        final ForegroundColorSpan foregroundColorLink = new ForegroundColorSpan(accentColor);
        ForegroundColorSpan foregroundColorLink1 = new ForegroundColorSpan(accentColor);
        // Types 156 and 154 share the layout prefixFirst + article name + prefixSecond + theme
        // name + prefixThird.
        if (type.equals("156")) {//收录
            viewHolder.iconView.setImageResource(iconRes);
            prefixFirst = activity.getString(R.string.shou_lu_1);
            prefixSecond = activity.getString(R.string.shou_lu_2);
            prefixThird = activity.getString(R.string.shou_lu_3);
            String text = prefixFirst + displayArticleName + prefixSecond + displayChannelName + prefixThird;
            style = new SpannableStringBuilder(text);
            length = displayArticleName.length();
            // Each link range starts one character before the name and ends one after it, so it
            // also takes the last character of the preceding prefix and the first of the following
            // one. For example, a 4-character prefixFirst and a 5-character article name give the
            // range 3 to 10: index 3 from the prefix, 4 to 8 the name, and 9 from prefixSecond.
            addClickableSpan(style, foregroundColorLink, prefixFirst.length() - 1,prefixFirst.length()+length + 1,
                ACTION_ARTICLE, articleId, displayArticleName);
            length = displayChannelName.length();
            // The theme name starts after prefixFirst, the article name and prefixSecond, and gets
            // the same one-character widening on each side.
            addClickableSpan(style, foregroundColorLink1, prefixFirst.length()+ prefixSecond.length()+
                    displayArticleName.length() - 1, prefixFirst.length() + prefixSecond.length()+
                    displayArticleName.length() + length + 1, ACTION_CHANNEL,
                channelId, displayChannelName);
        } else if (type.equals("154")) {//投稿 status: 1是成功
            // Only the string "1" selects the success wording; null or any other status gets the
            // failure wording, and the icon is the same either way.
            String status = info.getStatus();
            if ("1".equals(status)) {
                viewHolder.iconView.setImageResource(iconRes);
                prefixFirst = activity.getString(R.string.contribute_succ_1);
                prefixSecond = activity.getString(R.string.contribute_succ_2);
                prefixThird = activity.getString(R.string.contribute_succ_3);
            } else {
                viewHolder.iconView.setImageResource(iconRes);
                prefixFirst = activity.getString(R.string.contribute_fail_1);
                prefixSecond = activity.getString(R.string.contribute_fail_2);
                prefixThird = activity.getString(R.string.contribute_fail_3);
            }
            String text = prefixFirst + displayArticleName + prefixSecond + displayChannelName + prefixThird;
            style = new SpannableStringBuilder(text);
            length = displayArticleName.length();
            addClickableSpan(style, foregroundColorLink, prefixFirst.length() - 1,prefixFirst.length()+length + 1,
                    ACTION_ARTICLE, articleId, displayArticleName);
            length = displayChannelName.length();
            addClickableSpan(style, foregroundColorLink1, prefixFirst.length()+ prefixSecond.length()+
                            displayArticleName.length() - 1, prefixFirst.length() + prefixSecond.length()+
                            displayArticleName.length() + length + 1, ACTION_CHANNEL,
                    channelId, displayChannelName);
        } else if (type.equals("155")) {//申请管理员 status: 1是成功
            // Type 155 puts the user name first and then prefixFirst, the theme name and
            // prefixSecond; success or failure wording again depends only on status "1".
            String status = info.getStatus();
            if ("1".equals(status)) {
                viewHolder.iconView.setImageResource(iconRes);
                prefixFirst = activity.getString(R.string.agree_tobe_admin_1);
                prefixSecond = activity.getString(R.string.agree_tobe_admin_2);
            } else {
                viewHolder.iconView.setImageResource(iconRes);
                prefixFirst = activity.getString(R.string.refuse_tobe_admin_1);
                prefixSecond = activity.getString(R.string.refuse_tobe_admin_2);
            }
            String text = displayUserName + prefixFirst + displayChannelName + prefixSecond;
            style = new SpannableStringBuilder(text);
            // The user name starts the text, so its link is exactly 0 up to the name length, with
            // no widening.
            length = displayUserName.length();
            addClickableSpan(style, foregroundColorLink, 0, length,
                    ACTION_USER, uid, displayUserName);
            length = displayChannelName.length();
            // The theme name starts after the user name and prefixFirst. With a 3-character user
            // name and a 6-character prefixFirst, the range runs from 8 to 9 plus the theme length
            // plus 1, taking one neighbouring character on each side.
            addClickableSpan(style, foregroundColorLink1, prefixFirst.length()+displayUserName.length()- 1,
                    prefixFirst.length() + displayUserName.length() + length + 1, ACTION_CHANNEL,
                    channelId, displayChannelName);
        } else if (type.equals("158")) {//成功创建主题 status: 1是成功
            String status = info.getStatus();
            if ("1".equals(status)) {
                viewHolder.iconView.setImageResource(iconRes);
                prefixFirst = activity.getString(R.string.create_theme_succ_1);
                prefixSecond = activity.getString(R.string.create_theme_succ_2);
            } else {
                viewHolder.iconView.setImageResource(iconRes);
                prefixFirst = activity.getString(R.string.create_theme_fail_1);
                prefixSecond = activity.getString(R.string.create_theme_fail_2);
            }

            // Type 158 has a single link, on the theme name, widened by one character on each side
            // like the others.
            String text = prefixFirst + displayChannelName + prefixSecond;
            style = new SpannableStringBuilder(text);
            length = displayChannelName.length();
            addClickableSpan(style, foregroundColorLink, prefixFirst.length()- 1,
                    prefixFirst.length() + length + 1, ACTION_CHANNEL,
                    channelId, displayChannelName);
        } else {// 关注
            // Any other type code, including unknown ones, is shown as a follow notice: user name,
            // prefixFirst, theme name, prefixSecond, with a user link and a theme link.
            viewHolder.iconView.setImageResource(iconRes);
            prefixFirst = activity.getString(R.string.attention_your_theme_1);
            prefixSecond = activity.getString(R.string.attention_your_theme_2);
            String text = displayUserName + prefixFirst + displayChannelName + prefixSecond;
            style = new SpannableStringBuilder(text);
            length = displayUserName.length();
            addClickableSpan(style, foregroundColorLink, 0, length,
                    ACTION_USER, uid, displayUserName);

            length = displayChannelName.length();
            addClickableSpan(style, foregroundColorLink1, prefixFirst.length()+displayUserName.length()- 1,
                    prefixFirst.length() + displayUserName.length() + length + 1, ACTION_CHANNEL,
                    channelId, displayChannelName);

        }
        viewHolder.contentView.setText(style);
        viewHolder.contentView.setTextColor(textColor1);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the names are
        // colored but do nothing.
        viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.dividerView.setBackgroundColor(dividerColor);
    }

    /**
     * Looks up the four row views once per inflated row, so each bind reuses them instead of
     * searching the view tree again.
     */
    static class OtherMessageViewHolder extends BaseViewHolder {

        ImageView iconView;
        TextView contentView;
        TextView timeView;
        View dividerView;

        OtherMessageViewHolder(View v, ViewHolderClickListener listener) {
            super(v, listener);
            iconView = (ImageView) v.findViewById(R.id.icon_msg_other);
            contentView = (TextView) v.findViewById(R.id.txt_msg_other);
            timeView = (TextView) v.findViewById(R.id.time_msg_other);
            dividerView = v.findViewById(R.id.divider);
        }
    }

    /**
     * Left empty on purpose, since taps on names are handled by the spans in the content text.
     */
    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {
    }
}
