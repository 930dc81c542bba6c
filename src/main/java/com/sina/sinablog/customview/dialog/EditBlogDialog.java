/*
 * An action dialog whose look, edit and delete buttons each hand the dialog itself to a
 * ClickCallbackListener. The listener can then read back the ArticleSample attached with
 * setArticleSample. The cancel button closes the dialog through cancel(). With no listener set,
 * the three action buttons do nothing, and applyTheme leaves the inflated colors unchanged.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.ArticleSample;

/**
 * 修改博客对话框
 */
public class EditBlogDialog extends AnimationDialog implements View.OnClickListener {

    private ClickCallbackListener mCallbackListener;

    /**
     * Carried only for the listener, and the dialog itself never reads it.
     */
    private ArticleSample mArticle;

    @Override
    public void applyTheme(int themeMode) {
    }

    /**
     * Each method receives the tapped dialog, from which the article can be fetched.
     */
    public interface ClickCallbackListener {
        void deleteBLog(EditBlogDialog dialog);

        void editBLog(EditBlogDialog smsCodeDialog);

        void lookBlog(EditBlogDialog smsCodeDialog);
    }

    public EditBlogDialog(Activity activity) {
        super(activity);
    }

    /**
     * 删除博客
     */
    protected void deleteBLog() {
        // A missing listener turns the tap into a no-op, not an error. editBLog and lookBlog
        // behave the same way.
        if (mCallbackListener == null) {
            return;
        }
        mCallbackListener.deleteBLog(EditBlogDialog.this);
    }

    /**
     * 编辑博客
     */
    protected void editBLog() {
        if (mCallbackListener == null) {
            return;
        }
        mCallbackListener.editBLog(EditBlogDialog.this);
    }

    /**
     * 查看博客
     */
    protected void lookBlog() {
        if (mCallbackListener == null) {
            return;
        }
        mCallbackListener.lookBlog(EditBlogDialog.this);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * All four buttons in the layout are routed to onClick.
     */
    @Override
    protected View obtainView(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_blog_layout, null);

        contentView.findViewById(R.id.look_blog).setOnClickListener(this);
        contentView.findViewById(R.id.edit_blog).setOnClickListener(this);
        contentView.findViewById(R.id.delete_blog).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_blog:
                lookBlog();
                break;
            case R.id.edit_blog:
                editBLog();
                break;
            case R.id.delete_blog:
                deleteBLog();
                break;
            case R.id.cancel:
                cancel();
                break;
            default:
                break;
        }
    }

    public void setClickCallbackListener(ClickCallbackListener callbackListener) {
        mCallbackListener = callbackListener;
    }

    public ArticleSample getArticleSample() {
        return mArticle;
    }

    public void setArticleSample(ArticleSample article) {
        this.mArticle = article;
    }
}
