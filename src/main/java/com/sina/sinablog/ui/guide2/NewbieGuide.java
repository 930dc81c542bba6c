/*
 * Builds and shows a one-shot guide overlay on top of an Activity. Callers chain add calls to
 * queue highlights and to place images, text and buttons on a GuideMaskView, then call show. show
 * measures the highlights, attaches the mask to the window's decor view and reports onShow. Any
 * button, and by default any touch on the mask, calls dismiss, which frees the mask bitmap,
 * detaches the view and reports onDismiss.
 */
package com.sina.sinablog.ui.guide2;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.sinablog.R;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    /**
     * Button padding in dp, 19 horizontal and 10 vertical, converted to pixels where it is used;
     * textSize is 19 sp for both messages and buttons.
     */
    private final int          paddingHorizontal;
    private final int          textColor;
    private final int          textSize;
    private final int          paddingVertical;

    public static final int    ALIGN_START = 0;
    public static final int    ALIGN_END   = 1;
    private             Activity activity;
    private             FrameLayout     decorView;
    private             GuideMaskView   maskView;
    private             List<GuideHighlight> highlights;
    private boolean cancelOnTouch;
    private             GuideListener   listener;

    public interface GuideListener {
        void onShow();

        void onDismiss();
    }

    /**
     * Fixes the text styling and turns cancel-on-touch on; everything else comes from init.
     */
    public NewbieGuide(Activity activity) {
        this.cancelOnTouch = true;
        this.paddingHorizontal = 19;
        this.paddingVertical = 10;
        this.textSize = 19;
        this.textColor = Color.WHITE;
        init(activity);
    }

    /**
     * Every button made here dismisses the whole guide when clicked, whatever its label.
     */
    private TextView createButton(String label) {
        final TextView Btn = new TextView(activity);
        Btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        Btn.setTextColor(textColor);
        Btn.setPadding(DisplayUtils.dp2px(activity, paddingHorizontal), DisplayUtils.dp2px(activity, paddingVertical), DisplayUtils.dp2px(activity, paddingHorizontal), DisplayUtils.dp2px(activity, paddingVertical));
        Btn.setBackgroundResource(R.drawable.newbieguide_solid_bg);
        Btn.setText(label);
        Btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return Btn;
    }

    /**
     * Stacks the message above a dismissing button, both centered horizontally.
     */
    private LinearLayout createMessageWithButton(String message, String buttonLabel) {
        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(createMessageView(message), params);
        params.topMargin = DisplayUtils.dp2px(activity, 10);
        linearLayout.addView(this.createButton(buttonLabel), params);
        return linearLayout;
    }

    private TextView createMessageView(String message) {
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(textColor);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        messageView.setLineSpacing((float) DisplayUtils.dp2px(activity, 5),
                1.0f);
        messageView.setGravity(Gravity.CENTER);
        return messageView;
    }

    /**
     * The sign of each offset picks the placement: 0 centers on that axis, a positive value is a
     * margin from the left or top, and a negative value aligns to the right or bottom with its
     * absolute value as the margin. Example: (-40, 200) puts the view 40 px from the right edge
     * and 200 px from the top.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int paddingLeft, int paddingTop) {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (paddingLeft == 0) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if (paddingLeft < 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = -paddingLeft;
        } else {
            params.leftMargin = paddingLeft;
        }
        if (paddingTop == 0) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if (paddingTop < 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.bottomMargin = -paddingTop;
        } else {
            params.topMargin = paddingTop;
        }
        return params;
    }

    private NewbieGuide init(Activity activity) {
        this.activity = activity;
        // The cast requires the decor view to be a FrameLayout; any other type throws.
        this.decorView = (FrameLayout) activity.getWindow().getDecorView();
        this.maskView = new GuideMaskView(this.activity);
        this.highlights = new ArrayList<>();

        return this;
    }

    /**
     * Uses the given shape with no diameter or padding, so a circle's radius comes from the view's
     * shorter side.
     */
    public NewbieGuide addCircleHighlight(View targetView, int shape) {
        GuideHighlight hightLight = new GuideHighlight(targetView,shape);
        this.highlights.add(hightLight);
        return this;
    }

    /**
     * The third argument is a diameter: for non-rect shapes it derives the padding from the size
     * difference, and for circles the drawn radius is half of it.
     */
    public NewbieGuide addRectHighlight(View targetView, int shape, int radius) {
        GuideHighlight hightLight = new GuideHighlight(targetView,shape,radius);
        this.highlights.add(hightLight);
        return this;
    }

    /**
     * Horizontal padding applies to left and right and vertical padding to top and bottom, for
     * whatever shape is given.
     */
    public NewbieGuide addRoundRectHighlight(View targetView, int shape, int horizontalPadding, int verticalPadding) {
        GuideHighlight hightLight = new GuideHighlight(targetView,shape,horizontalPadding,verticalPadding);
        this.highlights.add(hightLight);
        return this;
    }

    public NewbieGuide addPaddedHighlight(View targetView, int shape, int horizontalPaddingLeft, int horizontalPaddingRight, int verticalPaddingTop, int verticalPaddingBottom) {
        GuideHighlight hightLight = new GuideHighlight(targetView,shape,horizontalPaddingLeft,horizontalPaddingRight,verticalPaddingTop,verticalPaddingBottom);
        this.highlights.add(hightLight);
        return this;
    }

    /**
     * Placed on the mask by the createLayoutParams offsets; a non-zero rotation is applied in
     * degrees.
     */
    public NewbieGuide addImage(int resId, int paddingLeft, int paddingTop, float rotation) {
        final ImageView image = this.createImageView(resId);
        if (rotation != 0)
            image.setRotation(rotation);
        this.maskView.addView(image, this.createLayoutParams(paddingLeft, paddingTop));
        return this;
    }

    public ImageView createImageView(int resId) {
        final ImageView image = new ImageView(activity);
        image.setImageResource(resId);
        return image;
    }

    public NewbieGuide addViewWithRotation(View view, int paddingLeft, int paddingTop, float rotation) {
        if (rotation != 0)
            view.setRotation(rotation);
        this.maskView.addView(view, this.createLayoutParams(paddingLeft, paddingTop));
        return this;
    }

    public NewbieGuide addView(View view, int paddingLeft, int paddingTop) {
        this.maskView.addView(view, this.createLayoutParams(paddingLeft, paddingTop));
        return this;
    }

    /**
     * Returns a dismissing button without adding it, for callers that place it themselves, for
     * example through addView.
     */
    public TextView buildButton(String buttonLabel) {
        return this.createButton(buttonLabel);
    }

    public NewbieGuide addButton(String buttonLabel, int paddingLeft, int paddingTop) {
        this.maskView.addView(this.createButton(buttonLabel), this.createLayoutParams(paddingLeft, paddingTop));
        return this;
    }

    public NewbieGuide addText(String message, int paddingLeft, int paddingTop) {
        this.maskView.addView(this.createMessageView(message), this.createLayoutParams(paddingLeft, paddingTop));
        return this;
    }

    /**
     * Always centered horizontally; only the vertical offset is chosen.
     */
    public NewbieGuide addTextWithButton(String message, String buttonLabel, int paddingTop) {
        this.maskView.addView(this.createMessageWithButton(message, buttonLabel), this.createLayoutParams(0, paddingTop));
        return this;
    }

    /**
     * Acts only while the mask is attached, so a call before show or a second call does nothing,
     * and onDismiss fires once per show.
     */
    public void dismiss() {
        if ((this.maskView != null) && (this.maskView.getParent() != null)) {
            this.maskView.recycleBitmap();
            ((ViewGroup) this.maskView.getParent()).removeView(this.maskView);
            if (this.listener != null)
                this.listener.onDismiss();
        }
    }

    public NewbieGuide setCancelOnTouch(boolean cancelOnTouch) {
        this.cancelOnTouch = cancelOnTouch;
        return this;
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    /**
     * Highlight bounds are read here, so the target views must already be laid out when show is
     * called.
     */
    public void show() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
        // The status bar height as top padding moves the mask's child views below the bar; it does
        // not move the drawn mask or holes, which use screen coordinates.
        this.maskView.setPadding(0, statusBarHeight, 0, 0);
        this.maskView.setDate(this.highlights);
        FrameLayout.LayoutParams maskLyp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.decorView.addView(this.maskView, maskLyp);
        if (this.listener != null)
            this.listener.onShow();
        // Dismisses on the first touch event of any kind; returning false lets the event continue
        // to the mask's own handling.
        if (this.cancelOnTouch)
            this.maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    NewbieGuide.this.dismiss();
                    return false;
                }
            });
    }
}
