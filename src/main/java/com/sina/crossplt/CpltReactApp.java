package com.sina.crossplt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * react bundle管理类，所有与bundle相关的管理接口都由此类提供.
 */
public class CpltReactApp implements ReactPackage {
    /**
     * 构造
     *
     * @param ctx  the context
     * @param data 配置数据，以JSON格式构成
     */
    public CpltReactApp(Context ctx, String data) {
        // Set-up happens in the constructor, so each instance configures the SDK before any of its
        // own methods call invoke.
        CpltUtil.SetupSDK(ctx, data);
    }

    /**
     * 获取正常可用的bundle的全路径名
     *
     * @param data 查询参数
     * @return bundle空间的全路径名，无可用bundle时返回null
     */
    public String getJSBundleFile(String data) {
        String result = null;
        // Each getter re-runs the /react/bundle query, so getJSBundleFile, getJSBundleName and
        // getJSBundleRN called in turn may describe different bundles if the available bundle
        // changes between calls. An empty reply, or JSON missing any field, yields a null pack and
        // so a null result.
        CCpltReactPackage pack = CCpltReactPackage.create_package(CpltUtil.invoke("/react/bundle", data));
        if (pack != null) {
            String file = pack.get_file();
            if (!file.isEmpty()) {
                result = file;
            }
        }
        return result;
    }

    /**
     * 获取正常可用的bundle的名称
     *
     * @param data 查询参数
     * @return bundle名称，无可用bundle时返回null
     */
    public String getJSBundleName(String data) {
        String result = null;
        // Same query as getJSBundleFile; null comes back when no package can be built or its name
        // is empty.
        CCpltReactPackage pack = CCpltReactPackage.create_package(CpltUtil.invoke("/react/bundle", data));
        if (pack != null) {
            String name = pack.get_name();
            if (!name.isEmpty()) {
                result = name;
            }
        }
        return result;
    }

    /**
     * 获取正常可用的bundle的RN文件名称
     *
     * @param data 查询参数
     * @return RN文件名称，无可用bundle时返回null
     */
    public String getJSBundleRN(String data) {
        String result = null;
        // Same query again; null comes back when no package can be built or its rn field is empty.
        CCpltReactPackage pack = CCpltReactPackage.create_package(CpltUtil.invoke("/react/bundle", data));
        if (pack != null) {
            String rn = pack.get_rn();
            if (!rn.isEmpty()) {
                result = rn;
            }
        }
        return result;
    }

    /**
     * 安装离线升级包
     *
     * @param data 离线升级包的路径
     * @param cb   回调方法
     */
    public void installJSBundleFile(String data, ICpltListener cb) {
        // Nothing is returned; the outcome reaches the caller only through cb.
        CpltUtil.invoke("/react/install", data, cb);
    }

    /**
     * 更新正常可用的bundle
     *
     * @param cb 回调方法
     */
    public void update(ICpltListener cb) {
        // An empty data string is passed, so the address alone selects the operation.
        CpltUtil.invoke("/react/update", "", cb);
    }

    /**
     * 检测是否需要更新bundle
     *
     * @param cb 回调方法
     */
    public void checkUpdate(ICpltListener cb) {
        CpltUtil.invoke("/react/checkUpdate", "", cb);
    }

    /**
     * 注册内置的bundle
     *
     * @param rn       bundle的rn字段
     * @param name     bundle的名称
     * @param file     bundle的文件
     * @param regex    bundle的正则表达式
     * @param altitude bundle的海拔高度
     * @return 注册结果
     */
    public String registerBuildinBundle(String rn, String name, String file, String regex, int altitude) {
        // Packs the five arguments into one JSON object, e.g. rn "x", name "a" and altitude 2
        // become {"rn":"x","name":"a",...,"altitude":2}, and returns the SDK's string reply
        // unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("rn", rn);
            json.put("name", name);
            json.put("file", file);
            json.put("regex", regex);
            json.put("altitude", altitude);
        } catch (Exception e) {
            // A failed put is only logged, and the keys added before it are still sent.
            e.printStackTrace();
        }

        return CpltUtil.invoke("/react/buildin", json.toString());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // One CpltReactUtil is created for each React application context this package is asked
        // for.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CpltReactUtil(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * Module that JavaScript calls by name. The listener map is read and changed only inside
     * runnables posted to the main looper, so those updates run one at a time on the main thread
     * without locks.
     */
    static class CpltReactUtil extends ReactContextBaseJavaModule {
        Map<String, CCpltEventListener> _mpEventListener;
        ReactApplicationContext _ctx;

        public CpltReactUtil(ReactApplicationContext context) {
            super(context);
            _ctx = context;
            _mpEventListener = new HashMap<>();
        }

        @Override
        public String getName() {
            //This will be used to identify the module to perform the actions from JS
            return "CpltReactUtil";
        }

        @ReactMethod
        public void invoke(final String funcAddr, final String funcData, final Promise promise) {
            // Runs on the calling bridge thread and always resolves with the returned string; this
            // path never rejects.
            promise.resolve(CpltUtil.invoke(funcAddr, funcData));
        }

