/*
 * Turns parsed push payloads into status-bar notifications and into the intents that open when a
 * notification is tapped. getSimpleIntent maps the payload's extra.type to a target screen and
 * tags it with "type" and "jump" extras. getJumpIntent marks that intent with push=true and,
 * depending on the type and on whether the logged-in uid matches blog_uid, wraps it in an intent
 * from ActivityNavigator.buildJumpIntent or swaps it for a plain MainActivity intent.
 * notifyPushAlert puts the result in a PendingIntent and posts the notification, using a channel
 * on Android 8.0 and later. A single shared instance holds the NotificationManager and the alert
 * switch.
 */
package com.sina.sinablog.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.message.MsgOtherActivity;
import com.sina.sinablog.ui.message.SubmitThemeListActivity;

/**
 * 处理通知栏推送
 */
public class PushAlertManager {

    private static final String TAG = "PushAlertManager";
    /**
     * Static and reassigned by every constructor to the package name's hash. It is the base that
     * each notification id is offset from.
     */
    public static int NOTIFICATION_ID;
    /**
     * When false, notifyPushAlert posts nothing and logs no receive event.
     */
    private boolean isNotifyAlert = true;
    private boolean isNotifyLocal = true;
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Lazily created shared instance. getInstance does no locking, and the first caller's Context
     * is kept for the rest of the process.
     */
    private static PushAlertManager mPushAlertManager;

    private static final String CHANNEL_ID = "sinablog_android_channel_id";
    private static final String CHANNEL_NAME = "sinablog_android_channel_name";

    public PushAlertManager(Context context) {
        mContext = context;
        NOTIFICATION_ID = mContext.getPackageName().hashCode();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PushAlertManager getInstance(Context context) {
        if (mPushAlertManager == null) {
            mPushAlertManager = new PushAlertManager(context);
        }
        return mPushAlertManager;
    }

    //跳转intent （收到通知栏 / 通知栏点击的时候都要用）
    public static Intent getJumpIntent(Context context, PushData pushData) {
        Intent intent = getSimpleIntent(context, pushData);
        intent.putExtra("push", true);
        Intent resultIntent = new Intent();
        if (pushData != null && pushData.extra != null) {
            switch (pushData.extra.type) {
                case PushConfig.PUSH_ARTICLE_TYPE:
                case PushConfig.PUSH_PERSONAL_CENTER_TYPE:
                    resultIntent = ActivityNavigator.buildJumpIntent(context);
                    Bundle bundle1 = intent.getExtras();
                    if (bundle1 != null) {
                        resultIntent.putExtras(bundle1);
                    } else {
                        resultIntent.putExtras(intent);
                    }
                    return resultIntent;
                case PushConfig.PUSH_COMMENT_TYPE:
                    return intent;
                case PushConfig.PUSH_ATTENTION_TYPE:
                    // The user center opens through the jump intent only when getLoginUid() equals
                    // blog_uid, or both are null. Otherwise MainActivity gets just type and push.
                    if (TextUtils.equals(BlogApplication.getInstance().getLoginUid(), pushData.extra.blog_uid)) {
                        resultIntent = ActivityNavigator.buildJumpIntent(context);
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            resultIntent.putExtras(bundle);
                        } else {
                            resultIntent.putExtras(intent);
                        }
                        return resultIntent;
                    } else {
                        // getMainIntent ignores resultIntent and builds a new MainActivity intent.
                        // The result carries only "type" and, after the next line, "push"; the
                        // user-center target is dropped.
                        intent = getMainIntent(context, resultIntent, pushData.extra.type);
                        intent.putExtra("push", true);
                        return intent;
                    }
                case PushConfig.PUSH_TOUGAO_TYPE:
                case PushConfig.PUSH_TOUGAO_RESULT_TYPE:
                case PushConfig.PUSH_ADMIN_INVITE_RESULT_TYPE:
                    // For submission and result messages meant for another uid, MainActivity opens
                    // with the type only. When the uids match, or both are null, the direct screen
                    // from getSimpleIntent is used.
                    if (!TextUtils.equals(BlogApplication.getInstance().getLoginUid(), pushData.extra.blog_uid)) {
                        intent = getMainIntent(context, resultIntent, pushData.extra.type);
                        intent.putExtra("push", true);
                        return intent;
                    } else {
                        return intent;
                    }
                default:
                    return intent;
            }
        }
        return resultIntent;
    }

