/*
 * Binds UserMessage items to two kinds of row and turns taps in those rows into navigation.
 * getItemViewType maps msg_type 0 to TYPE_REPLY and 1 to TYPE_COMMENT; getItemLayoutId and
 * obtainViewHolder pick the layout and holder for that type; handlerViewHolder fills the holder.
 * Both holders send clicks back to this adapter, and holderOnClickListener switches on the id of
 * the view tapped. Theme colours and alphas come from the base adapter. Avatars load through one
 * Glide RequestManager with one shared circle-crop transformation, and message bodies are drawn by
 * one EmoticonParser.
 */
package com.sina.sinablog.ui.message;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.AutoLineFeedLayout;
import com.sina.sinablog.models.jsonui.UserMessage;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.EmoticonParser;
import com.sina.sinablog.util.TimeDisplayUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserMessageAdapter extends BaseRecyclerAdapter<BaseViewHolder, UserMessage> implements BaseViewHolder.ViewHolderClickListener {
    private static final String TAG = "i";
    /**
     * One parser is shared by every row it draws.
     */
    private EmoticonParser contentFormatter;
    /**
     * Created with Glide.with(activity), so image loads follow that activity's lifecycle.
     */
    private RequestManager imageLoader;
    /**
     * msg_type 0, which CommentReplyFragment.bindReplyInfo sets when a comment has replies, maps
     * to this type.
     */
    private static final int TYPE_REPLY = 2;
    /**
     * msg_type 1 maps to this type.
     */
    private static final int TYPE_COMMENT = 3;

    /**
     * Built on Glide's bitmap pool, so the cropped avatar bitmaps can reuse pooled memory.
     */
    private CropCircleTransformation avatarTransform;

    /**
     * Used to build placeholder TextViews, to render content and to start navigation.
     */
    private Activity activity;

    public UserMessageAdapter(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        contentFormatter = new EmoticonParser();
        imageLoader = Glide.with(activity);
        avatarTransform = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
    }

    /**
     * Any other msg_type, or a position with no item, falls back to the base class's view type.
     */
    @Override
    public int getItemViewType(int position) {
        UserMessage message = getItem(position);
        if (null != message) {
            if (message.getMsg_type() == 0) {
                return TYPE_REPLY;
            }
            if (message.getMsg_type() == 1) {
                return TYPE_COMMENT;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_REPLY) {
            return R.layout.item_msg_reply;
        } else if (viewType == TYPE_COMMENT) {
            return R.layout.item_msg_comment;
        }
        return 0;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        if (viewType == TYPE_REPLY) {
            return new ReplyViewHolder(view, this);
        } else if (viewType == TYPE_COMMENT) {
            return new CommentViewHolder(view, this);
        } else {
            return null;
        }
    }

    /**
     * Works out the title fallback and display time that both row kinds use, then branches on the
     * holder class. Rows are recycled, so every text, colour and content view is set on each bind,
     * including empty strings in the fallback branches. Without this, an earlier item's data would
     * stay on screen.
     */
    @Override
    public void handlerViewHolder(BaseViewHolder baseViewHolder,
                                  int position) {
        UserMessage message = getItem(position);
        if (null != message) {
            String article_title;
            if (!TextUtils.isEmpty(message.getArticle_title())) {
                article_title = message.getArticle_title();
            } else {
                // Fixed fallback title used when the message has no article title, for example
                // when bindReplyInfo found no matching article.
                article_title = "该博文已删除!";
            }
            String pub_time = TimeDisplayUtil.getShowTimeFromString(message.getTime());

            if (baseViewHolder instanceof CommentViewHolder) {
                CommentViewHolder holder = (CommentViewHolder) baseViewHolder;
                // Theme styling is applied again on every bind, so a recycled row picks up the
                // current colours.
                holder.userAvatar.setAlpha(imgAlpha);
                holder.userName.setTextColor(textColor1);
                holder.commentLogo.setAlpha(viewAlpha);
                holder.articleLayout.setBackgroundColor(secondaryBackgroundColor);

                holder.articleLink.setAlpha(viewAlpha);
                holder.articleTitle.setTextColor(textColor1);
                holder.divider.setBackgroundColor(dividerColor);

                imageLoader.load(message
                        .getComment_user_pic())
                        .placeholder(themeMode == 0  ? R.mipmap.default_icon_for_user_avatar_small :
                                R.mipmap.default_icon_for_user_avatar_small_night)
                        .bitmapTransform(avatarTransform).into(holder.userAvatar);

                String comment_user_name = message.getComment_user_name();

                // Titles and names pass through Html.fromHtml, so markup and entities in them are
                // rendered rather than shown as raw text.
                holder.articleTitle.setText(Html.fromHtml(article_title));
                // Name fallback: the name if present, otherwise the fixed prefix plus the user id
                // (id "123" becomes the prefix followed by 123), otherwise an empty string.
                if (!TextUtils.isEmpty(comment_user_name)) {
                    holder.userName.setText(Html.fromHtml(comment_user_name));
                } else if (!TextUtils.isEmpty(message.getComment_user_id())) {
                    holder.userName.setText("用户" + message.getComment_user_id());
                } else {
                    holder.userName.setText("");
                }
                holder.pubTime.setText(pub_time);
                if (message.getComment_content() != null) {
                    // Html.fromHtml followed by toString turns the stored markup into plain text
                    // before emoticon rendering. comment_containGif was set earlier by the
                    // fragment's formatContent.
                    contentFormatter.displayContent(activity, holder.commentContent,
                            Html.fromHtml(message.getComment_content()).toString(), imageLoader, message.comment_containGif);
                    // Gives the EmojiconTextView children that displayContent created the row's
                    // text colour. An exception here is only printed, and the row is still shown.
                    try {
                        for (int i = 0; i < holder.commentContent.getChildCount(); i++) {
                            View child = holder.commentContent.getChildAt(i);
                            if (child instanceof EmojiconTextView) {
                                ((EmojiconTextView) child).setTextColor(textColor1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body is replaced by the comment_deleted placeholder. The old children
                    // are removed first so a recycled row does not keep the previous content.
                    TextView textView = new TextView(activity);
                    textView.setText(R.string.comment_deleted);
                    holder.commentContent.removeAllViews();
                    holder.commentContent.addView(textView);
                }
            } else if (baseViewHolder instanceof ReplyViewHolder) {
                ReplyViewHolder holder = (ReplyViewHolder) baseViewHolder;
                holder.userAvatar.setAlpha(imgAlpha);
                holder.userName.setTextColor(textColor1);
                holder.commentLogo.setAlpha(viewAlpha);
                holder.replyTitle.setTextColor(textColor1);
                holder.commentName.setAlpha(viewAlpha);

                holder.articleLink.setAlpha(viewAlpha);
                holder.articleTitle.setTextColor(textColor1);
                holder.srcUserName.setAlpha(viewAlpha);

                // In reply rows the quoted reply sits on the secondary background and the article
                // block on groundColor. Comment rows give the article block the secondary
                // background instead.
                holder.replyLayout.setBackgroundColor(secondaryBackgroundColor);
                holder.articleLayout.setBackgroundColor(groundColor);
                holder.divider.setBackgroundColor(dividerColor);

                String comment_user_name = message.getComment_user_name();
                String src_user_name = message.getSrc_user_name();

                holder.articleTitle.setText(Html.fromHtml(article_title));
                if (!TextUtils.isEmpty(comment_user_name)) {
                    holder.userName.setText(Html.fromHtml(comment_user_name));
                } else if (!TextUtils.isEmpty(message.getComment_user_id())) {
                    holder.userName.setText("用户" + message.getComment_user_id());
                } else {
                    holder.userName.setText("");
                }

                // The source user's name fills both commentName and srcUserName through the same
                // fallback chain. Both views open that user's page when tapped.
                if (!TextUtils.isEmpty(src_user_name)) {
                    holder.commentName.setText(Html.fromHtml(src_user_name));
                    holder.srcUserName.setText(Html.fromHtml(src_user_name));
                } else if (!TextUtils.isEmpty(message.getSrc_user_id())) {
                    holder.commentName.setText("用户" + message.getSrc_user_id());
                    holder.srcUserName.setText("用户" + message.getSrc_user_id());
                } else {
                    holder.commentName.setText("");
                    holder.srcUserName.setText("");
                }
                holder.pubTime.setText(pub_time);
                // Unlike the comment body, this check uses isEmpty, so both null and "" source
                // content show the deleted placeholder.
                if (!TextUtils.isEmpty(message.getSrc_content())) {
                    contentFormatter.displayContent(activity, holder.srcContent,
                            Html.fromHtml(message.getSrc_content()).toString(), imageLoader, message.src_containGif);
                    try {
                        for (int i = 0; i < holder.srcContent.getChildCount(); i++) {
                            View child = holder.srcContent.getChildAt(i);
                            if (child instanceof EmojiconTextView) {
                                ((EmojiconTextView) child).setTextColor(textColor1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.srcContent.removeAllViews();
                    TextView textView = new TextView(activity);
                    textView.setText(R.string.comment_deleted);
                    holder.srcContent.addView(textView);
                }

                // For a null comment body in a reply row, the deleted placeholder replaces old content.
                if (message.getComment_content() != null) {
                    contentFormatter.displayContent(activity, holder.commentContent,
                            Html.fromHtml(message.getComment_content()).toString(), imageLoader, message.comment_containGif);
                    try {
                        for (int i = 0; i < holder.commentContent.getChildCount(); i++) {
                            View child = holder.commentContent.getChildAt(i);
                            if (child instanceof EmojiconTextView) {
                                ((EmojiconTextView) child).setTextColor(textColor1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.commentContent.removeAllViews();
                    TextView textView = new TextView(activity);
                    textView.setText(R.string.comment_deleted);
                    holder.commentContent.addView(textView);
                }

                // Loads the comment author's avatar, circle-cropped, into the reply row.
                imageLoader.load(message
                        .getComment_user_pic())
                        .placeholder(R.mipmap.default_icon_for_user_avatar_small)
                        .bitmapTransform(avatarTransform).into(holder.userAvatar);
            }
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        UserMessage message = getItem(position);
        if (null != message) {
            if (holder instanceof CommentViewHolder) {
                switch (v.getId()) {
                    case R.id.msg_user_layout:
                        ActivityNavigator.startUserCenter(v.getContext(), message.getComment_user_id());
                        break;
                    case R.id.msg_comment_logo:
                        ActivityNavigator.startCommentForMessage(activity, message, themeMode);
                        break;
                    case R.id.msg_article:
                        ActivityNavigator.startReaderPageWithNumber(v.getContext(), message.getArticle_id(), "", "", 0);
                        break;
                    default:
                        break;
                }
            } else if (holder instanceof ReplyViewHolder) {
                switch (v.getId()) {
                    case R.id.msg_user_layout:
                        ActivityNavigator.startUserCenter(v.getContext(), message.getComment_user_id());
                        break;
                    case R.id.msg_comment_logo:
                        ActivityNavigator.startCommentForMessage(activity, message, themeMode);
                        break;
                    case R.id.msg_comment_name:
                        ActivityNavigator.startUserCenter(v.getContext(), message.getSrc_user_id());
                        break;
                    case R.id.msg_src_username:
                        ActivityNavigator.startUserCenter(v.getContext(), message.getSrc_user_id());
                        break;
                    case R.id.msg_article:
                        ActivityNavigator.startReaderPageWithNumber(v.getContext(), message.getArticle_id(), "", "", 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    /**
     * Holds the views of a reply row, looked up once when the holder is built. The five views
     * registered as clickable match exactly the five ids that holderOnClickListener handles for
     * reply rows.
     */
    static class ReplyViewHolder extends BaseViewHolder {
        TextView userName, commentName,
                pubTime, articleTitle, srcUserName, replyTitle;
        ImageView userAvatar, commentLogo;
        AutoLineFeedLayout commentContent, srcContent;
        View userLayout, articleLayout, articleLink, replyLayout, divider;

        ReplyViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            userLayout = view.findViewById(R.id.msg_user_layout);
            articleLayout = view.findViewById(R.id.msg_article);
            userAvatar = (ImageView) view.findViewById(R.id.msg_user_pic);
            userName = (TextView) view.findViewById(R.id.msg_user_name);
            pubTime = (TextView) view.findViewById(R.id.msg_pubtime);
            commentLogo = (ImageView) view.findViewById(R.id.msg_comment_logo);
            commentName = (TextView) view.findViewById(R.id.msg_comment_name);
            commentContent = (AutoLineFeedLayout) view.findViewById(R.id.msg_comment_content);
            srcUserName = (TextView) view.findViewById(R.id.msg_src_username);
            srcContent = (AutoLineFeedLayout) view.findViewById(R.id.msg_src_content);
            articleTitle = (TextView) view.findViewById(R.id.msg_article_title);
            replyTitle = (TextView) view.findViewById(R.id.reply_title);

            // These views are only styled during binding; none of them receives clicks.
            articleLink = view.findViewById(R.id.msg_article_link);
            replyLayout = view.findViewById(R.id.reply_layout);
            divider = view.findViewById(R.id.divider);

            userLayout.setOnClickListener(this);
            articleLayout.setOnClickListener(this);
            commentLogo.setOnClickListener(this);
            commentName.setOnClickListener(this);
            srcUserName.setOnClickListener(this);
        }
    }

    /**
     * Holds the views of a comment row. Its three clickable views match the three ids handled for
     * comment rows in holderOnClickListener.
     */
    static class CommentViewHolder extends BaseViewHolder {
        TextView userName;
        TextView pubTime, articleTitle;
        ImageView userAvatar, commentLogo;
        AutoLineFeedLayout commentContent;
        View userLayout, articleLayout, articleLink, divider;

        CommentViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            userLayout = view.findViewById(R.id.msg_user_layout);
            articleLayout = view.findViewById(R.id.msg_article);
            userAvatar = (ImageView) view.findViewById(R.id.msg_user_pic);
            userName = (TextView) view.findViewById(R.id.msg_user_name);
            pubTime = (TextView) view.findViewById(R.id.msg_pubtime);
            commentContent = (AutoLineFeedLayout) view.findViewById(R.id.msg_comment_content);

            commentLogo = (ImageView) view.findViewById(R.id.msg_comment_logo);
            articleTitle = (TextView) view.findViewById(R.id.msg_article_title);
            // articleLink and divider are only restyled in handlerViewHolder.
            articleLink = view.findViewById(R.id.msg_article_link);
            divider = view.findViewById(R.id.divider);

            userLayout.setOnClickListener(this);
            articleLayout.setOnClickListener(this);
            commentLogo.setOnClickListener(this);
        }
    }
}
