/*
 * Shows a screenshot of an article and shares it. initData loads the capture URI with Glide and
 * passes the bitmap, the article URL and the theme palette to ShareImageHelper.buildShareResult.
 * The output file path is taken from the second element of the result. The "next" menu item opens
 * ShareDialog, and the chosen platform sends that path either to shareToApp or to the system
 * chooser. After a target has been chosen, returning to this screen finishes it.
 */
package com.sina.sinablog.ui.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.ShareImageHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ScreenCaptureActivity extends BaseActivity implements ShareDialog.ShareDialogListener {

    public ShareManager shareManager;

    private String articleTitle;
    private String userNick;
    private ImageView previewView;

    private int titleColor;
    private int accentColor;
    private int secondaryColor;
    private int tertiaryColor;
    private float alphaScale;
    private String capturePath;
    private int shadowColor;
    private boolean shareDone = false;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);

        // Only modes 1 and 0 fill the palette. For any other mode the fields keep their Java
        // defaults: zero colors and an alphaScale of 0.
        switch (themeMode) {
            case 1:
                titleColor = 0xff191919;
                accentColor = 0xffa34424;
                secondaryColor = 0xff808080;
                tertiaryColor = 0xff666666;
                alphaScale = 0.6652174F;
                shadowColor = 0xff626262;
                break;
            case 0:
                titleColor = 0xffffffff;
                accentColor = 0xffff7043;
                secondaryColor = 0xff333333;
                tertiaryColor = 0xff999999;
                alphaScale = 1f;
                shadowColor = 0xff555555;
                break;
        }

    }

    @NonNull
    private Bitmap createCaptionBitmap(String text) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setShadowLayer(1f, 1.f, 1.f, shadowColor);
        textPaint.setColor(shadowColor);
        textPaint.setTextSize(DisplayUtils.dpToPx(this, 17));
        Rect captionRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), captionRect);
        Bitmap captionBitmap = Bitmap.createBitmap(captionRect.width() + DisplayUtils.dpToPx(this, 20) * 2,
                captionRect.height(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(captionBitmap);
        canvas.drawText(text, DisplayUtils.dpToPx(this, 20), captionRect.height() - captionRect.bottom, textPaint);
        return captionBitmap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_capture;
    }

    @Override
    protected void findViewById() {
        previewView = (ImageView) findViewById(R.id.capture_preview);
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText("截屏分享");
        // The caption bitmap replaces the up arrow, so the home button shows the cancel text.
        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(createCaptionBitmap("取消")));
    }

    @Override
    protected void initData(final Bundle bundle) {
        // With a null bundle nothing is set up: shareManager stays null, no image loads and
        // capturePath stays null.
        if (bundle == null) {
            return;
        }
        shareManager = new ShareManager(this);
        userNick = bundle.getString("user_nick");
        articleTitle = bundle.getString("article_title");
        String captureUri = bundle.getString("article_capture_uri");

        Glide.with(this)
                .load(captureUri)
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(final com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> e) {
                        // The cast assumes Glide delivered a bitmap drawable. If buildShareResult
                        // returns null, the preview stays empty and capturePath stays null.
                        GlideBitmapDrawable bitmapResource = (GlideBitmapDrawable) resource;
                        Object[] rs = ShareImageHelper.buildShareResult(ScreenCaptureActivity.this,
                                bitmapResource.getBitmap(), bundle.getString("article_url"),
                                titleColor, accentColor, secondaryColor, tertiaryColor, alphaScale);
                        if (rs != null) {
                            // The preview shows the captured bitmap itself, while the share path
                            // points to the built image file.
                            previewView.setImageBitmap(bitmapResource.getBitmap());
                            capturePath = (String) rs[1];
                        }


                    }
                });


    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_screen_capture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.capture_next) {
            final ShareDialog dialog = new ShareDialog(this, themeMode);
            dialog.setShareDialogListener(this);
            dialog.initShareItems();
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onShareTargetSelected(final SharePlatformAdapter.ShareItem item) {
        // Set before any share attempt, so onResume closes the screen once the user comes back,
        // even when nothing was sent.
        shareDone = true;
        String shareTitle = getString(R.string.share_format_title_screen_capture, userNick, articleTitle);
        SHARE_MEDIA platform = item.media;
        // Only the weibo target gets text, built from the user nick and the article title; the
        // WeChat, moments and QQ targets get empty text.
        if (platform == SHARE_MEDIA.SINA) {
            ShareImageHelper.shareToApp(5, capturePath, this, shareTitle);
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            ShareImageHelper.shareToApp(1, capturePath, this, "");
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            ShareImageHelper.shareToApp(2, capturePath, this, "");
        } else if (platform == SHARE_MEDIA.QQ) {
            ShareImageHelper.shareToApp(3, capturePath, this, "");
        } else {
            //分享图片
            if (capturePath != null) {
                Intent imageIntent = new Intent(Intent.ACTION_SEND);
                imageIntent.setType("image/png");
                imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(capturePath));
                startActivity(Intent.createChooser(imageIntent, "分享"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareDone) {
            finish();
        }
    }
}
