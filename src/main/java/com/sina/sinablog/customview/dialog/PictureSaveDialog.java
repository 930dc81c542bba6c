/*
 * Shows a small menu for saving a picture, with a save item and a cancel item. obtainView inflates
 * the layout and checks once whether external storage is mounted, then colours the save item to
 * match. onClick reads that cached result: a save tap goes to the registered listener only when
 * storage was available, otherwise the user gets a toast.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.reader.ArticleFileCache;
import com.sina.sinablog.utils.ToastUtils;

/**
 * 描述: 系相册保存图片对话框
 */

public class PictureSaveDialog extends AnimationDialog implements View.OnClickListener {


    private TextView mSaveMenu;

    /**
     * Set only in obtainView, so a storage change after the view is built is not seen by onClick.
     */
    private boolean mSDCardEnable;
    private PictureSaveMenuClickListener mListener;

    public PictureSaveDialog(Activity context) {
        super(context);
    }

    @Override
    protected View obtainView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_picture_save, null);
        mSaveMenu = (TextView) view.findViewById(R.id.dialog_menu_pic_save);
        mSDCardEnable = ArticleFileCache.isExternalStorageMounted();
        // Dark text marks the item as usable and light grey as unavailable, but it stays clickable
        // either way so a tap can still show the toast.
        if (mSDCardEnable) {
            mSaveMenu.setTextColor(context.getResources().getColor(R.color.c_333333));
        } else {
            mSaveMenu.setTextColor(context.getResources().getColor(R.color.c_8c8c8c));
        }
        mSaveMenu.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.dialog_menu_pic_save:
                if (mSDCardEnable) {
                    // With no listener set through setMenuClickListener, a save tap does nothing;
                    // the dialog itself is passed so the caller can dismiss it.
                    if (mListener != null) {
                        mListener.onPictureSaveClick(this);
                    }
                } else {
                    ToastUtils.makeShortToast(getContext(), R.string.common_no_sdcard);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void applyTheme(int theme) {

    }

    public void setMenuClickListener(PictureSaveMenuClickListener listener) {
        mListener = listener;
    }

    public interface PictureSaveMenuClickListener {
        void onPictureSaveClick(PictureSaveDialog dialog);
    }
}
