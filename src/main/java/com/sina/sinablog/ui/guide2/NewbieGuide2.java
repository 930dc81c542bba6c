/*
 * Shows one-time onboarding bubbles for an activity, each made of an arrow image and a text placed
 * next to a target view's on-screen position, and records in SharedPreferences that a step has
 * been shown. Callers usually check shouldShow(activity, step) first, construct the object with
 * one step, optionally set the offset or a listener, then call a show variant. Every show variant
 * ends in showAt, which marks the step as seen at once and posts a Runnable. The Runnable computes
 * coordinates for that step and passes the views to the NewbieGuide helper. The private showBubble
 * helpers derive text and arrow positions from the measured sizes of both views, and clearAll
 * wipes every stored flag.
 */
package com.sina.sinablog.ui.guide2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;

/**
 * 对NewbieGuide的封装
 */
public class NewbieGuide2 {
    /**
     * Fixed at construction; it picks the switch branch in showAt and is the suffix of the
     * preference key.
     */
    private int step;
    /**
     * Extra vertical adjustment set through setOffset, zero by default. Most branches add or
     * subtract half of it, but the lower-half case of STEP_CHANNEL_THEME adds all of it.
     */
    private int offset;
    /**
     * 16dp in pixels; used as the text's x position, often negated, or as a side shift.
     */
    private int horizontalOffset;
    private Activity activity;
    private NewbieGuide bubbleHelper;
    private SharedPreferences prefs;
    /**
     * 12dp in pixels, the spacing kept between the target view, the arrow and the text.
     */
    private int verticalGap;

    public static final int DEFAULT_DELAY = 200;

    /**
     * Step ids serve both as switch cases and as key suffixes, so step 6 is stored under
     * "newbie_guide6". Changing a value makes an already-shown step appear again.
     */
    public static final int STEP_MAIN = 0;
    public static final int STEP_ARTICLE_WRITE = 1;
    public static final int STEP_MODULE_IMAGE = 2;
    public static final int STEP_MODULE_DELETE = 3;
    public static final int STEP_MODULE_ADD = 4;
    public static final int STEP_MODULE_DRAG = 5;
    public static final int STEP_MAIN_ATTENTION = 6;
    public static final int STEP_ME = 7;
    public static final int STEP_CHANNEL_TAB = 8;
    public static final int STEP_CHANNEL_THEME = 9;
    public static final int STEP_THEME_TOUGAO = 10;
    public static final int STEP_ADMIN_ADD = 11;
    public static final int STEP_THEME_CREATE = 12;
    public static final int STEP_UNUSED_13 = 13;
    public static final int STEP_UNUSED_14 = 14;
    public static final int STEP_WRITE_SIGN = 15;
    public static final int STEP_DRAFT = 16;
    public static final int STEP_SERIAL_TAB = 17;
    public static final int STEP_HOME_CHANNEL = 18;
    public static final int STEP_SERIAL_APPLY = 19;
    public static final int STEP_SERIAL_ME = 20;
    public static final int STEP_10_ARTICLES = 21;

    /**
     * Used both as the preferences file name and as the prefix of every per-step key.
     */
    private static final String PREFS_NAME = "newbie_guide";

    /**
     * @param act  宿主页面
     * @param step 页面的某个位置
     */
    public NewbieGuide2(Activity act, int step) {
        bubbleHelper = new NewbieGuide(act);
        prefs = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        activity = act;
        this.step = step;
        // The dp-to-pixel conversion is done once here, so both gaps scale with screen density.
        horizontalOffset = DisplayUtils.dpToPx(activity, 16);
        verticalGap = DisplayUtils.dpToPx(activity, 12);
    }

