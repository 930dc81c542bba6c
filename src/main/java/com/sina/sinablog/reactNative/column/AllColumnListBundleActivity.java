package com.sina.sinablog.reactNative.column;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.remobile.toast.RCTToastPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.SubscribeEvent;
import com.sina.sinablog.reactNative.BlogRNUtilsPackage;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.zalberio.lib.SRModuleViewActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllColumnListBundleActivity extends SRModuleViewActivity {

    public final static String ALL_COLUMN_LIST_BUNDLE = "BlogAllColumnList";

    public final static String EVENT_LOGIN = "SRJsEventLogIn";
    public final static String EVENT_HAS_LOGIN = "SRJsEventHasLogIn";
    public final static String EVENT_SUBSCRIBE = "SRJsEventSubscribe";
    public final static String GO_TO_ARTICLE_LIST = "SRJsEventGotoArticleList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must match the address registered in getCpltReactApp so the asset bundle is found for
        // it.
        prerollReactBundle("rn://app.example/api/moduleSearch.d.html?app=" + ALL_COLUMN_LIST_BUNDLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Needed for onEventMainThread to receive BlogEvent; undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected Map<String, String> getInitProps(Bundle savedInstanceState) {
        Map<String, String> launchProps= null;
        try {
            boolean hasLogin = !LoginManager.getInstance().isGuest();
            launchProps = new HashMap<String, String>(2);
            // hasLogin is an empty string for a logged-in user and "1" for a guest, and the uid is
            // passed alongside.
            launchProps.put("hasLogin",hasLogin ? "" : "1");

            launchProps.put("login_uid", LoginManager.getInstance().getUid());

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure no props are passed at all rather than a partial map.
            launchProps = null;
        }
        return launchProps;
    }

    private void prerollReactBundle(String prerollUrl){
        // This call builds cpltReactApp if needed, and the next line then reads the field
        // directly.
        if(null != getCpltReactApp()) {
            String prerollScript = cpltReactApp.getJSBundleFile(prerollUrl);

            // Nothing is prerolled when no script is found for the address.
            if (null != prerollScript) {
                prerollReact(prerollScript);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // At most one SubscribeEvent is posted per screen, however many subscribe events the
        // script sent.
        if(mSubscribeChanged){
            EventBus.getDefault().post(new SubscribeEvent());
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean getDebugMode() {
        return false;
    }


    @Override
    protected List<ReactPackage> getReactPackage() {
        List<ReactPackage> list = new ArrayList<>();
        list.add(new RCTToastPackage());


        //自定义jsbridge package
        list.add(new BlogRNUtilsPackage());
        return list;
    }


    @Override
    protected CpltReactApp getCpltReactApp() {

        // Built once per activity and cached in the field for later calls.
        if(null != cpltReactApp){
            return cpltReactApp;
        }

        JSONObject appProps = new JSONObject();

        try{
            appProps.put("plt","aphone");
            appProps.put("reacturl","http://app.example/api/online0311.d.html");
            appProps.put("reactver","0.0.1");
        }catch(Exception e){
            e.printStackTrace();
        }
        cpltReactApp = new CpltReactApp(this,appProps.toString());

        cpltReactApp.registerBuildinBundle("rn://app.example/api/moduleSearch.d.html?app="+ALL_COLUMN_LIST_BUNDLE,
                ALL_COLUMN_LIST_BUNDLE,"assets://BlogAllColumnList.bundle","^rn://",999);

        return cpltReactApp;
    }

    @Override
    protected String getMainComponentName(String urlCallback){
        // 没有 '=' 时原样返回
        String comp = urlCallback;

        // Examples: an http address gives reactview/content; the preroll address ending in
        // app=BlogAllColumnList gives reactview/BlogAllColumnList.
        if(urlCallback.startsWith("http")){
            comp = "reactview/content";
        }else{
            int nPos = urlCallback.lastIndexOf('=');
            if(nPos>-1) {
                comp = "reactview/" + urlCallback.substring(nPos+1);
            }
        }

        return comp;
    }

    /**
     * Set when the script reports a subscribe; read once in onDestroy.
     */
    private boolean mSubscribeChanged = false;
    /**
     * 处理RN发送的System notification
     *
     * @param eventName
     * 				通知名
     * @param params
     * 				com.facebook.react.bridge.ReadableMap类型
     * 				通知携带参数
     *
     * @return
     * 				true 事件已处理 ,false 事件未处理
     */
    @Override
    public boolean processNotificationFromJs(String eventName,ReadableMap params) {
        // The parent gets the first chance, and anything it handles is reported as handled; names
        // below match case-insensitively.
        if(!super.processNotificationFromJs(eventName,params)){
            if(GO_TO_ARTICLE_LIST.equalsIgnoreCase(eventName)){
                try{
                    // Errors while opening are printed and swallowed, and the event is still
                    // reported as handled.
                    try {
                        ActivityNavigator.openArticleList(
                                this,params.getString("column_id"),
                                params.getString("column_name"),
                                params.getString("column_q"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Throwable t){
                }

            }else if(EVENT_SUBSCRIBE.equalsIgnoreCase(eventName)){
                mSubscribeChanged = true;
                // Returns false, so the event counts as unhandled even though the flag is set.
                return false;
            } else if(EVENT_LOGIN.equalsIgnoreCase(eventName)){
                // Starts login and still reports the event as unhandled.
                ActivityNavigator.startLoginOrMain(this,false);
                return false;
            }else{
                return false;
            }
            return true;
        }else{
            return true;
        }
    }

    /**
     * Called on the main thread by EventBus; a null event is ignored and only TYPE_LOGIN is acted
     * on, sending the current uid to the script under SRJsEventHasLogIn.
     */
    public void onEventMainThread(BlogEvent event) {
        if (null == event) {
            return;
        }

        switch (event.eventType) {
            case TYPE_LOGIN:
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("login_uid", LoginManager.getInstance().getUid());
                sendAppEventToJs(EVENT_HAS_LOGIN,writableMap);
                break;
            default:
                break;
        }
    }

}
