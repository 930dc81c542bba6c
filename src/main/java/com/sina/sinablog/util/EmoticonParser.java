/*
 * Turns comment text carrying emoticon tags into a form ready for display, in two stages.
 * parseEmoticons normalises the raw text: newlines become <br>, runs of breaks are capped at two,
 * Weibo emoticon img tags shrink to their alt text in brackets, HTML is stripped via
 * Html.fromHtml, and the first magic emoticon tag is rewritten into the plain emoticon format.
 * displayContent then fills an AutoLineFeedLayout with either one EmojiconTextView or, with GIF
 * display on, text views and Glide-loaded image views. magicEmoticonFound is instance state, so
 * read it after parseEmoticons on the same instance.
 */
package com.sina.sinablog.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.AutoLineFeedLayout;
import com.sina.sinablog.utils.DensityUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取包含表情的 item
 * 微博表情包
 */

public class EmoticonParser {
    private static final String TAG = "i";
    /**
     * 带表情的模式
     * 表情包 [emoticons=E___048BLOG]2[/emoticons]
     * 魔法表情  [magicemoticons=W___MFgAKBLOG swfname=W___MFgAKBLOG_05.swf]5[/magicemoticons]
     * 神回复 	 [emoticons=E___0103][/emoticons]
     */
    private static final String EMOTICON_TAG_FORMAT = "[emoticons=E___%1$sBLOG]%2$s[/emoticons]";
    /**
     * The first alternative captures a plain tag's code and inner text in groups 1 and 2. The
     * second captures a magic tag's code, swf name and inner text in groups 3 to 5. Only one
     * side's groups are set in any one match.
     */
    private static final Pattern EMOTICON_PATTERN = Pattern.compile("\\[emoticons=E___([0-9a-zA-Z]*)\\](.*?)\\[\\/emoticons\\]" +
            "|\\[magicemoticons=W___([0-9a-zA-Z]*) swfname=W___([0-9a-zA-Z_]+.swf)\\](.*?)\\[\\/magicemoticons\\]");
    /**
     * Group 1 lazily takes the text before a tag, group 2 the code and group 3 the inner text;
     * each find consumes the preceding text plus one tag, so text after the last tag is never part
     * of a match.
     */
    private static final Pattern GIF_EMOTICON_PATTERN = Pattern.compile
            ("(.*?)\\[emoticons=E___([0-9a-zA-Z]*)\\](.*?)\\[\\/emoticons\\]");
    /**
     * 微博表情
     * src="http://img.example/t4/appstyle/expression/ext/normal/3d/aini_org.gif" alt="[爱你]"
     */
    private static final Pattern WEIBO_EMOTICON_PATTERN = Pattern.compile("(?i)<img\\s*(src=\"http://img.example" +
            "/t4/appstyle/expression/ext/normal/\\d+/\\S+_org.gif\")\\s+alt=\"(\\S*?)\"\\s*/>");
    /**
     * Set by each parseEmoticons call with non-empty input, true when any plain or magic tag
     * matched; empty or null input leaves it unchanged.
     */
    private boolean magicEmoticonFound = false;

    /**
     * 格式化表情
     */
    public String parseEmoticons(String strs) {
        if (!TextUtils.isEmpty(strs)) {
            //替换换行为<br>
            strs = strs.replaceAll("(\r\n|\r|\n)", "<br>");
            //三个及以上连续的<br>缩减为两个
            strs = strs.replaceAll("(<br>){3,}+", "$1$1");
            //剔除微博的多余表情标签
            Matcher weiboEmoMatcher = WEIBO_EMOTICON_PATTERN.matcher(strs);
            // String.replace swaps every identical copy of the img tag, while the matcher keeps
            // scanning the string it was created on.
            while (weiboEmoMatcher.find()) {
                Logger.debug(TAG, "微博表情： " + weiboEmoMatcher.group(0) + " 匹配：" + weiboEmoMatcher.group(2));
                strs = strs.replace(weiboEmoMatcher.group(0), "[" + weiboEmoMatcher.group(2) + "]");
            }
            //解析html标签
            strs = Html.fromHtml(strs).toString();
            Logger.debug(TAG, "emotion_content " + strs);
            //定义其他表情的匹配规则 匹配表情包 魔法表情
            Matcher emoticonMatcher = EMOTICON_PATTERN.matcher(strs);
            // Only the first tag found is examined, so at most one magic tag is rewritten per
            // call.
            if (emoticonMatcher.find()) {
                setMagicEmoticonFound(true);
                //转换为发布表情时的编码格式
                if (!TextUtils.isEmpty(emoticonMatcher.group(3))) {
                    StringBuilder emotionBuilder = new StringBuilder(strs);
                    String originEmoticonString = emoticonMatcher.group(0);
                    Logger.debug(TAG, "魔法表情： " + originEmoticonString);
                    String editEmtionString = String.format(EMOTICON_TAG_FORMAT, emoticonMatcher.group(3),
                            emoticonMatcher.group(5));
                    // Replacing by the match's start and end offsets changes only this one
                    // occurrence.
                    strs = emotionBuilder.replace(emoticonMatcher.start(), emoticonMatcher.end(), editEmtionString)
                            .toString();
                    Logger.debug(TAG, "替换后的魔法表情： " + strs);
                }
            } else {
                setMagicEmoticonFound(false);
            }
        }

        return strs;
    }

