/*
 * Shows a bottom menu for an article with retry, edit, delete and cancel rows, themed for day or
 * night. obtainView inflates the layout, keeps the four rows and two dividers in fields and
 * registers the dialog itself as their click handler. onClick then forwards retry, edit and delete
 * to the single ClickCallbackListener and handles cancel itself by dismissing. The fields filled
 * by obtainView must be set before applyTheme or hideEditMenu run, and destroy drops the listener
 * so later action clicks do nothing.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;

public class ArticleProgressDialog extends AnimationDialog implements View.OnClickListener {

    private TextView mRetryView;
    private TextView mEditMenuView;
    private TextView mDeleteView;
    private TextView mCancelView;

    private View divider1;
    private View divider2;

    /**
     * Each callback receives the dialog so the caller can dismiss it, because none of the three
     * action clicks closes the dialog on its own.
     */
    public interface ClickCallbackListener {
        void onArticleRetryPost(ArticleProgressDialog dialog);
        void onArticleEdit(ArticleProgressDialog dialog);
        void onArticleDel(ArticleProgressDialog dialog);
    }

    private ClickCallbackListener mCallbackListener;

    public ArticleProgressDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    public void applyTheme(int mode) {
        // Only modes 0 and 1 are handled; any other value leaves the current colors untouched.
        switch (mode) {
            case 0: // day
                mRetryView.setBackgroundColor(Color.WHITE);
                mEditMenuView.setBackgroundColor(Color.WHITE);
                mDeleteView.setBackgroundColor(Color.WHITE);
                mCancelView.setBackgroundColor(Color.WHITE);

                mRetryView.setTextColor(0xFF333333);
                mEditMenuView.setTextColor(0xFF333333);
                mDeleteView.setTextColor(0xFF333333);
                mCancelView.setTextColor(0xFF8C8C8C);

                divider1.setBackgroundColor(0xFFEEEEEE);
                divider2.setBackgroundColor(0xFFEEEEEE);
                break;
            case 1: // night
                mRetryView.setBackgroundColor(0xFF121212);
                mEditMenuView.setBackgroundColor(0xFF121212);
                mDeleteView.setBackgroundColor(0xFF121212);
                mCancelView.setBackgroundColor(0xFF121212);

                mRetryView.setTextColor(0xFF808080);
                mEditMenuView.setTextColor(0xFF808080);
                mDeleteView.setTextColor(0xFF808080);
                mCancelView.setTextColor(0xFF666666);

                divider1.setBackgroundColor(0xFF2E2E2E);
                divider2.setBackgroundColor(0xFF2E2E2E);
                break;
        }
    }

    @Override
    public void cancel() {
        // Overrides Dialog.cancel, so the cancel row only dismisses and skips the cancel-listener
        // notification that the platform cancel sends before dismissing.
        dismiss();
    }

    @Override
    public void destroy() {
        // Cleared before the parent teardown so the dialog stops referencing the caller; the null
        // checks in onClick turn any later action click into a no-op.
        mCallbackListener = null;
        super.destroy();
    }

    @Override
    protected View obtainView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_layout_progress, null);
        mRetryView = (TextView) v.findViewById(R.id.layout_article_progress_retry);
        mRetryView.setOnClickListener(this);
        mEditMenuView = (TextView) v.findViewById(R.id.layout_article_progress_edit);
        mEditMenuView.setOnClickListener(this);
        mDeleteView = (TextView) v.findViewById(R.id.layout_article_progress_del);
        mDeleteView.setOnClickListener(this);
        mCancelView = (TextView) v.findViewById(R.id.cancel);
        mCancelView.setOnClickListener(this);
        // The dividers are kept only so applyTheme can recolor them; they get no click handler.
        divider1 = v.findViewById(R.id.divider1);
        divider2 = v.findViewById(R.id.divider2);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_article_progress_retry:
                // Each action checks for a listener because none may have been set yet, or destroy
                // may have cleared it.
                if (mCallbackListener != null) {
                    mCallbackListener.onArticleRetryPost(this);
                }
                break;
            case R.id.layout_article_progress_edit:
                if (mCallbackListener != null) {
                    mCallbackListener.onArticleEdit(this);
                }
                break;
            case R.id.layout_article_progress_del:
                if (mCallbackListener != null) {
                    mCallbackListener.onArticleDel(this);
                }
                break;
            case R.id.cancel:
                cancel();
                break;
        }
    }

    public void setClickCallbackListener(ClickCallbackListener listener) {
        mCallbackListener = listener;
    }

    /**
     * Uses GONE so the edit row takes no space. This needs obtainView to have run first, otherwise
     * mEditMenuView is null.
     */
    public void hideEditMenu(){
        mEditMenuView.setVisibility(View.GONE);
    }
}
