/*
 * Popup shown while reading an article, offering edit, delete and cancel. obtainView inflates the
 * layout and routes all three clicks to onClick, which picks the action by view id. Edit and
 * delete go to an optional callback listener, while cancel simply dismisses the dialog.
 * hideEditMenu relies on obtainView having already stored the edit view.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.sinablog.R;

/**
 *          阅读文章的弹出框
 */

public class ArticleReaderDialog extends AnimationDialog implements View.OnClickListener {

    /**
     * Optional receiver of edit and delete clicks; while null, those clicks do nothing.
     */
    private ClickCallbackListener mCallbackListener;
    private View mEditMenuView;

    public ArticleReaderDialog(Activity context) {
        super(context);
    }

    @Override
    protected View obtainView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_reader, null);
        // Kept in a field so hideEditMenu can remove this entry later.
        mEditMenuView = contentView.findViewById(R.id.layout_article_reader_edit);
        mEditMenuView.setOnClickListener(this);
        contentView.findViewById(R.id.layout_article_reader_del).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any id not listed are ignored.
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.layout_article_reader_edit:
                fromArticleEdit();
                break;
            case R.id.layout_article_reader_del:
                fromArticleDel();
                break;
        }
    }

    protected void fromArticleEdit() {
        // Passes this dialog so the listener can act on it.
        if (mCallbackListener != null) mCallbackListener.fromArticleEdit(this);
    }

    protected void fromArticleDel() {
        if (mCallbackListener != null) mCallbackListener.fromArticleDel(this);
    }

    public void hideEditMenu() {
        // GONE rather than INVISIBLE, so the hidden entry takes no layout space.
        mEditMenuView.setVisibility(View.GONE);
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void destroy() {
        // Cleared before the base cleanup, so any later edit or delete click reaches no listener.
        mCallbackListener = null;
        super.destroy();
    }

    public void setClickCallbackListener(ClickCallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }

    public interface ClickCallbackListener {
        void fromArticleEdit(ArticleReaderDialog dialog);

        void fromArticleDel(ArticleReaderDialog dialog);
    }
}
