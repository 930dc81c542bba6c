/*
 * Launch screen that may show a randomly chosen ad image and then, after a delay, routes to one of
 * three screens picked from LoginManager flags. onCreate queues MSG_JUMP on the handler, with no
 * delay when no launch images are configured and after three seconds otherwise. Once the image
 * loads, the timer restarts for another three seconds and the skip button and image taps become
 * active. Tapping the image sends the user through the main activity toward the linked content,
 * and the skip button fires MSG_JUMP at once. onDestroy clears the handler so no jump fires after
 * the screen closes.
 */
package com.sina.sinablog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.huawei.android.hms.agent.HMSAgent;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.SplashAdData;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.push.PushConfig;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.util.DeviceUtils;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.NetworkUtils;

import java.util.Random;

public class SplashActivity extends Activity implements View.OnClickListener {

    private static final int MSG_JUMP = 1;
    private static final long DELAY_MS = 1000;

    private final String TAG = "SplashActivity";

    private Button jumpButton;
    private ImageView splashImage;

    private int adIndex;
    private String adUrl;
    private UpdateConfig updateConfig;
    /**
     * Handles the single MSG_JUMP message; every place that queues it clears pending messages
     * first, so at most one jump is waiting.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_JUMP:
                    BlogApplication.sinaLogger.logEvent("", "", "appLaunchS", new String[][]{{"type", "1"}, {"from", "0"}, {"to", "0"}});
                    // Checked in order: shouldShowPermission opens the privacy screen, otherwise
                    // shouldShowGuideTheme opens the guide, otherwise the main activity starts.
                    if (LoginManager.getInstance().shouldShowPermission()) {
                        navigateToHome();
                    } else if (LoginManager.getInstance().shouldShowGuideTheme()) {
                        navigateToMain();
                    } else {
                        navigateToGuide();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the layout is inflated so the splash is drawn fullscreen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A tap on a notification that the push SDK showed opens this screen: report the click.
        com.sina.push.spns.PushSystemMethod.getInstance(this).sendClickFeedBack(getIntent());

        // The HMS connection is made only on EMUI devices, and its result code is only logged.
        if (DeviceUtils.isEmui()) {
            /** HMS 连接 */
            HMSAgent.connect(this, new com.huawei.android.hms.agent.common.handler.ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Logger.debug(TAG, "***HMSAgent connect code=:" + rst);
                }
            });
        }

        jumpButton = (Button) findViewById(R.id.splash_ad_jump_btn);
        splashImage = (ImageView) findViewById(R.id.splash_iv);

        // delay stays 0 when there is no config or no launch images, so the jump is queued to run
        // right away.
        long delay = 0;
        updateConfig = (UpdateConfig) DataConfig2.getAppLaunchConfig();
        if (updateConfig != null) {
            String[] ads = updateConfig.launchimgs;
            if (ads != null && ads.length > 0) {
                // 3 * 1000 ms gives the image 3000 ms to download before the jump.
                delay = 3 * DateUtils.SECOND_IN_MILLIS;
                // With three images this picks 0, 1 or 2; the same index is later used into
                // launchimgslink, so the two arrays are read as parallel.
                adIndex = new Random().nextInt(ads.length);
                adUrl = ads[adIndex];
                Animation anim = null;
                // A failed animation load is swallowed and the image is then shown without it.
                try {
                    anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_fade_in_and_zoom_in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (anim != null) {
                    splashImage.startAnimation(anim);
                }
                // Loaded through the application context at screen size, caching the resized
                // result on disk; dontAnimate drops Glide's own transition so only the zoom
                // animation plays.
                Glide.with(BlogApplication.getInstance())
                    .load(adUrl)
                    .override(BlogApplication.screenWidth, BlogApplication.screenHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(splashImage) {
                        @Override public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                            super.onResourceReady(resource, transition);
                            // A load that finishes after the activity began finishing must not
                            // re-arm the timer or enable clicks.
                            if (isFinishing()) {
                                Logger.debug(TAG, "启动图下载完成，界面已经关闭");
                                return;
                            }
                            // Taps and the skip button become active only once the image is on
                            // screen.
                            splashImage.setOnClickListener(SplashActivity.this);
                            Logger.debug(TAG, "启动图下载完成，界面未关闭，执行广告等待");
                            jumpButton.setVisibility(View.VISIBLE);
                            jumpButton.setText(R.string.splash_ad_jump);
                            jumpButton.setOnClickListener(SplashActivity.this);
                            // Replaces the timer queued in onCreate so the ad gets a full 3 s from
                            // when it appears; an image that arrives after 2 s means a jump at
                            // about 5 s.
                            handler.removeCallbacksAndMessages(null);
                            handler.sendEmptyMessageDelayed(MSG_JUMP, 3 * DateUtils.SECOND_IN_MILLIS);
                        }
                    });
            }
        }

        // Clearing first keeps a single pending MSG_JUMP after this call.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_JUMP, delay);
    }

    private void navigateToMain() {
        ActivityNavigator.startGuide(this);
        finish();
    }

    private void navigateToGuide() {
        ActivityNavigator.startMainActivity(SplashActivity.this);
        // The main activity starts first and this screen finishes 1000 / 2 = 500 ms later.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override public void run() {
                finish();
            }
        }, DateUtils.SECOND_IN_MILLIS / 2);
    }

    private void navigateToHome() {
        ActivityNavigator.startPrivacy(this);
        finish();
    }

    @Override protected void onDestroy() {
        // Stops a pending jump from starting another activity after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        // Only bits inside the FLAG_FULLSCREEN mask change, so this clears the fullscreen flag set
        // in onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Releases Glide's memory cache, which holds the ad bitmap.
        Glide.get(SplashActivity.this).clearMemory();
        super.onDestroy();
    }

    /**
     * Back is ignored, so the splash can only be left by the jump, the skip button or an ad tap.
     */
    @Override public void onBackPressed() { }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_iv:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Skips the tap when link data is missing or when adIndex falls past the end
                    // of the links array.
                    if (updateConfig == null || updateConfig.launchimgslink == null || updateConfig.launchimgslink.length <= 0 || adIndex >= updateConfig.launchimgslink.length) {
                        break;
                    }
                    SplashAdData data = updateConfig.launchimgslink[adIndex];
                    if (data != null) {
                        // In both branches the target intent's extras, including jump, are copied
                        // into the main intent, and only the main activity is started.
                        if ("article".equals(data.type)) {
                            handler.removeCallbacksAndMessages(null);
                            Logger.debug(TAG, "先跳Main，然后在Main中做判断跳文章页");
                            Intent mainIntent = ActivityNavigator.buildMainIntent(this);
                            Intent intent = ActivityNavigator.buildReaderPageIntent(this, data.data, "", "");
                            intent.putExtra("jump", PushConfig.JUMP_ARTICLE);
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                mainIntent.putExtras(extras);
                            } else {
                                mainIntent.putExtras(intent);
                            }
                            startActivity(mainIntent);
                            finish();
                        } else if ("webview".equals(data.type)) {
                            if (!TextUtils.isEmpty(data.data)) {
                                handler.removeCallbacksAndMessages(null);
                                Logger.debug(TAG, "先跳Main，然后在Main中做判断跳广告");
                                Intent mainIntent = ActivityNavigator.buildMainIntent(this);
                                Intent intent = ActivityNavigator.buildShareLinkIntent(this, data.data);
                                intent.putExtra("jump", PushConfig.JUMP_WEB_VIEW);
                                Bundle extras = intent.getExtras();
                                if (extras != null) {
                                    mainIntent.putExtras(extras);
                                } else {
                                    mainIntent.putExtras(intent);
                                }
                                startActivity(mainIntent);
                                finish();
                            }
                        }
                        // Logged for any non-null link entry, including one whose type matched
                        // neither branch.
                        BlogApplication.sinaLogger.logEvent("", "", "BS_LAUNCH_SPLASH_CLICK", new String[][]{{"URL", adUrl}});
                    }
                }
                break;
            case R.id.splash_ad_jump_btn:
                handler.removeCallbacksAndMessages(null);
                // A zero delay still goes through the handler, so skipping takes the same
                // navigation path as the timeout.
                handler.sendEmptyMessageDelayed(MSG_JUMP, 0);
                BlogApplication.sinaLogger.logEvent("", "", "BS_LAUNCH_SPLASH_SKIP_CLICK", null);
                break;
        }
    }

}