    /**
     * The passed intent is overwritten, so its extras never reach the result.
     */
    private static Intent getMainIntent(Context context, Intent intent, int type) {
        intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = null;
        intent = getJumpIntent(mContext, pushData);
        // The request code is the low 32 bits of the current time and may be negative. Different
        // codes keep each notification's PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // rewrite the extras of an older one. Android 12 and later require a mutability flag.
        return PendingIntent.getActivity(mContext,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 获取intent
     */
    public static Intent getSimpleIntent(Context context, PushData pushData) {
        // Stays an empty Intent with no component when the payload or its extra is null.
        Intent intent = new Intent();
        if (pushData != null && pushData.extra != null) {
            PushData.Extra extra = pushData.extra;
            // Each known type sets a target screen plus the "type" and "jump" extras that
            // JumpIntentActivity reads for statistics. An attention push opens the user center of
            // login_uid, not blog_uid.
            switch (pushData.extra.type) {
                case PushConfig.PUSH_ARTICLE_TYPE://推文(PushConfig.JUMP_ARTICLE)
                    intent = ActivityNavigator.buildReaderPageIntent(context, extra.article_id, extra.blog_uid, "");
                    intent.putExtra("type", PushConfig.PUSH_ARTICLE_TYPE);
                    intent.putExtra("jump", PushConfig.JUMP_ARTICLE);
                    break;
                case PushConfig.PUSH_PERSONAL_CENTER_TYPE://个人主页（PushConfig.JUMP_BLOG_USER）
                    intent = ActivityNavigator.buildUserCenterIntent(context, extra.blog_uid);
                    intent.putExtra("jump", PushConfig.JUMP_BLOG_USER);
                    intent.putExtra("type", PushConfig.PUSH_PERSONAL_CENTER_TYPE);
                    break;
                case PushConfig.PUSH_COMMENT_TYPE:
                    intent.setClass(context, MainActivity.class);
                    intent.putExtra("type", PushConfig.PUSH_COMMENT_TYPE);
                    intent.putExtra("jump", PushConfig.JUMP_COMMENT);
                    break;
                case PushConfig.PUSH_ATTENTION_TYPE://关注推送
                    intent = ActivityNavigator.buildUserCenterIntent(context, extra.login_uid);
                    intent.putExtra("jump", PushConfig.JUMP_BLOG_USER);
                    intent.putExtra("type", PushConfig.PUSH_ATTENTION_TYPE);
                    break;
                case PushConfig.PUSH_TOUGAO_TYPE:
                    intent.setClass(context, SubmitThemeListActivity.class);
                    intent.putExtra("type", PushConfig.PUSH_TOUGAO_TYPE);
                    intent.putExtra("jump", PushConfig.JUMP_TOUGAO);
                    break;
                case PushConfig.PUSH_TOUGAO_RESULT_TYPE:
                    intent.setClass(context, MsgOtherActivity.class);
                    intent.putExtra("type", PushConfig.PUSH_TOUGAO_RESULT_TYPE);
                    intent.putExtra("jump", PushConfig.JUMP_MESSAGE_OTHER);
                    break;
                case PushConfig.PUSH_MESSAGE_TYPE:
                    intent = ActivityNavigator.buildMessageIntent(context);
                    intent.putExtra("type", PushConfig.PUSH_MESSAGE_TYPE);
                    intent.putExtra("jump", PushConfig.JUMP_MESSAGE);
                    break;
                case PushConfig.PUSH_ADMIN_INVITE_RESULT_TYPE:
                    intent = new Intent(context, MsgOtherActivity.class);
                    intent.putExtra("type", PushConfig.PUSH_ADMIN_INVITE_RESULT_TYPE);
                    intent.putExtra("jump", PushConfig.JUMP_MESSAGE_OTHER);
                    break;
                default:
                    // Unknown types fall back to MainActivity with the raw type and no "jump"
                    // extra, so JumpIntentActivity logs them as type 0.
                    intent = getMainIntent(context, intent, pushData.extra.type);
            }
        }
        return intent;
    }

    /**
     * 推送统计
     */
    public static void statisticPushOpenApp(PushData pushData) {
        // pushid is "c" for comments, "m" for messages, the article id for articles and the blog
        // uid for user-center pushes. Every other type logs an empty string.
        if (pushData != null && pushData.extra != null) {
            PushData.Extra extra = pushData.extra;
            String pushId = "";
            switch (pushData.extra.type) {
                case PushConfig.PUSH_COMMENT_TYPE:
                    pushId = "c";
                    break;
                case PushConfig.PUSH_ARTICLE_TYPE:
                    pushId = extra.article_id;
                    break;
                case PushConfig.PUSH_PERSONAL_CENTER_TYPE:
                    pushId = extra.blog_uid;
                    break;
                case PushConfig.PUSH_MESSAGE_TYPE:
                    pushId = "m";
                    break;
            }
            BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_OPENAPP", new String[][]{
                    {"type", pushData.extra.type + ""},
                    {"pushid", pushId}
            });
        }
    }

