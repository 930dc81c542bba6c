/*
 * Turns activity resume and pause calls into app-level events (cold boot, warm boot, resume,
 * pause) and sends them to registered listeners. One static AppBootState holds the last event. The
 * first resume while idle sends cold boot, and later resumes send something only when the state is
 * paused: warm boot if the resumed activity is the launcher entry and task root, otherwise resume.
 * Every pause call sends pause.
 */
package com.sina.sinablog.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 *
 * app冷启动、热启动、恢复的状态的分发器
 *
 */
public class AppBootHelper {
    private static final String TAG = "AppBootHelperRealTime";

    /**
     * Shared by all callers. Insertion order sets call order, and a listener can only be present
     * once.
     */
    private static Set<AppBootListener> listeners = new LinkedHashSet<AppBootListener>();
    private static AppBootState bootState = new AppBootState();

    private static void dispatchColdBoot() {
        if(bootState.isColdBoot()){
            Log.e(TAG, "<app-boot> already bootCold");
            return ;
        }
        bootState.markColdBoot();
        // The set is walked directly, so a listener must not add or remove listeners inside its
        // callback; LinkedHashSet iterators fail on changes made during a walk.
        for(AppBootListener listener : listeners){
            listener.onColdBoot();
        }
    }

    private static void dispatchWarmBoot() {
        bootState.markWarmBoot();
        for (AppBootListener listener : listeners) {
            listener.onWarmBoot();
        }
    }

    private static void dispatchResume() {
        bootState.markResumed();
        for(AppBootListener listener : listeners){
            listener.onResume();
        }
    }

    public static void clearListeners(){
        listeners.clear();
    }

    public static boolean isLauncherActivity(Activity activity){
        if(activity == null){
            return false;
        }
        Intent intent = activity.getIntent();
        if(intent != null){
            String action = intent.getAction();
            // An activity counts as the launcher entry when its intent has ACTION_MAIN plus
            // CATEGORY_LAUNCHER.
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(action)){
                return true;
            }
        }

        return false;
    }

    public static boolean isColdLaunch(Activity activity){
        return isLauncherActivity(activity) && isTaskRoot(activity);
    }

    public static boolean isTaskRoot(Activity activity){
        return activity != null && activity.isTaskRoot();
    }



    private static void dispatchPause(){
        bootState.markPaused();
        for(AppBootListener listener : listeners){
            listener.onPause();
        }
    }


    public static void onActivityResumed(Activity activity) {
        // Example sequence: the first resume sends cold boot; pause then sends pause; a resume of
        // the launcher root activity sends warm boot, a resume of any other activity sends resume.
        // A resume with no pause in between sends nothing.
        if(bootState.isIdle()){
            dispatchColdBoot();
            return ;
        }
        if(bootState.isPaused()){
            if(isColdLaunch(activity)){
                dispatchWarmBoot();
            }else{
                dispatchResume();
            }
        }
    }

    public static void onActivityPaused(Activity activity) {
        dispatchPause();
    }

    /**
     * Returns false for null or for a listener that is already registered.
     */
    public static boolean addListener(AppBootListener listener) {
        if(listener == null){
            return false;
        }
        return listeners.add(listener);
    }

    public static boolean removeListener(AppBootListener listener) {
        if(listener == null){
            return false;
        }
        return listeners.remove(listener);
    }


    public interface AppBootListener{
        /**
         * 冷启动
         */
        void onColdBoot();

        /**
         * 热启动
         */
        void onWarmBoot();

        /**
         * 激活，后台唤醒
         */
        void onResume();

        /**
         * 暂停
         */
        void onPause();
    }

    /**
     * 私有辅助类
     * 用于记录app的当前状态
     *
     */
    private static class AppBootState{
        /**
         * Only IDLE is never set again after the first event, so cold boot is sent once per
         * process.
         */
        private static final int STATE_IDLE = 0;
        private static final int STATE_COLD_BOOT = 1;
        private static final int STATE_WARM_BOOT = 2;
        private static final int STATE_RESUMED = 3;
        private static final int STATE_PAUSED = 4;

        private int state = STATE_IDLE;

        public void markColdBoot(){
            state = STATE_COLD_BOOT;
        }

        public void markWarmBoot() {
            state = STATE_WARM_BOOT;
        }

        public void markResumed(){
            state = STATE_RESUMED;
        }

        public boolean isColdBoot(){
            return state == STATE_COLD_BOOT;
        }

        public boolean isWarmBoot() {
            return state == STATE_WARM_BOOT;
        }

        public boolean isResumed(){
            return state == STATE_RESUMED;
        }

        public boolean isPaused() {
            return state == STATE_PAUSED;
        }

        public boolean isIdle(){
            return state == STATE_IDLE;
        }

        public void markPaused() {
            state = STATE_PAUSED;
        }

    }

}
