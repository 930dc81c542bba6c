/*
 * A follow button that centres one inflated row, holding an add icon, a label and a progress
 * spinner, inside this FrameLayout. Setters change the icon, label text, colour and size.
 * setAttention and showProgress switch between display states by setting the label and by toggling
 * whether the spinner and icon are visible.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.sinablog.R;

public class AttentionView extends FrameLayout {
    private LinearLayout mTextLayout;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private ImageView mIconAdd;
    public AttentionView(Context context) {
        super(context);
        init(context);
    }

    public AttentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttentionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The row is inflated with a null parent, so layout params from its XML root are dropped
        // and the explicit params below are used instead.
        mTextLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_attention_layout,null);
        mIconAdd = (ImageView) mTextLayout.findViewById(R.id.icon_add);
        mTextView = (TextView) mTextLayout.findViewById(R.id.attention_text);
        // A colour state list picks the label colour from the TextView's drawable state;
        // setTextColorStatueList can replace it later.
        mTextView.setTextColor(context.getResources().getColorStateList(R.color.attention_txt_selecter));
        mProgressBar = (ProgressBar) mTextLayout.findViewById(R.id.progress_loading);
        // Width wraps the row and height fills this view, so CENTER gravity mainly centres the row
        // horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(mTextLayout,params);
    }

    /**
     * rid is a drawable resource id that replaces the icon image.
     */
    public void setAddIcon(int rid){
        mIconAdd.setImageResource(rid);
    }

    /**
     * colorId is looked up as a colour state list resource and replaces the default set in init.
     */
    public void setTextColorStatueList(int colorId){
        mTextView.setTextColor(getContext().getResources().getColorStateList(colorId));

    }

    /**
     * With no unit given, TextView treats size as scaled pixels.
     */
    public void setTextSize(int size){
        mTextView.setTextSize(size);

    }

    public void setText(int resid){
        mTextView.setText(resid);
    }

    /**
     * With isSelected true the icon is hidden, and attentionSuccess picks add_attention with the
     * spinner shown, or allready_attention with the spinner gone. With isSelected false the label
     * is add_attention, and attentionSuccess shows the spinner and hides the icon, or the reverse.
     */
    public void setAttention(boolean isSelected, boolean attentionSuccess){
        if(isSelected){
            if(attentionSuccess) mTextView.setText(R.string.add_attention);
            else mTextView.setText(R.string.allready_attention);
            mProgressBar.setVisibility(attentionSuccess?View.VISIBLE:View.GONE);
            mIconAdd.setVisibility(View.GONE);
        }else{
            mTextView.setText(R.string.add_attention);
            mProgressBar.setVisibility(attentionSuccess?View.VISIBLE:View.GONE);
            mIconAdd.setVisibility(attentionSuccess ? View.GONE:View.VISIBLE);
        }
    }

    /**
     * The spinner and the icon are kept mutually exclusive; the label is left unchanged.
     */
    public void showProgress(boolean showProgress){
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mIconAdd.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }
}
