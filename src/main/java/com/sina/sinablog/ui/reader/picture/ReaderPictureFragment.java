/*
 * Displays one picture inside the full-screen pager. The URL and article id travel in the
 * arguments; setArguments copies them into fields and onActivityCreated restores them from saved
 * state. initView binds the photo view and initData starts the load, passing the host activity as
 * PhotoViewListener when it implements it. An ArticleImageEvent naming the same URL triggers a
 * reload.
 */
package com.sina.sinablog.ui.reader.picture;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ArticleImageEvent;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.reader.views.ReaderPhotoView;

/**
 * 图片查看 Fragment
 */
public class ReaderPictureFragment extends BaseFragment {

    private String articleId;
    private String imageUrl;

    private ReaderPhotoView photoView;

    private ReaderPhotoView.PhotoViewListener photoViewListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reader_picture;
    }

    @Override
    protected void applyTheme(int themeCode) {
    }

    public static ReaderPictureFragment newInstance(String articleId, String imageUrl) {
        final Bundle bundle = new Bundle();
        final ReaderPictureFragment fragment = new ReaderPictureFragment();
        bundle.putString("article_id", articleId);
        bundle.putString("url", imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadImage() {
        // Loads only while the fragment is added and has a non-empty URL; getActivity supplies the
        // context.
        if (!isAdded() || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        photoView.setImageUrl(getActivity(), articleId, imageUrl, photoViewListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadImage();
    }

    @Override
    protected void initView(View view) {
        photoView = view.findViewById(R.id.photo_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values replace the ones copied from arguments.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            imageUrl = savedInstanceState.getString("url");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements it; otherwise null is passed to
        // setImageUrl.
        if (activity instanceof ReaderPhotoView.PhotoViewListener) {
            photoViewListener = (ReaderPhotoView.PhotoViewListener) activity;
        }
    }

    /**
     * 接收图片加载成功回调，加载图片
     *
     * @param event 图片加载状态对象
     */
    public void onEventMainThread(ArticleImageEvent event) {
        // Reloads this fragment's own image only when the event refers to it and the view exists.
        if (event == null || getView() == null || !TextUtils.equals(event.image_url, imageUrl)) {
            return;
        }

        loadImage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("article_id", articleId);
        outState.putString("url", imageUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setArguments(Bundle args) {
        // Fields are filled as soon as arguments are set; null arguments leave them unchanged.
        if (args != null) {
            articleId = args.getString("article_id");
            imageUrl = args.getString("url");
        }
        super.setArguments(args);
    }
}