    /**
     * 清除所有的通知栏消息
     */
    public void clearNotification() {
        // Any exception from cancelAll is printed and swallowed, so callers never see it.
        try {
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(16)
    public synchronized void notifyPushAlert(PushData pushData) {
        long when = System.currentTimeMillis();
        if (isNotifyAlert) {
            String title = pushData.mps.title;
            String tickerText = pushData.mps.title;
            String content = pushData.mps.content;
            PendingIntent contentIntent = getPendingIntent(pushData);
            if (contentIntent == null) {
                return;
            }
            Notification notification;
            // 兼容主要用于8.0以上的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Rebuilt on every push. Once a channel with this id exists, Android keeps the
                // light, vibration and sound settings it was created with.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true); // 设置提示灯
                notificationChannel.enableVibration(true); // 设置震动
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}); // 设置震动频率
                notificationChannel.setBypassDnd(true);
                notificationChannel.canShowBadge();
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                // With no NotificationManager nothing is shown on 8.0 and later, yet the receive
                // event below is still logged.
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    Notification.Builder builder = new Notification.Builder(mContext, CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setChannelId(CHANNEL_ID)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                            .setTicker(tickerText)
                            .setContentTitle(title)
                            .setContentIntent(contentIntent);
                    notification = builder.build();
                    mNotificationManager.notify(NOTIFICATION_ID + content.hashCode(), notification);

                }
            } else {
                // Path for Android before 8.0. BigTextStyle lets a long content expand in full,
                // and the notification_succ small icon is used instead of the launcher icon.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                        .setWhen(when)
                        .setSmallIcon(R.mipmap.notification_succ)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                        .setTicker(tickerText)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                notification = new NotificationCompat.BigTextStyle(builder)
                        .bigText(content)
                        .build();
                mNotificationManager.notify(NOTIFICATION_ID + content.hashCode(), notification);
            }
            // Logged once for every push that reaches this point while alerts are enabled.
            BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_RECEIVE", null);
        }
    }

    public void setNotifyAlert(boolean isAlert) {
        this.isNotifyAlert = isAlert;
    }

    public void setNotifyLocal(boolean isLocal) {
        this.isNotifyLocal = isLocal;
    }

}