        @ReactMethod
        public void asyncInvoke(final String funcAddr, final String funcData, final Promise promise) {
            // The SDK call itself is made from the main thread, and the promise settles whenever
            // the listener fires.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CpltUtil.invoke(funcAddr, funcData, new ICpltListener() {
                        @Override
                        public int OnResponse(int ecode, String result) {
                            // A zero code resolves with result; any other code rejects with the
                            // code as text, e.g. ecode 3 gives reject("3", result).
                            if (ecode == 0) {
                                promise.resolve(result);
                            } else {
                                promise.reject(String.valueOf(ecode), result);
                            }
                            return 0;
                        }
                    });
                }
            });
        }

        @ReactMethod
        public void addEventListener(final String eventName) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reference counting lets several JS subscribers share one SDK registration.
                    // Two adds and then one remove leave the count at 1 with the listener still
                    // registered; the second remove drops it to 0 and unregisters it.
                    CCpltEventListener el = _mpEventListener.get(eventName);
                    if (el == null) {
                        // 不存在，创建
                        el = new CCpltEventListener(_ctx);
                        el.addRef();
                        // The listener is registered with the SDK only on the first add for this
                        // name, so repeated adds do not register it again.
                        CpltUtil.addEventListener(eventName, el);
                        _mpEventListener.put(eventName, el);
                    }
                    else {
                        // 已存在，引用计数加1
                        el.addRef();
                    }
                }
            });
        }

        @ReactMethod
        public void removeEventListener(final String eventName) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CCpltEventListener el = _mpEventListener.get(eventName);
                    if (el != null) {
                        // A name that was never added is ignored; the SDK registration is dropped
                        // only when the count reaches zero.
                        if (el.release() == 0) {
                            // 引用计数为0，销毁之
                            CpltUtil.removeEventListener(eventName, el);
                            _mpEventListener.remove(eventName);
                        }
                    }
                }
            });
        }

        @Override
        public void onCatalystInstanceDestroy() {
            super.onCatalystInstanceDestroy();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Every listener is unregistered whatever its remaining count, so none stays
                    // attached to the SDK after the JS instance it emits into is gone.
                    for (Map.Entry<String, CCpltEventListener> entry : _mpEventListener.entrySet()) {
                        CpltUtil.removeEventListener(entry.getKey(), entry.getValue());
                    }
                    _mpEventListener.clear();
                }
            });
        }

        /**
         * Bridges one SDK event name to JavaScript. It keeps its own context and count, and the
         * count is changed only from the main-thread runnables above.
         */
        class CCpltEventListener implements ICpltEventListener {
            public CCpltEventListener(ReactApplicationContext context) {
                _ctx = context;
                _refcount = 0;
            }
            public int addRef() {
                _refcount += 1;
                return _refcount;
            }
            public int release() {
                _refcount -= 1;
                return _refcount;
            }
            @Override
            public void OnEvent(final String eventName, final String eventArgs) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The emit is posted to the main thread, and name and args are forwarded
                        // as received, so JS sees the event under the SDK's name with the raw args
                        // string.
                        _ctx.getCatalystInstance().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, eventArgs);
                    }
                });
            }
            private int _refcount;
            ReactApplicationContext _ctx;
        }
    }

    static public class CCpltReactPackage {
        /**
         * Builds a package only when v is non-empty, parses as JSON, holds all ten keys with the
         * expected types, and has non-empty name, file and rn. Any parse or lookup failure is
         * logged and yields null. For example, valid JSON whose file is "" also gives null.
         */
        public static CCpltReactPackage create_package(String v)
        {
            CCpltReactPackage p = null;
            if (!v.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(v);
                    String name = json.getString("name");
                    String version = json.getString("version");
                    String url = json.getString("url");
                    String md5 = json.getString("md5");
                    String regex = json.getString("regex");
                    long progress = json.getLong("progress");
                    String status = json.getString("status");
                    String file = json.getString("file");
                    String rn = json.getString("rn");
                    boolean buildin = json.getBoolean("buildin");
                    if (!name.isEmpty() && !file.isEmpty() && !rn.isEmpty()) {
                        p = new CCpltReactPackage(name, version, url, md5, regex, progress, status, file, rn, buildin);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return p;
        }
        /**
         * Plain value holder: the fields are set once here and only read afterwards through the
         * getters.
         */
        public CCpltReactPackage(String name,
                          String version,
                          String url,
                          String md5,
                          String regex,
                          long progress,
                          String status,
                          String file,
                          String rn,
                          boolean buildin) {
            _name = name;
            _version = version;
            _url = url;
            _md5 = md5;
            _regex = regex;
            _progress = progress;
            _status = status;
            _file = file;
            _rn = rn;
            _buildin = buildin;
        }
        public String get_name() {
            return _name;
        }
        public String get_version() {
            return _version;
        }
        public String get_url() {
            return _url;
        }
        public String get_md5() {
            return _md5;
        }
        public String get_regex() {
            return _regex;
        }
        public long get_progress() {
            return _progress;
        }
        public String get_status() {
            return _status;
        }
        public String get_file() {
            return _file;
        }
        public String get_rn() {
            return _rn;
        }
        public boolean get_buildin() { return _buildin; }

        private String _name;
        private String _version;
        private String _url;
        private String _md5;
        private String _regex;
        private long _progress;
        private String _status;
        private String _file;
        private String _rn;
        private boolean _buildin;
    }

}
