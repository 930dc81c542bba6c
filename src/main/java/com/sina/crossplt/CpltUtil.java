/*
 * Connects the app to the native "crossplt" library. It loads the library once, builds a
 * description of the device and app, sends it to native code as a "/var/set" call, and passes
 * string and binary requests through native_call. Native code reports events through the static
 * OnEvent, which hands each one to the listeners registered under that event name. Before SetupSDK
 * has run, listener registration and every invoke variant return false or "". SetupSDK itself does
 * nothing unless the library loaded.
 */
package com.sina.crossplt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.sina.crossplt.util.NetworkChangedReceiver;
import com.sina.crossplt.util.ProxyChangedReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CpltUtil {

	/**
	 * Holds the three parts of a native_call reply: the JSON string, optional raw bytes and a
	 * response code.
	 */
	private class CCpltResult {
		public CCpltResult(String jsonString, byte[] rawData, int responseCode){
			_response_string = jsonString;
			_response_data = rawData;
			_response_code = responseCode;
		}
		
		private String _response_string;
		private byte[] _response_data;
		private int _response_code;
	}
	
	/**
	 * Maps an event name to its listeners. The plain HashMap and ArrayLists are used with no
	 * locking.
	 */
	private static Map<String, List<ICpltEventListener>> eventListenerMap = new HashMap<String, List<ICpltEventListener>>();
	
	/**
	 * Becomes true on the first SetupSDK call, before native setup runs, so any later call takes
	 * the plain forwarding branch.
	 */
	private static boolean isSetup = false;
	
	/**
	 * Shared by every asynchronous invoke; a cached pool creates threads as needed and reuses idle
	 * ones.
	 */
	private static ExecutorService _es = Executors.newCachedThreadPool();
	
	private static native void  native_setupSDK(AssetManager assetMgr, String cacheDir, String filesDir);
	private static native CCpltResult native_call(long ctx, String path, String JSONRequest, byte[] data);
	private static native void native_crash_handler_install(String strMinidumpPath);
	
    /**
     * Any Throwable while loading, such as UnsatisfiedLinkError, leaves this false, which turns
     * SetupSDK into a no-op.
     */
    private static boolean soLoaded = false;
    static
    {
        try
        {
            System.loadLibrary("crossplt");
            soLoaded = true;
        }
        catch (Throwable e)
        {
        	soLoaded = false;
        }
    }
    
    public static void InstallCrashHandler(Context context)
    {
    	// The cache directory is given to native code as the minidump path. This method does not
    	// check soLoaded.
    	native_crash_handler_install(context.getCacheDir().getPath());
    }
    
	/**
	 * Creates the list on the first listener for a name. ArrayList.add accepts duplicates, so one
	 * listener can be added twice and then called twice.
	 */
	public static boolean addEventListener(String EventName, ICpltEventListener listener){
		if(isSetup == false)
			return false;
    	List<ICpltEventListener> listeners = eventListenerMap.get(EventName);
    	if(listeners == null) {
    		listeners = new ArrayList<ICpltEventListener>();
    		eventListenerMap.put(EventName, listeners);
    	}
    	return listeners.add(listener);
    }
    
    public static boolean removeEventListener(String EventName, ICpltEventListener listener){
		if(isSetup == false)
			return false;
    	List<ICpltEventListener> listeners = eventListenerMap.get(EventName);
    	if(listeners != null)
    		return listeners.remove(listener);
    	// Returns true when no listeners were ever registered under this name.
    	return true;
    }
    
    public static void SetupSDK(Context context, String JSON){
    	if(soLoaded == false)
    		return;
    	
    	// Only the first call builds the full device description; later calls forward the caller's
    	// JSON unchanged.
    	if(isSetup == false) {
    		isSetup = true;
    		try
    		{
    			String imei = "", wifi_mac = "", imsi = "";
    			String pkgname = "", pkgver = "";
    			
    			JSONObject obj = new JSONObject(JSON);
    			// Each device query has its own try, so a denied permission or a missing service
    			// leaves just that field at its default.
    			try
    			{
    				imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))  
                            .getDeviceId(); 
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    			
    			try
    			{
    				wifi_mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))  
                            .getConnectionInfo().getMacAddress();
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    			
    			try
    			{
    				// Keeps the first five characters of the subscriber ID; a null or shorter ID
    				// throws, and carrier stays "".
    				imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId().substring(0,5);
    			}
    			catch(Exception e) {
    				e.printStackTrace();
    			}
    			
				try {
					PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					pkgver = packageInfo.versionName;
					pkgname = packageInfo.packageName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// The caller's "deviceid" key is dropped unless the package name contains this
				// fixed string.
				if(!pkgname.contains("com.sina.news"))
					obj.remove("deviceid");
				
            	// Example result: "app.id/1.2 (Android 9; en_US; Maker Model/product)".
            	String userAgent =  pkgname + "/" + pkgver + " (Android " + android.os.Build.VERSION.RELEASE + "; "+ Locale.getDefault().toString()+ "; " + Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.PRODUCT + ")";    				
    			obj.put("mac", wifi_mac);
    			obj.put("manufacturer", android.os.Build.MANUFACTURER);
    			obj.put("brand", android.os.Build.BRAND);
    			obj.put("model", android.os.Build.MODEL);
    			obj.put("product", android.os.Build.PRODUCT);
    			obj.put("appver", pkgver);
    			obj.put("appid", pkgname);
    			obj.put("useragent", userAgent);
    			obj.put("osversion", android.os.Build.VERSION.RELEASE);
    			obj.put("imei", imei);
    			obj.put("pn", "");
    			obj.put("os", "android");
    			obj.put("carrier", imsi);  
    			
    			//add screen information
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm); 
                // Screen resolution as width x height in pixels, for example "1080x1920".
                obj.put("rp", String.format("%dx%d", dm.widthPixels, dm.heightPixels));
    			
    			// Sent through invoke, which already passes because isSetup was set above; this
    			// runs before native_setupSDK.
    			CpltUtil.invoke("/var/set", obj.toString());
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    		   
            // Runs even if the block above threw, so proxy and network state are always pushed
            // once during setup.
            ProxyChangedReceiver.setProxyState();
            NetworkChangedReceiver.setNetworkState(context);
    		
    		native_setupSDK(context.getAssets(), context.getCacheDir().getAbsolutePath(), context.getFilesDir().getAbsolutePath());
    	} else {
    		invoke("/var/set", JSON);
    	}
    }
    
    /**
     * Calls listeners on the caller's thread in registration order; a listener that throws stops
     * the rest from running.
     */
    public static void OnEvent(String EventName, String EventArgs) {
    	Log.d("CROSSPLT_LOG", "OnEvent EventName=" + EventName + ",EventArgs=" + EventArgs);
    	List<ICpltEventListener> listeners = eventListenerMap.get(EventName);
    	if(listeners != null)
    		for(ICpltEventListener listener :listeners) {
    			listener.OnEvent(EventName, EventArgs);
    		}
    }
    
    public static String invoke(String func_addr, String func_data){
		if(isSetup == false)
			return "";
    	// The context is always 0 and no binary payload is sent; only the string part of the reply
    	// is returned.
    	return native_call(0, func_addr, func_data, null)._response_string;
    }
    
    public static Boolean invoke(final String func_addr, final String func_data, final ICpltListener listener){
		if(isSetup == false)
			return false;
    	// Callable only from the main thread; other threads get false and nothing runs. The native
    	// call runs on the pool, and the listener is called back on the main thread.
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		return false;
    	}else {
    		_es.execute(new Runnable() {

    			@Override
    			public void run() {
    				final CCpltResult result = native_call(0, func_addr, func_data, null);
    				final String result_data = result._response_string;
    				final int result_code = result._response_code;
        			final Handler handler = new Handler(Looper.getMainLooper());   
    				handler.post(new Runnable() {
    				@Override
    				public void run() {
    				listener.OnResponse(result_code, result_data);
    					}
    				});
    			}		
    		});
    		return true;
    	}
    }
    
    /**
     * Reads the whole request stream into memory in 8196-byte chunks and writes any reply bytes to
     * respData. Any exception yields "". Neither stream is closed here.
     */
    public static String invoke(String func_addr, String func_data, InputStream reqData, OutputStream respData)
    {
		if(isSetup == false)
			return "";
		String str_result = "";
    	try {
			
			ByteArrayOutputStream ms = new ByteArrayOutputStream();	
			if(reqData != null)
			{
				int len = 0;
			    byte[] tmp = new byte[8196];
			    while ((len = reqData.read(tmp)) != -1) {
			    	ms.write(tmp, 0, len);
			    }
			}
			CCpltResult result = native_call(0, func_addr, func_data, ms.toByteArray());    		
			if(respData != null && result._response_data != null) {
				respData.write(result._response_data);
			}
    		str_result = result._response_string;
		} catch (Exception e) {
			
		}   
		return str_result;
    }

}