    public boolean getMagicEmoticonFound() {
        return magicEmoticonFound;
    }

    public void setMagicEmoticonFound(boolean magicEmoticonFinded) {
        this.magicEmoticonFound = magicEmoticonFinded;
    }

    /**
     * 显示内容
     */
    public void displayContent(Context context, AutoLineFeedLayout container, String strs,
            com.bumptech.glide.RequestManager glide, boolean showGifEmoticon) {
        // Children are cleared first, so binding the same container again does not duplicate its
        // content.
        container.removeAllViews();
        // Without GIF display, the whole string is rendered as HTML in one text view and any tags
        // stay visible as text.
        if (!showGifEmoticon) {
            EmojiconTextView textView = (EmojiconTextView) LayoutInflater.from(context)
                    .inflate(R.layout.item_comment_content_textview, null);
            textView.setText(Html.fromHtml(strs));
            container.addView(textView);
        } else {
            Logger.debug(TAG, "调用gif表情包显示");
            Matcher gifMatcher = GIF_EMOTICON_PATTERN.matcher(strs);
            while (gifMatcher.find()) {
                // Text before a tag gets its own view as plain text, without HTML parsing.
                if (!gifMatcher.group(1).isEmpty()) {
                    EmojiconTextView textView = (EmojiconTextView) LayoutInflater.from(context)
                            .inflate(R.layout.item_comment_content_textview, null);
                    textView.setText(gifMatcher.group(1));
                    container.addView(textView);
                }

                //网络表情路径
                if (!TextUtils.isEmpty(gifMatcher.group(2))) {
                    ImageView imageView = new ImageView(context);
                    String comment_emotion;
                    LinearLayout.LayoutParams layoutParams;
                    //判断神回复表情包和普通表情包
                    boolean isGodReplyEmoji;
                    // Codes starting with 010, such as 0103, are god-reply emoticons shown at
                    // 90×45 dp with their own placeholder; every other code is shown at 25×25 dp.
                    if (gifMatcher.group(2).startsWith("010")) {
                        isGodReplyEmoji = true;
                        comment_emotion = context.getString(R.string.comment_emoticon_godreply_tag, gifMatcher.group
                                (2));
                        layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context,
                                90), DensityUtils.dpToPx(context, 45));
                    } else {
                        isGodReplyEmoji = false;
                        // A code ending in BLOG loses those four letters before filling the magic
                        // URL template, so MFgAKBLOGBLOG from parseEmoticons yields MFgAKBLOG.
                        if (gifMatcher.group(2).endsWith("BLOG")) {
                            comment_emotion = context.getString(R.string.comment_emoticon_magic_tag, gifMatcher.group
                                    (2).substring(0, gifMatcher.group(2).length() - 4));
                        } else {
                            comment_emotion = context.getString(R.string.comment_emoticon_tag, gifMatcher.group(2));
                        }
                        layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context,
                                25), DensityUtils.dpToPx(context, 25));
                    }
                    Logger.debug(TAG,"表情网络地址： " + comment_emotion);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    container.addView(imageView);
                    //加载网络图片，使用本地占位图
                    glide.load(comment_emotion).placeholder( isGodReplyEmoji ? R.mipmap.icon_emoji_godreply : R.mipmap.icon_emoji_default).dontAnimate()
                            .into(imageView);
                    // Each rendered tag and the text before it are removed from strs, so
                    // afterwards strs holds what the loop did not render.
                    if (gifMatcher.group(0) != null) {
                        strs = strs.replace(gifMatcher.group(0), "");
                    }
                }
            }

            // Leftover text is shown as HTML only when no tag pattern still matches in it.
            if (!TextUtils.isEmpty(strs) && !GIF_EMOTICON_PATTERN.matcher(strs).find()) {
                EmojiconTextView textView = (EmojiconTextView) LayoutInflater.from(context)
                        .inflate(R.layout.item_comment_content_textview, null);
                textView.setText(Html.fromHtml(strs));
                container.addView(textView);
            }
        }
    }

}
