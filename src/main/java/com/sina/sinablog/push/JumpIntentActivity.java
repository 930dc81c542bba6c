/*
 * Routes a tapped push notification into the app. onCreate drops any intent without the "push"
 * flag, logs launch and push-open events from the intent's "jump" and "type" extras, then takes
 * one of two paths. When the application's noMainScreen flag is set, it shows a splash image and
 * jumps to MainActivity later with the push extras. Otherwise it starts the intent from
 * ActivityNavigator.buildPushJumpIntent at once. Both the splash timer and the image-load callback
 * post the same runnable, so only one pending jump exists at a time.
 */
package com.sina.sinablog.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.util.Logger;

import java.util.Random;

/**
 * 推送的跳转activity
 */
public class JumpIntentActivity extends Activity {
    /**
     * The launching intent, kept so the delayed jump can copy its extras into the MainActivity
     * intent after onCreate has returned.
     */
    private Intent mGetIntent;
    private ImageView mSplashIV;
    private UpdateConfig mConfig;
    /**
     * Index of the launch image picked at random, always within 0 to launchimgs.length - 1.
     */
    private int mRandomIndex;
    // 延时器
    private Runnable mDelayRunnable = new Runnable() {
        // Posted on the splash ImageView by the 1 s timer and by the image-load callback. Because
        // both post this same instance, removeCallbacks can cancel whichever is pending.
        @Override
        public void run() {
            jumpMainToTarget();
        }
    };

    /**
     * 跳转到mainActivity
     */
    private void jumpMainToTarget() {
        // The push extras are copied onto this intent, so MainActivity gets the same "type",
        // "jump" and id extras that PushAlertManager put on the notification intent.
        Intent intent = ActivityNavigator.buildMainIntent(JumpIntentActivity.this);
        // 把push数据带到MainActivity
        Bundle bundle = mGetIntent.getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        } else {
            intent.putExtras(mGetIntent);
        }
        startActivity(intent);
        // Finishing here takes this activity off the back stack, so Back from the target does not
        // return to the splash.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetIntent = getIntent();
        // Only intents built by PushAlertManager.getJumpIntent carry push=true. Any other launch
        // closes at once, with no statistics and no jump.
        if (!mGetIntent.getBooleanExtra("push", false)) {
            finish();
            return;
        }
        if (mGetIntent != null) {
            // 启动统计
            BlogApplication.sinaLogger.logEvent("", "", "appLaunchS", new String[][]{
                    {"type", "2"},
                    {"from", "0"},
                    {"to", mGetIntent.getIntExtra("type", 0) + ""}
            });
            // The "jump" extra picks the statistic: an article logs type 1 with its article_id, a
            // blog user logs the intent's type with blog_uid, and anything else logs type 0 with
            // an empty pushid. A missing id is logged as "".
            if (PushConfig.JUMP_ARTICLE.equals(mGetIntent.getStringExtra("jump"))) {
                String articleId = mGetIntent.getStringExtra("article_id");
                BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_OPENAPP",
                        new String[][]{{"type", "1"}, {"pushid", articleId == null ? "" : articleId}});
            } else if (PushConfig.JUMP_BLOG_USER.equals(mGetIntent.getStringExtra("jump"))) {
                int type = mGetIntent.getIntExtra("type", PushConfig.PUSH_PERSONAL_CENTER_TYPE);
                String blogUid = mGetIntent.getStringExtra("blog_uid");
                BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_OPENAPP",
                        new String[][]{{"type", type + ""}, {"pushid", blogUid == null ? "" : blogUid}});
            } else {
                BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_OPENAPP",
                        new String[][]{{"type", "0"}, {"pushid", ""}});
            }
        }

        // With noMainScreen the splash is shown and mDelayRunnable does the jump later; otherwise
        // the push target opens directly.
        if (BlogApplication.getInstance().noMainScreen) {
            setContentView(R.layout.activity_splash);
            mSplashIV = findViewById(R.id.splash_iv);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_fade_in_and_zoom_in);
            // 获取启动图配置
            mConfig = (UpdateConfig) DataConfig2.getAppLaunchConfig();
            if (mConfig != null) {
                String[] launchimgs = mConfig.launchimgs;
                if (launchimgs != null && launchimgs.length > 0) {
                    // 随机取一张图
                    Random random = new Random();
                    // For example, with 3 URLs nextInt(3) returns 0, 1 or 2, so any image can be
                    // shown.
                    mRandomIndex = random.nextInt(launchimgs.length);
                    String bgUrl = launchimgs[mRandomIndex];
                    // 开始动画
                    mSplashIV.startAnimation(animation);
                    // 用Glide加载背景图
                    Glide.with(BlogApplication.getInstance()).load(bgUrl)
                            .override(BlogApplication.screenWidth, BlogApplication.screenHeight)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .dontAnimate()
                            .into(new GlideDrawableImageViewTarget(mSplashIV) {
                                @Override
                                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                                            com.bumptech.glide.request.animation.GlideAnimation transition) {
                                    super.onResourceReady(resource, transition);
                                    // The 1 s fallback may already have jumped and finished the
                                    // activity before the image arrives. In that case nothing is
                                    // posted again, so no second MainActivity is started.
                                    if (isFinishing()) {
                                        Logger.debug("JumpIntentActivity", "启动图下载完成，界面已经关闭");
                                        return;
                                    }
                                    // Replaces the pending jump with one 500 ms after the image
                                    // appears. If the image is ready at 300 ms, the jump happens
                                    // at 800 ms instead of 1000 ms; if it is ready at 900 ms, at
                                    // 1400 ms.
                                    mSplashIV.removeCallbacks(mDelayRunnable);
                                    mSplashIV.postDelayed(mDelayRunnable, 500);
                                }
                            });
                }
            }
            // 延时1s跳转
            mSplashIV.postDelayed(mDelayRunnable, 1000);
        } else {
            // A null intent means there is no target to open, and the activity still closes.
            Intent intent = ActivityNavigator.buildPushJumpIntent(this, getIntent());
            if (intent != null) {
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // setFlags changes only the bits in the mask (FULLSCREEN). FORCE_NOT_FULLSCREEN shares
        // none of those bits, so the effect is to clear FULLSCREEN from the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }
}