    /**
     * 预测量
     */
    private void measureView(View v) {
        // A null view is skipped. UNSPECIFIED specs let the view report its natural size before
        // any layout, which getMeasuredWidth/Height then return.
        if (v != null) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(w, h);
        }
    }

    /**
     * 创建一个允许图标
     */
    private ImageView createAllowIcon() {
        // Measured right away because showBubble and several step branches read its measured size
        // before it is added anywhere.
        ImageView allow = bubbleHelper.createImageView(R.mipmap.newbie_guide_allow);
        measureView(allow);
        return allow;
    }

    /**
     * 显示气泡和允许图
     *
     * @param hasAllow 是否按允许图的宽度居中
     * @param alignX   文字的X坐标（允许图在侧边时为Y坐标偏移），为1时按offsetX居中
     */
    private void showBubble(TextView view, int offsetX, int offsetY, float angle, boolean hasAllow, int alignX,
                            boolean isAllowOnTop, boolean isTextOnLeft) {
        measureView(view);
        // The value 1 is a sentinel for centering the text on offsetX. For example, offsetX 540
        // and text width 300 give alignX 540 - 150 = 390.
        if (alignX == 1) {
            alignX = offsetX - view.getMeasuredWidth() / 2;
        }
        ImageView allow = createAllowIcon();
        // The arrow's anchor is shifted by half its width so that it centers on the target point.
        // The shift goes along x when the arrow is above or below the text, and along y when the
        // arrow sits beside it and is rotated ±90.
        if (hasAllow) {
            if (isAllowOnTop) {
                offsetX -= allow.getMeasuredWidth() / 2;
            } else {
                offsetY -= allow.getMeasuredWidth() / 2;
            }
        }
        int tmpY;
        // When the arrow is above or below the text, the text's y is computed from the arrow. With
        // isTextOnLeft it goes below: offsetY + gap + arrow height. Otherwise it goes above, with
        // its center gap + arrow height + half its own height over offsetY. For example, offsetY
        // 1000, gap 36, arrow 60 and text 40 give 884.
        if (isAllowOnTop) {
            tmpY = isTextOnLeft ? offsetY + verticalGap + allow.getMeasuredHeight() :
                    offsetY - verticalGap - allow.getMeasuredHeight() - view.getMeasuredHeight() / 2;
        } else {
            // In side mode alignX acts as an extra y offset. The text is centered on the arrow's
            // midline, and its x is then recomputed to sit right of the arrow (offsetX + arrow
            // height + gap) or left of it (offsetX - arrow height - text width). For example,
            // offsetX 500, arrow 60 and gap 36 put the right-side text at 596.
            tmpY = offsetY - view.getMeasuredHeight() / 2 + allow.getMeasuredWidth() / 2 + alignX;
            if (isTextOnLeft) {
                alignX = offsetX + allow.getMeasuredHeight() + verticalGap;
            } else {
                alignX = offsetX - allow.getMeasuredHeight() - view.getMeasuredWidth();
            }
        }
        // The arrow is added before the text, and show is called only after both are queued.
        bubbleHelper.addArrowView(allow, offsetX, offsetY, angle).addTextView(view, alignX, tmpY).show();
    }

    /**
     * 显示气泡，文字在允许图上方
     *
     * @param hasAllow 是否按允许图的宽度居中
     * @param alignX   文字的X坐标，为1时按offsetX居中
     */
    private void showBubbleAtTop(int strRes, int offsetX, int offsetY, float angle, boolean hasAllow, int alignX) {
        // Flags (true, false) place the text above the arrow.
        showBubble(bubbleHelper.createTextView(activity.getString(strRes)), offsetX, offsetY, angle, hasAllow, alignX,
                true, false);
    }

    /**
     * 显示气泡，文字在允许图右侧
     *
     * @param hasAllow 是否按允许图的宽度居中
     * @param alignX   文字的Y坐标偏移
     */
    private void showBubbleAtBottom(int strRes, int offsetX, int offsetY, float angle, boolean hasAllow, int alignX) {
        // Flags (false, true) give side mode with the text on the arrow's right.
        showBubble(bubbleHelper.createTextView(activity.getString(strRes)), offsetX, offsetY, angle, hasAllow, alignX,
                false, true);
    }

    /**
     * 显示气泡，文字在允许图左侧
     *
     * @param hasAllow 是否按允许图的宽度居中
     * @param alignX   文字的Y坐标偏移
     */
    private void showBubbleCentered(int strRes, int offsetX, int offsetY, float angle, boolean hasAllow, int alignX) {
        // Flags (false, false) give side mode with the text on the arrow's left.
        showBubble(bubbleHelper.createTextView(activity.getString(strRes)), offsetX, offsetY, angle, hasAllow, alignX,
                false, false);
    }

    /**
     * 显示气泡，文字在允许图下方
     *
     * @param hasAllow 是否按允许图的宽度居中
     * @param alignX   文字的X坐标，为1时按offsetX居中
     */
    private void showBubbleSideways(int strRes, int offsetX, int offsetY, float angle, boolean hasAllow, int alignX) {
        // Flags (true, true) place the text below the arrow.
        showBubble(bubbleHelper.createTextView(activity.getString(strRes)), offsetX, offsetY, angle, hasAllow, alignX,
                true, true);
    }

    public static void clearAll(Activity activity) {
        // commit writes synchronously, unlike apply in showAt. Afterwards shouldShow returns true
        // for every step, because the lookup defaults to true.
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private int[] getViewLocation(View view) {
        // A null view yields {0, 0}.
        int[] pos = new int[2];
        if (view != null) {
            view.getLocationOnScreen(pos);
        }
        return pos;
    }

    /**
     * 是否应该在该页面显示气泡引导
     *
     * @param step     永远只会显示一次
     */
    public static boolean shouldShow(Activity activity, int step) {
        // The default true means a step that was never shown, or was cleared, reports true. The
        // key is the prefix plus the step number, for example "newbie_guide3".
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_NAME + step, true);
    }

    /**
     * Returns this for chaining. It only takes effect if called before the posted Runnable reads
     * offset.
     */
    public NewbieGuide2 setOffset(int y) {
        offset = y;
        return this;
    }

    public void show() {
        // No view is passed, so only STEP_ARTICLE_WRITE draws anything; every other branch
        // requires a view.
        showDelayed(0);
    }

    public void showDelayed(int millis) {
        showAt(millis, null);
    }

    public void showAt(int millis, final View view) {
        // The flag is written before the delayed Runnable runs. The step therefore counts as shown
        // even when the view is null and nothing is drawn.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_NAME + step, false);
        editor.apply();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Sizes and screen positions are read when the Runnable runs, not when
        // showAt is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Steps without a case, such as 13 and 14, mark the flag but show nothing.
                switch (step) {
                    case STEP_MAIN:
                        if (view != null) {
                            // The bubble goes above the view: top y minus half its height, half
                            // the offset and one gap. For example, top 1800, height 150, offset 0
                            // and gap 36 give 1689.
                            int y = getViewLocation(view)[1] - view.getHeight()/2 - offset / 2 - verticalGap;
                            showBubbleAtTop(R.string.newbie_guide_main, 0, y, 180f, false, 0);
                        }
                        break;
                    case STEP_MAIN_ATTENTION:
                        if (view != null) {
                            // Uses the tab icon inside the container when it exists, otherwise the
                            // container itself.
                            View tab = view.findViewById(R.id.layout_tabhost_icon);
                            if (tab == null) {
                                tab = view;
                            }
                            int[] pos = getViewLocation(view);
                            int[] posTab = getViewLocation(tab);
                            // x comes from the icon's center, while y comes from the whole
                            // container's top, so the arrow points at the icon from above the bar.
                            int x = posTab[0] + tab.getWidth() / 2;
                            int y = pos[1] - view.getHeight() / 2 - offset / 2 - verticalGap;

                            // hasAllow centers the arrow on x, and the text starts at
                            // horizontalOffset.
                            showBubbleAtTop(R.string.newbie_guide_main_attention, x, y, 180f, true, horizontalOffset);
                        }
                        break;
                    case STEP_ME:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int y = pos[1] - offset / 2 - verticalGap;

                            showBubbleAtTop(R.string.newbie_guide_fragment_me, 0, y, 180f, false, 0);
                        }
                        break;
                    case STEP_CHANNEL_TAB:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int y = pos[1] + offset / 2 + verticalGap;

                            TextView channelTab = bubbleHelper.createTextView(activity.getString(R.string.newbie_guide_fragment_channel_tab));
                            // The text carries the channel icon on its left, 15dp from the words.
                            // It is passed to showBubble directly so that this styling is kept.
                            channelTab.setCompoundDrawablePadding(DisplayUtils.dpToPx(activity, 15));
                            channelTab.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.newbie_guide_channel, 0, 0, 0);

                            showBubble(channelTab, 0, y, 0, false, 0, true, true);
                        }
                        break;
                    case STEP_CHANNEL_THEME:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int y = pos[1] - verticalGap;

                            ImageView allow = createAllowIcon();
                            TextView desc = bubbleHelper.createTextView(activity.getString(R.string.newbie_guide_fragment_channel_theme));
                            measureView(desc);

                            // By default the arrow points up at the view from above. If the text's
                            // y would fall below 0 (off the top of the screen), both are flipped
                            // below the view with angle 0. For example, pos[1] 50 with a gap of 36
                            // gives a negative textPosY, so the flip happens.
                            int angle = 180;
                            int textPosY = y - verticalGap * 2 - allow.getMeasuredHeight() - desc.getMeasuredHeight() / 2;
                            if (textPosY < 0) {//下半屏
                                angle = 0;
                                y = pos[1] + allow.getMeasuredHeight() + offset + verticalGap;
                                textPosY = y + allow.getMeasuredHeight() + verticalGap;
                            }

                            bubbleHelper.addArrowView(allow, 0, y, angle).
                                    addTextView(desc, 0, textPosY).show();
                        }
                        break;
                    case STEP_THEME_TOUGAO:
                        if (view != null) {
                            ImageView statusAllow = createAllowIcon();

                            int[] pos = getViewLocation(view);
                            // Subtracts half the arrow width so that the arrow's left edge centers
                            // it on the view.
                            int x = pos[0] + view.getWidth() / 2 - statusAllow.getMeasuredWidth() / 2;
                            int y = pos[1] - view.getHeight() / 2 - offset / 2 - verticalGap * 2;

                            TextView tips = bubbleHelper.createTextView(activity.getString(R.string.newbie_guide_fragment_theme_tougao));
                            measureView(tips);
                            // The text is stacked above the arrow, two gaps plus the arrow height
                            // plus half the text height over y.
                            int textPosY = y - verticalGap * 2 - statusAllow.getMeasuredHeight() - tips.getMeasuredHeight() / 2;

                            bubbleHelper.addArrowView(statusAllow, x, y, 180f)
                                    .addTextView(tips, -horizontalOffset, textPosY).show();
                        }
                        break;
                    case STEP_ADMIN_ADD:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + view.getWidth() / 2;
                            int y = pos[1] + view.getHeight() / 2 + verticalGap;

                            // The arrow points at the view's center, just below it, and the text
                            // sits under the arrow at -horizontalOffset.
                            showBubbleSideways(R.string.newbie_guide_fragment_admin_add, x, y, 0, true, -horizontalOffset);
                        }
                        break;
                    case STEP_THEME_CREATE:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + view.getWidth() / 2;
                            int y = pos[1] + view.getHeight() / 2 + verticalGap;

                            showBubbleSideways(R.string.newbie_guide_fragment_theme_create, x, y, 0, true, -horizontalOffset);
                        }
                        break;
                    case STEP_MODULE_IMAGE:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int y = pos[1] + offset / 2 + verticalGap;

                            showBubbleSideways(R.string.newbie_guide_module_title_add_img, 0, y, 0, false, 0);
                        }
                        break;
                    case STEP_MODULE_DELETE:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            // Mixes the screen position with getLeft/getTop, which are relative to
                            // the parent, to find the point the arrow targets.
                            int x = pos[0] + (view.getWidth() + view.getLeft()) / 2 + offset / 2 + verticalGap;
                            int y = pos[1] - offset / 2 + (view.getHeight() + view.getTop()) / 2;

                            // The -90 rotation makes the arrow lie sideways with the text to its
                            // right. Half the view's top is passed as the text's extra y offset.
                            showBubbleAtBottom(R.string.newbie_guide_module_del, x, y, -90f, true, view.getTop() / 2);
                        }
                        break;
                    case STEP_MODULE_ADD:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + (view.getWidth() - view.getPaddingLeft()) / 2 - offset / 2 - verticalGap;
                            int y = pos[1] - offset / 2 + (view.getHeight() + view.getTop()) / 2;

                            // Mirror of the delete step: rotated 90 with the text on the arrow's
                            // left.
                            showBubbleCentered(R.string.newbie_guide_module_add, x, y, 90f, true, view.getTop() / 2);
                        }
                        break;
                    case STEP_MODULE_DRAG:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            // Two drag arrows sit 62dp from the left, one 71dp above the view
                            // pointing at 0 and one 6dp below it turned 180. The text is placed
                            // 90dp below the view's bottom.
                            int y = pos[1] - DisplayUtils.dpToPx(activity, 15);
                            int viewHeight = view.getHeight();

                            bubbleHelper.addArrowImage(R.mipmap.newbie_guide_drag_allow, DisplayUtils.dpToPx(activity, 62),
                                    y - DisplayUtils.dpToPx(activity, 71), 0f).
                                    addArrowImage(R.mipmap.newbie_guide_drag_allow, DisplayUtils.dpToPx(activity, 62),
                                            y + viewHeight + DisplayUtils.dpToPx(activity, 6), 180f).
                                    addText(activity.getString(R.string.newbie_guide_module_drag), 0,
                                            y + viewHeight + DisplayUtils.dpToPx(activity, 90)).show();
                        }
                        break;
                    case STEP_ARTICLE_WRITE:
                        // The only branch that needs no view; the arrow and text use fixed
                        // positions of 180dp and 228dp.
                        ImageView statusAllow = createAllowIcon();
                        bubbleHelper.addArrowView(statusAllow, 0, DisplayUtils.dpToPx(activity, 180), 0f).
                                addText(activity.getString(R.string.newbie_guide_article_write), 0,
                                        DisplayUtils.dpToPx(activity, 228)).show();
                        break;
                    case STEP_WRITE_SIGN:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + view.getWidth() / 2;
                            // Unlike the other above-placements, no gap is subtracted here.
                            int y = pos[1] - view.getHeight() / 2 - offset / 2;

                            showBubbleAtTop(R.string.newbie_guide_write_sign, x, y, 180f, false, 0);
                        }
                        break;
                    case STEP_DRAFT:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int y = pos[1] - offset / 2 - verticalGap;

                            showBubbleAtTop(R.string.newbie_guide_draft, 0, y, 180f, false, 0);
                        }
                        break;
                    case STEP_SERIAL_TAB:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + view.getWidth() / 2;
                            // Anchors at 80% of the view's height. alignX 1 centers the text on x,
                            // so for x 540 and text width 200 the text starts at 440.
                            int y = pos[1] + (int) (view.getHeight() * 0.8f);

                            showBubbleSideways(R.string.newbie_guide_serial_tab, x, y, 0, true, 1);
                        }
                        break;
                    case STEP_HOME_CHANNEL:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            // Same styled text as STEP_CHANNEL_TAB, but anchored at 90% of the
                            // view's height.
                            int y = pos[1] + (int) (view.getHeight() * 0.9f);

                            TextView channelTab = bubbleHelper.createTextView(activity.getString(R.string.newbie_guide_home_channel));
                            channelTab.setCompoundDrawablePadding(DisplayUtils.dpToPx(activity, 15));
                            channelTab.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.newbie_guide_channel, 0, 0, 0);

                            showBubble(channelTab, 0, y, 0, false, 0, true, true);
                        }
                        break;
                    case STEP_SERIAL_APPLY:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + view.getWidth() / 2;
                            int y = pos[1] + (int) (view.getHeight() * 0.8f);

                            showBubbleSideways(R.string.newbie_guide_serial_apply, x, y, 0, true, -horizontalOffset);
                        }
                        break;
                    case STEP_SERIAL_ME:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            // Goes above the view by 80% of its height plus one gap, and ignores
                            // offset.
                            int y = pos[1] - (int) (view.getHeight() * 0.8f) - verticalGap;

                            showBubbleAtTop(R.string.newbie_guide_serial_me, 0, y, 180f, false, 0);
                        }
                        break;
                    case STEP_10_ARTICLES:
                        if (view != null) {
                            int[] pos = getViewLocation(view);
                            int x = pos[0] + view.getWidth() / 2;
                            int y = pos[1] + view.getHeight() / 2 + verticalGap;

                            // Same placement as STEP_ADMIN_ADD, with the arrow centered under the
                            // view and the text at -horizontalOffset.
                            showBubbleSideways(R.string.newbie_guide_10articles_to_serial, x, y, 0, true, -horizontalOffset);
                        }
                        break;
                }
            }
        }, millis);
    }

    public void showOn(View view) {
        // Runs on the next Handler pass with no delay, targeting view.
        showAt(0, view);
    }

    public NewbieGuide2 showWithCallbackOn(int millis, NewbieGuide.GuideListener listener, View view) {
        // The listener is set before showAt so that it is in place when the guide is shown.
        // Returns this for chaining.
        bubbleHelper.setListener(listener);
        showAt(millis, view);
        return this;
    }

    public void showWithCallback(int millis, NewbieGuide.GuideListener listener) {
        // A null view means only STEP_ARTICLE_WRITE produces a bubble.
        showWithCallbackOn(millis, listener, null);
    }

    public NewbieGuide2 setStyle(View bubble, int prio) {
        // Passes the arguments unchanged to the helper; like the setters below, it returns this
        // for chaining.
        bubbleHelper.applyStyle(bubble, prio);
        return this;
    }

    public NewbieGuide2 setOffsetPair(View bubble, int x, int y) {
        // Delegates to the helper as is and returns this.
        bubbleHelper.applyOffsetPair(bubble, x, y);
        return this;
    }

    public NewbieGuide2 setOffsetTriple(View bubble, int x, int y, int prio) {
        // Delegates to the helper as is and returns this.
        bubbleHelper.applyOffsetTriple(bubble, x, y, prio);
        return this;
    }

    public NewbieGuide2 setOffsetQuad(View bubble, int x, int y, int dx, int dy, int prio) {
        // Passes all six values straight to the helper and returns this.
        bubbleHelper.applyOffsetQuad(bubble, x, y, dx, dy, prio);
        return this;
    }
}
