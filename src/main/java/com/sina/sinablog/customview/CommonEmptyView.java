/*
 * Shows a placeholder image, a message and a button in one of two states chosen by updateUI. The
 * empty-data state uses the replaceable empty image and text; the failure state uses fixed fail
 * resources and a retry button. Listeners and the button callback are only stored by their setters
 * and are attached when updateUI, setEmptyBtnViewVisibility or changeEmptyDataViewClickListener
 * runs, so set them first. destroy detaches and drops them.
 */
package com.sina.sinablog.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sina.sinablog.R;

public class CommonEmptyView extends LinearLayout {
    private ImageView common_empty_img;
    private TextView common_empty_text;
    private OnClickListener mEmptyButtonFail;//默认的重试按钮点击事件
    private OnClickListener mEmptyButtonSucc;//扩展重试按钮点击事件
    private OnClickListener mEmptyDataClickListener;//数据为空点击事件
    /**
     * When set, the empty state hands the button to this callback instead of hiding it.
     */
    private EmptyButtonCallback mEmptyButtonCallback;//空返回时默认是不显示按钮的
    private TextView common_empty_btn;

    final private int fDefaultImgFail = R.mipmap.icon_failed_or_empty;
    final private int fDefaultTextFail = R.string.common_data_empty_fail;
    final private int fDefaultTextFailColor = R.color.c_999999;
    final private int fDefaultButtonFail = R.string.web_load_refresh;

    /**
     * Unlike the final fail resources, the empty-state image and text can be replaced through
     * setters before updateUI.
     */
    private int mDefaultImgEmpty = R.mipmap.search_empty;
    private int mDefaultTextEmpty = R.string.common_data_empty;
    private int mDefaultTextEmptyColor = R.color.c_999999;

    public CommonEmptyView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's views directly, so the
        // findViewById calls below search them; every constructor runs this.
        LayoutInflater.from(context).inflate(R.layout.ab_common_layout_empty, this);
        common_empty_img = (ImageView) findViewById(R.id.common_empty_img);
        common_empty_text = (TextView) findViewById(R.id.common_empty_text);
        common_empty_btn = (TextView) findViewById(R.id.common_empty_btn);
    }

    public CommonEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void changeEmptyDataViewClickListener(boolean isEmpty) {
        // Only the empty state makes the image and text click targets; passing null removes a
        // listener left over from an earlier empty state.
        OnClickListener listener = isEmpty ? mEmptyDataClickListener : null;
        common_empty_img.setOnClickListener(listener);
        common_empty_text.setOnClickListener(listener);
    }

    public void destroy() {
        common_empty_btn.setOnClickListener(null);// 把重试按钮去除绑定点击
        // The image and text listeners are cleared only when an empty-data listener was set, since
        // that is the only listener this class ever attaches to them.
        if (null != mEmptyDataClickListener) {
            common_empty_img.setOnClickListener(null);
            common_empty_text.setOnClickListener(null);
        }
        this.mEmptyButtonFail = null;
        this.mEmptyDataClickListener = null;
        this.mEmptyButtonCallback = null;
        this.mEmptyButtonSucc = null;
    }

    public void setCommonEmptyBtnResource(int id) {
        common_empty_btn.setBackgroundResource(id);
    }

    public void setCommonEmptyBtnTextColor(int color) {
        common_empty_btn.setTextColor(color);
    }

    public void setCommonEmptyImgAlpha(float alpha) {
        common_empty_img.setAlpha(alpha);
    }

    public void setDefaultEmptyButtonCallback(EmptyButtonCallback callback, OnClickListener emptyButtonSuccessListener) {
        this.mEmptyButtonCallback = callback;
        this.mEmptyButtonSucc = emptyButtonSuccessListener;
    }

    public void setDefaultEmptyDataClickListener(OnClickListener emptyDataClickListener) {
        this.mEmptyDataClickListener = emptyDataClickListener;
    }

    //数据为空时的图片默认为mipmap.search_empty
    public void setDefaultImgEmpty(int mDefaultImgEmpty) {
        this.mDefaultImgEmpty = mDefaultImgEmpty;
    }

    //数据为空时的文本默认值
    public void setDefaultTextEmpty(int mDefaultTextEmpty) {
        this.mDefaultTextEmpty = mDefaultTextEmpty;
    }

    public void setDefaultTextEmptyColor(int mDefaultTextEmptyColor) {
        this.mDefaultTextEmptyColor = mDefaultTextEmptyColor;
    }

    //设置网络出错后默认的重试按钮点击事件
    public void setEmptyBtnOnClickListener(OnClickListener mEmptyButtonFail) {
        this.mEmptyButtonFail = mEmptyButtonFail;
    }

    public void setEmptyBtnViewVisibility(int visibility) {
        // Each call restores the failure setup, overwriting anything an EmptyButtonCallback
        // applied earlier: retry listener, refresh text and enabled state.
        common_empty_btn.setOnClickListener(mEmptyButtonFail);
        common_empty_btn.setText(fDefaultButtonFail);
        common_empty_btn.setVisibility(visibility);
        common_empty_btn.setEnabled(true);
    }

    public void setEmptyTextViewResId(int resid) {
        // Zero or negative ids are ignored, leaving the current text; setImageResId and
        // setEmptyTextViewTextColor use the same guard.
        if (resid > 0) common_empty_text.setText(resid);
    }

    public void setEmptyTextViewText(String text) {
        common_empty_text.setText(text);
    }

    /**
     * Takes a color resource id and resolves it, whereas setTextColor expects an already resolved
     * color value.
     */
    public void setEmptyTextViewTextColor(int resColor){
        if (resColor > 0){
            common_empty_text.setTextColor(getResources().getColor(resColor));
        }
    }

    public void setEmptyTextViewTextDefault(boolean isEmpty){
        common_empty_text.setText(isEmpty ? mDefaultTextEmpty : fDefaultTextFail);

    }

    public void setEmptyTextViewVisibility(int visibility) {
        common_empty_text.setVisibility(visibility);
    }

    public void setImageResId(int resId) {
        if (resId > 0) {
            // A valid id also makes the image visible, undoing an earlier
            // setImageViewVisibility(GONE).
            common_empty_img.setImageResource(resId);
            common_empty_img.setVisibility(VISIBLE);
        }
    }

    public void setImageResIdDefault(boolean isEmpty){
        common_empty_img.setImageResource(isEmpty ? mDefaultImgEmpty : fDefaultImgFail);
        common_empty_img.setVisibility(VISIBLE);
    }

    public void setImageViewVisibility(int visibility) {
        common_empty_img.setVisibility(visibility);
    }

    public void setTextColor(int resColor) {
        common_empty_text.setTextColor(resColor);
    }

    public void updateUI(boolean isEmpty) {
        setImageResIdDefault(isEmpty);
        setEmptyTextViewTextDefault(isEmpty);
        //network btn
        if (isEmpty && mEmptyButtonCallback != null){
            mEmptyButtonCallback.updateButtonCallback(common_empty_btn);
            if (mEmptyButtonSucc != null){
                common_empty_btn.setOnClickListener(mEmptyButtonSucc);
            }
        }else{
            // Otherwise, an empty result hides the button and a failure shows the retry button.
            setEmptyBtnViewVisibility(isEmpty ? GONE : VISIBLE);//数据返回为空时不显示重试按钮
        }
        //指定 view 可以接受touch事件
        setClickable(!isEmpty);
        changeEmptyDataViewClickListener(isEmpty);
    }

    public interface EmptyButtonCallback{
        void updateButtonCallback(TextView view);
    }
}
