/*
 * Full-screen pager of article or avatar pictures, with one ReaderPictureFragment per URL.
 * initData reads the article id, start position and URL list from saved state or the launching
 * intent, attaches PictureAdapter, and setData fills it and jumps to the start page. Page changes
 * refresh an "index/total" badge that is shown only when there is more than one page. As the
 * pages' PhotoViewListener, the activity opens a save dialog on long press and finishes on tap.
 * Avatars are saved by downloading them with Glide and article pictures by copying their cached
 * file into a folder under the public DCIM directory.
 */
package com.sina.sinablog.ui.reader.picture;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.WPViewPager;
import com.sina.sinablog.customview.dialog.PictureSaveDialog;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.ArticleFileCache;
import com.sina.sinablog.ui.reader.views.ReaderPhotoView;
import com.sina.sinablog.util.AniUtils;
import com.sina.sinablog.utils.AppLog;
import com.sina.sinablog.utils.DensityUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReaderPictureActivity extends BaseActivity implements ReaderPhotoView.PhotoViewListener {

    private static final String TAG = ReaderPictureActivity.class.getSimpleName();

    private WPViewPager viewPager;
    private View indexLayout;
    private TextView indexText;
    /**
     * Tracks the badge's visibility so a toggle knows which way to fade; it stays false when there
     * is only one page.
     */
    private boolean indexVisible;
    /**
     * Created lazily by getAdapter. hasAdapter and getPageCount read the field directly, so
     * counting pages never creates it.
     */
    private PictureAdapter adapter;

    /**
     * Created on the first long press and reused afterwards.
     */
    private PictureSaveDialog saveDialog;

    /**
     * 检查是否有多张图片
     *
     * @return 是否有多张图片
     */
    private boolean hasMultiplePages() {
        // False with no adapter or with a single picture; the badge methods then do nothing.
        return getPageCount() > 1;
    }

    private PictureAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PictureAdapter(getSupportFragmentManager());
        }
        return adapter;
    }

    private int getPageCount() {
        return hasAdapter() ? getAdapter().getCount() : 0;
    }

    private boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * 显示/隐藏角标
     */
    private void toggleIndexVisibility() {
        if (isFinishing() || !hasMultiplePages()) {
            return;
        }

        // Stops any animation still running on the badge before the opposite fade starts.
        indexLayout.clearAnimation();
        if (indexVisible) {
            AniUtils.fadeOut(indexLayout, AniUtils.Duration.SHORT);
        } else {
            AniUtils.fadeIn(indexLayout, AniUtils.Duration.SHORT);
        }
        indexVisible = !indexVisible;
    }

    /**
     * 更新角标数字
     *
     * @param pageIndex 图片索引
     */
    private void updateIndexText(int pageIndex) {
        if (isFinishing() || !hasMultiplePages()) {
            return;
        }

        String pageIndexText = String.format(getString(R.string.reader_title_photo_viewer), (pageIndex + 1), getPageCount());
        SpannableString pageIndexSpannable = new SpannableString(pageIndexText);
        // The first part runs up to and including the first '/'. For "3/10" the length is 2, so
        // "3/" is 16sp white and "10" is 12sp grey. Without a '/', indexOf returns -1, the length
        // is 0, and the whole text gets the small grey style.
        int firstPartLength = pageIndexText.indexOf("/") + 1;
        pageIndexSpannable.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 16)), 0, firstPartLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndexSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, firstPartLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndexSpannable.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 12)), firstPartLength, pageIndexText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndexSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#c1c1c1")), firstPartLength, pageIndexText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (pageIndexText.equals(indexText.getText())) {
            return;
        }

        indexText.setText(pageIndexSpannable);
    }

    /**
     * 存储Bitmap
     *
     * @param bitmap Bitmap
     * @param saveFile 保存的文件
     * @throws FileNotFoundException 文件找不到
     * @throws IOException 其他错误
     */
    private void saveBitmap(Bitmap bitmap, File saveFile) throws IOException, FileNotFoundException {
        BufferedOutputStream bos = null;
        try {
            // 写入图片
            bos = new BufferedOutputStream(new FileOutputStream(saveFile), 8192);
            // PNG is lossless, so the quality value 70 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, bos);
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * 渐显动画加载图片
     */
    ViewPropertyAnimation.Animator fadeInListener = new ViewPropertyAnimation.Animator() {
        // Makes the view fully transparent, then animates alpha to opaque over 2500 ms; it is
        // passed to the Glide loads in the save flow.
        @Override public void animate(View view) {
            // here, we just use the entire view for the fade animation
            view.setAlpha( 0f );

            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat( view, "alpha", 0f, 1f );
            fadeAnim.setDuration( 2500 );
            fadeAnim.start();
        }
    };

    /**
     * 保存图片
     */
    private SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>(180, 180) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            if (bitmap != null) {
                String discPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                long timestamp = System.currentTimeMillis();
                Date date = new Date(timestamp);
                // The name comes from the current time to the second, e.g. blog_ followed by 14
                // digits. Two saves in the same second share a name, and the later one overwrites
                // the earlier.
                File saveFile = new File(discPath + "/SinaBlog", "blog_" + dateFormat.format(date) + ".jpg");

                try {
                    // 确保目录存在
                    if (!saveFile.getParentFile().exists()) {
                        saveFile.getParentFile().mkdirs();
                    }

                    ReaderPictureActivity.this.saveBitmap(bitmap, saveFile);
                    // Registers the new file with the media scanner so gallery apps can list it;
                    // no completion callback is used.
                    MediaScannerConnection.scanFile(ReaderPictureActivity.this, new String[] {saveFile.getAbsolutePath()}, null, null);
                    ToastUtils.showMessage(ReaderPictureActivity.this, getString(R.string.photo_save_success, discPath + "/SinaBlog"));
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showMessageRes(ReaderPictureActivity.this, R.string.photo_save_failure);
                }
            }
        }
    };

    @Override
    protected void applyTheme(int themeCode) {
        super.applyTheme(themeCode);
        // Theme code 1 dims the pager to 40% opacity; every other code keeps it fully opaque.
        if (themeCode != 1) {
            viewPager.setAlpha(1f);
        } else {
            viewPager.setAlpha(0.4f);
        }
    }

    @Override
    protected void findViewById() {
        // 查找控件
        viewPager = findViewById(R.id.viewpager);
        indexLayout = findViewById(R.id.index_layout);
        indexText = findViewById(R.id.index_text);

        // The badge stays hidden until setData finds more than one page.
        indexLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String articleId;
        int startPosition;
        ArrayList<String> imageUrls;
        // Saved state takes precedence over the intent and uses the same keys; from the intent,
        // the start position defaults to 0.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            startPosition = savedInstanceState.getInt("position");
            imageUrls = savedInstanceState.getStringArrayList("data_list");
        } else {
            articleId = getIntent().getStringExtra("article_id");
            startPosition = getIntent().getIntExtra("position", 0);
            imageUrls = getIntent().getStringArrayListExtra("data_list");
        }

        // Errors from setting the transformer are printed and paging continues without it.
        try {
            viewPager.setPageTransformer(false, new PageTransformerImpl(PageTransformerImpl.TransformStyle.FLOW));
        } catch (Exception e) {
           e.printStackTrace();
        }

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndexText(position);
            }
        });

        // The adapter is attached before setData, so setCurrentItem acts on a pager that already
        // has this adapter.
        viewPager.setAdapter(getAdapter());
        getAdapter().setData(articleId, startPosition, imageUrls);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader_picture;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    // 长按图片触发的回调方法
    @Override
    public void onLongClickListener() {
        // The dialog is reused, but its listener is replaced on every long press. The current item
        // is read only when the save entry is clicked.
        if (saveDialog == null) {
            saveDialog = new PictureSaveDialog(this);
        }
        saveDialog.setMenuClickListener(new PictureSaveDialog.PictureSaveMenuClickListener() {
            @Override
            public void onPictureSaveClick(PictureSaveDialog pictureSaveDialog) {
                final int currentItem = viewPager.getCurrentItem();
                final String articleId = getAdapter().getArticleId();
                // The URL is the adapter's entry at the pager's current index.
                final String imageUrl = getAdapter().getImageUrls().get(currentItem);

                // Ids beginning with "avatar" are downloaded from their URL; any other id is
                // copied from the article image store.
                if (articleId.startsWith("avatar")) {

                    // 外链则下载图片
                    if ("avatar_me".equals(articleId)) {
                        // 自己头像
                        long selfLastModifiedTime = DataConfig2.getSelfAvatarVersion();
                        String remoteAvatarVersion = DataConfig2.getRemoteAvatarVersion();
                        // For the user's own avatar, the remote version is appended as an extra
                        // path segment and the local version is used as the MediaStoreSignature
                        // time. Glide's cache key therefore changes whenever either version
                        // changes.
                        Glide.with(ReaderPictureActivity.this)
                                .load(imageUrl + "/" + remoteAvatarVersion)
                                .asBitmap()
                                .signature(new MediaStoreSignature("image/*", selfLastModifiedTime, 0))
                                .animate(fadeInListener)
                                .into(bitmapTarget);
                    } else {
                        // Other avatars are loaded by URL alone, so Glide may serve a copy it
                        // already holds.
                        Glide.with(ReaderPictureActivity.this)
                                .load(imageUrl)
                                .asBitmap()
                                .animate(fadeInListener)
                                .into(bitmapTarget);
                    }
                } else {
                    // 文内图片
                    try {
                        // The cached file for this URL is copied byte for byte without
                        // re-encoding; a failed copy surfaces as an IOException handled below.
                        File sourceFile = BlogApplication.getInstance().readerStore.getArticleImgFile(imageUrl);
                        String discPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        long timestamp = System.currentTimeMillis();
                        Date date = new Date(timestamp);
                        File saveFile = new File(discPath + "/SinaBlog", "blog_" + dateFormat.format(date) + ".jpg");

                        // 确保目录存在
                        if (!saveFile.getParentFile().exists()) {
                            saveFile.getParentFile().mkdirs();
                        }

                        ArticleFileCache.copyFile(sourceFile.getAbsolutePath(), saveFile.getAbsolutePath());
                        MediaScannerConnection.scanFile(ReaderPictureActivity.this, new String[] {saveFile.getAbsolutePath()}, null, null);
                        ToastUtils.showMessage(ReaderPictureActivity.this, getString(R.string.photo_save_success, discPath + "/SinaBlog"));

                        // 添加保存文内图片日志
                        BlogApplication.sinaLogger.logEvent("", "", "BS_ARTICLE_IMG_SAVE", new String[][] {
                                {"imgurl", imageUrl}
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showMessageRes(ReaderPictureActivity.this, R.string.photo_save_failure);
                    }
                }

                // The dialog closes right after the save starts; the Glide path finishes later in
                // bitmapTarget, which shows its own toast.
                pictureSaveDialog.dismiss();
            }
        });

        // Shows the dialog only if the activity isn't finishing and the dialog isn't already up,
        // so repeated long presses don't stack.
        if (!isFinishing() && !saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    @Override
    public void onTapPhotoView() {
        // Toggles the badge and then closes the viewer.
        toggleIndexVisibility();
        finish();
    }

    /**
     * Builds a fresh ReaderPictureFragment for each position; as a FragmentStatePagerAdapter, it
     * destroys off-screen page fragments and keeps their saved state.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {

        private String articleId;
        private List<String> imageUrls;

        PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        /**
         * Restore errors are logged and swallowed, so unreadable saved pager state lets pages be
         * recreated instead of crashing the activity.
         */
        @Override public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (IllegalStateException e) {
                AppLog.error(AppLog.T.READER, e);
            } catch (NullPointerException npe) {
                AppLog.error(AppLog.T.READER, npe);
            }
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public Fragment getItem(int position) {
            return ReaderPictureFragment.newInstance(articleId, imageUrls.get(position));
        }

        public String getArticleId() {
            return articleId;
        }

        public List<String> getImageUrls() {
            return imageUrls;
        }

        /**
         * 设置数据
         *
         * @param articleId    当前文章ID
         * @param pageIndex    当前页码
         * @param imageUrls    大图URL
         */
        void setData(String articleId, int pageIndex, List<String> imageUrls) {
            // Keeps the given list reference as is.
            this.articleId = articleId;
            this.imageUrls = imageUrls;
            // Notifies before jumping so the pager sees the new page count when setCurrentItem
            // runs.
            notifyDataSetChanged();

            viewPager.setCurrentItem(pageIndex);

            // With several pages, the badge is shown, marked visible and given the text for
            // pageIndex; otherwise it stays hidden.
            if (hasMultiplePages()) {
                indexLayout.setVisibility(View.VISIBLE);
                indexVisible = true;
                updateIndexText(pageIndex);
            } else {
                indexVisible = false;
            }
        }
    }
}
