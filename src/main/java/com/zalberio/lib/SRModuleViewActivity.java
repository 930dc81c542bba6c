/*
 * Abstract activity that hosts one React Native module per screen. onCreate reads the module name,
 * path and origin from the intent, then calls initWithURI, which resolves the source through
 * SRRouter and registers this activity with SRMsgCenter under a generated id. It must run before
 * initReactNative, because initReactNative reads source and moduleID. initReactNative takes a
 * ReactInstanceManager and root view from a static pool, or builds them. JS events reach
 * processNotificationFromJs and start a new activity of the same class, replace the module in
 * place, or finish it. In release mode, onDestroy and replacePage return the instance to the pool
 * for reuse.
 */
package com.zalberio.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.shell.MainReactPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.crossplt.ICpltListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class SRModuleViewActivity extends Activity implements DefaultHardwareBackBtnHandler {

    //启动一个module view 的关键信息（原生新建时）
    public static final String INTENT_KEY_MODULE_NAME = "module_name";          //module的jsbundle文件名
    public static final String INTENT_KEY_MODULE_PATH = "module_path";          //module相对于jsbundle的路径
    public static final String INTENT_KEY_FROM_MODULE_ID = "from_module_id";    //是哪个页面跳转过来的
    public static final String INTENT_KEY_FROM_NAVITYPE = "from_navitype";      //跳转到当前页面的type
    /**
     * Static counter, incremented on every initWithURI call and appended to the module name to
     * build moduleID. For example, the second page of module "home" gets "home2". replacePage also
     * advances the counter.
     */
    private static int mInstanceCount = 0;

    ReactInstanceManager mReactInstanceManager;
    ViewGroup mRootView;
    protected CpltReactApp cpltReactApp = null;
    /**
     * Set once in onCreate. When true, the page loads from the JS main module with developer
     * support, and instances are not returned to the pool.
     */
    private boolean mDebugMode = false;
    /**
     * Key under which this activity is registered in SRMsgCenter. It is also passed to JS as the
     * "moduleID" launch option.
     */
    String moduleID;
    SRURI uri;
    private SRSource source;

    //反向提供给业务层的接口
    protected abstract boolean getDebugMode();                                      //是否是debug模式
    protected abstract CpltReactApp getCpltReactApp();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mDebugMode = getDebugMode();
        //解析参数
        String moduleName = getIntent().getStringExtra(INTENT_KEY_MODULE_NAME);
        String modulePath = getIntent().getStringExtra(INTENT_KEY_MODULE_PATH);
        String from_module_id = getIntent().getStringExtra(INTENT_KEY_FROM_MODULE_ID);
        // Defaults to -1 when the extra is absent, for example for a page started directly by
        // native code. JS then receives the string "-1".
        int from_navitype = getIntent().getIntExtra(INTENT_KEY_FROM_NAVITYPE, -1);
        uri = new SRURI(moduleName, modulePath);
        uri.fromModuleID = from_module_id;
        uri.fromNaviType = from_navitype;

        SLog.e("------------moduleName = " + moduleName + " , modulePath = " + modulePath);
        SLog.e("------------" + uri.toString());

        initWithURI(uri);

        initReactNative(savedInstanceState);
    }
    /**
     * Hook for extra launch props. Its entries are copied before the fixed keys, so an entry such
     * as "moduleName" is overwritten by the fixed value.
     */
    protected Map<String, String> getInitProps(Bundle savedInstanceState){
        return null;
    }
    /**
     * Process-wide pool of idle instances. The key is the bundle file path in release mode or the
     * main module name in debug mode. Each list is used first-in first-out: items are taken with
     * remove(0) and returned with add.
     */
    public static Map<String, List<ReactNativeCache>> sFreeMapReactCache = null;
    private String _RNCache_Key = null;
    private ReactNativeCache _RNCache = null;
    /**
     * Builds an idle instance ahead of time, in release mode only. It passes moduleName as the
     * bundle file, with no component name or launch options, and stores it under moduleName.
     * initReactNative therefore picks it up only when getJSBundleFile returns that same string.
     */
    public void prerollReact(String moduleName){

        if (!mDebugMode) {
            if(sFreeMapReactCache == null){
                sFreeMapReactCache = new HashMap();
            }
            ReactNativeCache new_RNCache = ReactNativeCache.create(getApplication(),
                    null,
                    moduleName,
                    getReactPackage(),
                    getCpltReactApp(),
                    null,
                    null,
                    false);

            if(new_RNCache != null){
                // A null or empty moduleName means the instance just built is dropped and never
                // pooled.
                if(moduleName != null && moduleName.length() > 0){
                    List<ReactNativeCache> list = sFreeMapReactCache.get(moduleName);
                    if(list == null) {
                        list = new ArrayList<ReactNativeCache>();
                        sFreeMapReactCache.put(moduleName, list);
                    }
                    list.add(new_RNCache);
                }
            }
        }
    }

    final void initReactNative(Bundle savedInstanceState) {


        SLog.e(" initReactNative  "+ source.getJSBundleFileName()+" , source.mName = "+source.mName);
        String jsMainModuleName = null;
        String jsBundleFile = null;
        // The chosen entry point also becomes the pool key. getMainComponentName returns "" by
        // default, so debug pages skip the pool lookup unless a subclass overrides it.
        if (mDebugMode) {                    //处于debug模式，指向业务端的js入口
            jsMainModuleName = getMainComponentName(source.mName);
            _RNCache_Key = jsMainModuleName;
        } else {                            //处于release模式，打开发布包主目录下的index入口
            jsBundleFile = getJSBundleFile(source.mName);
            _RNCache_Key = jsBundleFile;
        }
        String componentName = getJSBundleRN(source.mName);
        // In debug mode, a source name that does not start with "http" is used directly as the
        // component name, in place of the name from CpltReactApp.
        if(mDebugMode) {
            if(!source.mName.startsWith("http")){
                componentName = source.mName;
            }
        }

        Bundle launchOptions = new Bundle();
        Map<String, String> props = getInitProps(savedInstanceState);
        if(props!=null) {
            for (Map.Entry<String, String> entry : props.entrySet()) {
                launchOptions.putString(entry.getKey(),entry.getValue());
            }
        }
        // These fixed keys are added after the subclass props. Any of them may be null, and
        // fromNaviType is sent as a string.
        launchOptions.putString("moduleName", uri.mModuleName);   //根据module名跳转到对应的module
        launchOptions.putString("modulePath", uri.mModulePath);     // Prop to pass to React application
        launchOptions.putString("moduleID", moduleID);
        launchOptions.putString("sourceUrl", source.mUrl);
        launchOptions.putString("fromModuleID", uri.fromModuleID);
        launchOptions.putString("fromNaviType", String.valueOf(uri.fromNaviType));


        SLog.e("moduleID ："+moduleID);
        SLog.e("launchOptions ：");
        SLog.e(uri.toString());
        SLog.e(source.toString());
        SLog.e("componentName = "+componentName);

        //cache
        if(sFreeMapReactCache == null){
            sFreeMapReactCache = new HashMap();
        }
        // Takes the oldest idle instance for this key, if there is one. Its root view then gets
        // the new component name and options through Update, instead of a new manager being built.
        if(_RNCache_Key!=null && _RNCache_Key.length() > 0) {
            List<ReactNativeCache> list = sFreeMapReactCache.get(_RNCache_Key);
            if(list != null && list.size() > 0){
                _RNCache = list.remove(0);
            }
        }

        if(_RNCache != null) {
            _RNCache.Update(componentName, launchOptions);
        }
        else {
            // No pooled or carried-over instance exists, so a new one is built. Debug mode uses
            // jsMainModuleName with developer support, release mode uses jsBundleFile.
            _RNCache = ReactNativeCache.create(getApplication(),
                    jsMainModuleName,
                    jsBundleFile,
                    getReactPackage(),
                    getCpltReactApp(),
                    componentName,
                    launchOptions,
                    mDebugMode);
        }

        mReactInstanceManager = _RNCache.getReactInstanceManager();
        // This activity serves both as the host and as the back-button handler, so back presses
        // that JS does not consume come back to invokeDefaultOnBackPressed.
        mReactInstanceManager.onResume(this, this);


        reactRootView = _RNCache.getReactRootView();
        // The container is created once per activity. replacePage empties it and adds the next
        // root view to the same container.
        if (mRootView == null) {
            mRootView = new RelativeLayout(this);
            setContentView(mRootView);
        }
        mRootView.addView(reactRootView);


    }

    protected List<ReactPackage> getReactPackage(){
        return null;
    }
    protected String getMainComponentName(String moduleName){
        return "";
    }
    private String getJSBundleRN(String moduleName){
        return getCpltReactApp().getJSBundleRN(moduleName);
    }
    /**
     * Looks up the bundle path and name, then requests installJSBundleFile with a listener that
     * ignores the result. The method returns the path obtained before the install was requested.
     */
    private String getJSBundleFile(String moduleName){
        String jsBundleFile = getCpltReactApp().getJSBundleFile(moduleName);
        String jsBundleName = getCpltReactApp().getJSBundleName(moduleName);

        getCpltReactApp().installJSBundleFile(moduleName, new ICpltListener() {
            @Override
            public int OnResponse(int nErr, String Msg) {
                return 0;
            }
        });

        SLog.e("--- jsBundleFile pkg = "+moduleName);
        SLog.e("--- jsBundleFile = "+jsBundleFile+" , jsBundleName = "+jsBundleName);

        return jsBundleFile;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Menu key opens the React dev options dialog whenever a manager exists, whether or
        // not the page is in debug mode.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press goes to React first. JS either handles it or React Native calls
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by React Native when JS does not consume a back press. The activity finishes and its
     * observer registration is removed.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();

        //退出时，移除消息中心的观察者
        SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);

    }

    @Override
    protected void onDestroy() {
        // In release mode the instance is paused and returned to the pool rather than destroyed.
        // Removing the root view from this layout lets a later activity attach it. In debug mode
        // the instance is simply dropped.
        if(!mDebugMode){
            if(_RNCache_Key!=null && _RNCache_Key.length() > 0){
                List<ReactNativeCache> list = sFreeMapReactCache.get(_RNCache_Key);
                if(list == null){
                    list = new ArrayList<ReactNativeCache>();
                    sFreeMapReactCache.put(_RNCache_Key,list);
                }
                _RNCache.getReactInstanceManager().onPause();
                list.add(_RNCache);
            }
        }

        mRootView.removeView(reactRootView);
        _RNCache = null;
        mReactInstanceManager = null;
        reactRootView = null;

        SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);

        super.onDestroy();
    }

    /**
     * Each call resolves a source and registers a fresh moduleID, so a page replaced by
     * replacePage gets a new id.
     */
    final void initWithURI(SRURI uri) {
        //获取source
        source = SRRouter.getInstance().sourceFromURi(uri);

        //注册消息中心的观察者
        mInstanceCount++;
        moduleID = uri.mModuleName + mInstanceCount;
        SRMsgCenter.getInstance().addModuleObserver(moduleID, this);
        SLog.e("initWithURI source = "+source.toString());
    }

    public void sendAppEventToJs(String eventName, Object data) {
        // Skips the event while the manager has no React context yet, for example before the
        // bundle has finished loading.
        if (mReactInstanceManager.getCurrentReactContext() != null) {
            mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit(eventName, data);
        }
    }


    private ReactRootView reactRootView;

    /**
     * 处理从js 发来的消息。内部定义为启动新的原生页面/关闭当前原生页面。
     * 可以重写这个函数加一些自己的操作后，使用super.processNotificationFromJs
     * @param eventName
     * @param data
     * @return true表示是已知事件且已经处理，false表示事未处理。这样给外部一个机会作其它处理
     */
    public boolean processNotificationFromJs(String eventName, final ReadableMap data) {

        boolean rtn = false;

        // Event names are matched case-insensitively. Any name other than navi, close or pop
        // returns false so an override can handle it.
        if ("SRJsEventNavi".equalsIgnoreCase(eventName)) {
            //跳转到新的module
            naviToModule(eventName, data);
            rtn = true;
        } else if ("SRJsEventClose".equalsIgnoreCase(eventName) || "SRJsEventPop".equalsIgnoreCase(eventName)) {
            //关闭自身
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();

                    //退出时，移除消息中心的观察者
                    SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);
                }
            });
            rtn = true;
        }

        return rtn;
    }

    /**
     * Reads moduleName, modulePath and naviType from the JS map. Only type 2 replaces the page in
     * place; 0, 1, 3 and any other value start a new activity, so Modal (3) opens exactly like
     * Default (1).
     */
    private void naviToModule(String eventName, ReadableMap data) {

        SRURI uri = new SRURI();
        uri.mModuleName = data.getString("moduleName");
        uri.mModulePath = data.getString("modulePath");
        // The new page records this page's id as its opener.
        uri.fromModuleID = moduleID;
        int navigateType = data.getInt("naviType");
        uri.fromNaviType = navigateType;


        SLog.e("启动新的activity uri = " + uri);

        if (navigateType == 2) {
            replacePage(uri);
        } else if (navigateType == 1) {
            openNewModule(uri);
        } else if (navigateType == 3) {
            openNewModule(uri);
        } else if (navigateType == 0) {
            openNewModule(uri);
        } else {
            openNewModule(uri);
        }
    }

    //目前采用复用本页面的方式替换module
    private void replacePage(SRURI uri) {
        SLog.e("replacePage " + uri.toString());

        SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);

        // The opener of this activity is kept, because the page is replaced rather than stacked.
        String _fromModuleID = this.uri.fromModuleID;
        this.uri = uri;
        this.uri.fromModuleID = _fromModuleID;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                initWithURI(SRModuleViewActivity.this.uri);
                mRootView.removeAllViews();

                mReactInstanceManager.onPause();
                // _RNCache must be null before initReactNative runs. Otherwise, with an empty
                // pool, initReactNative would call Update on the old instance. With the same key
                // and an otherwise empty pool, the instance just released is list entry 0 and is
                // taken straight back.
                releaseRNCache();

                initReactNative(null);

                mReactInstanceManager.onResume(SRModuleViewActivity.this, SRModuleViewActivity.this);
            }
        });
    }

    /**
     * Same pooling as in onDestroy, but without pausing or removing views, because replacePage has
     * already done both.
     */
    private void releaseRNCache() {
        if (!mDebugMode && _RNCache_Key != null && _RNCache_Key.length() > 0) {
            List<ReactNativeCache> list = sFreeMapReactCache.get(_RNCache_Key);
            if (list == null) {
                list = new ArrayList<ReactNativeCache>();
                sFreeMapReactCache.put(_RNCache_Key, list);
            }
            list.add(_RNCache);
        }
        _RNCache = null;
    }

    private void openNewModule(SRURI uri) {
        // this.getClass() starts the concrete subclass, so its debug mode, packages and other
        // hooks apply to the new page.
        Intent intent = new Intent(SRModuleViewActivity.this, this.getClass());
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, uri.mModuleName);
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_PATH, uri.mModulePath);
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID, uri.fromModuleID);      //如果新页面还要跳转，代表新页面的from id 就是自己
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_FROM_NAVITYPE, uri.fromNaviType);          //跳转到新页面的type


        startActivity(intent);
    }

    /**
     * Pairs a ReactInstanceManager with the root view started on it, so the two can be pooled and
     * reused together.
     */
    private static class ReactNativeCache{
        private ReactInstanceManager mReactInstanceManager;
        private ReactRootView mReactRootView;

        public ReactNativeCache(ReactInstanceManager mReactInstanceManager,ReactRootView mReactRootView){
            this.mReactInstanceManager = mReactInstanceManager;
            this.mReactRootView = mReactRootView;
        }

        public ReactInstanceManager getReactInstanceManager(){
           return this.mReactInstanceManager;
        }

        public ReactRootView getReactRootView(){
            return this.mReactRootView;
        }

        //更新componentName与launchOptions
        public void Update(String componentName, Bundle launchOptions){
            try {
                Field f2 = ReactRootView.class.getDeclaredField("mJSModuleName");
                f2.setAccessible(true);
                f2.set(mReactRootView, componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field lOptions = ReactRootView.class.getDeclaredField("mLaunchOptions");
                lOptions.setAccessible(true);
                lOptions.set(mReactRootView, launchOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds MainReactPackage, ZalbeRioPackage and the CpltReactApp package, then any extra
         * packages. It starts in the BEFORE_RESUME lifecycle state, so the caller must call
         * onResume.
         */
        public static ReactNativeCache create(Application application,String jsMainModuleName,String jsBundleFile,List<ReactPackage> ReactPackageList,CpltReactApp cpltApp,String componentName,Bundle launchOptions,Boolean useDeveloperSupport){
            ReactInstanceManager.Builder reactInstanceManagerBuilder = ReactInstanceManager.builder();
            reactInstanceManagerBuilder.setApplication(application);
            if (useDeveloperSupport) {
                reactInstanceManagerBuilder.setJSMainModuleName(jsMainModuleName);
            } else {
                reactInstanceManagerBuilder.setJSBundleFile(jsBundleFile);
            }
            reactInstanceManagerBuilder.addPackage(new MainReactPackage())
                    .addPackage(new ZalbeRioPackage())
                    .addPackage(cpltApp)
                    .setUseDeveloperSupport(useDeveloperSupport)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

            //扩展ReactPackage
            if(ReactPackageList != null){
                for(ReactPackage package_i : ReactPackageList ){
                    reactInstanceManagerBuilder.addPackage(package_i);
                }
            }


            ReactInstanceManager mReactInstanceManager = reactInstanceManagerBuilder.build();


            // The root view uses the application context rather than an activity, so a pooled view
            // can be attached to later activities.
            ReactRootView mReactRootView = new ReactRootView(application.getApplicationContext());
            mReactRootView.startReactApplication(
                    mReactInstanceManager,
                    componentName,
                    launchOptions);


            return new ReactNativeCache(mReactInstanceManager,mReactRootView);
        }
    }

}
