/*
 * Static helpers for a push client: byte and IP conversions, form-body and stream-to-text
 * building, intent targeting, device identifiers and a bitmap icon cache. The icon cache is a
 * directory on external storage given by getIconDir. saveBitmapToFile and loadBitmapFromFile both
 * turn an icon URL into a file name there through toSafeFileName, so one URL always maps to one
 * file. loadBitmapOrRemote falls back to HttpUtil.downloadBitmap when that file is absent or
 * unreadable. getLocalIp reads the shared NetworkState.currentNetworkType to choose between the
 * Wi-Fi manager and a scan of network interfaces.
 */
package com.sina.push.spns.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sina.push.spns.net.HttpUtil;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.net.NetworkType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint("NewApi")
public class PushUtils {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		
	/**
	 * Reads the array as a big-endian unsigned number: the last byte is the lowest and each
	 * earlier byte is shifted 8 bits further left. For example, {0x01, 0x02} gives 256 + 2 = 258,
	 * and an empty array gives 0.
	 */
	public static int bytesToInt(byte[] bys) {
		int count = 0;
		int length = bys.length - 1;
		for (int i = length; i >= 0; i--) { 
			// Masking with 0xff stops a negative byte from sign-extending, so 0xFF counts as 255
			// rather than -1.
			int n = bys[i] & 0xff;
			count = count + (n << 8 * (length - i)); 
		}
		return count;
	}
	
	/**
	 * 将图片缩放到 报警框最大尺寸
	 * */
	public static Bitmap scaleBitmap(Context context,Bitmap srcBitmap){

		// Scales uniformly so the bitmap fits a box 350 × heightPixels/800 high and 350 ×
		// widthPixels/480 wide. d3 and d6 are the ratios of that box to the bitmap, and a ratio of
		// at least 1 means that side already fits.
		int bmWidth = srcBitmap.getWidth();
		int bmHeight = srcBitmap.getHeight();
		//调整报警框 最大尺寸
		double d3 = context.getResources().getDisplayMetrics().heightPixels/800d*350/bmHeight;
		double d6 = context.getResources().getDisplayMetrics().widthPixels/480d*350/bmWidth;
		float f1=0;
		// The factor is 1 when both sides fit, and otherwise the smaller ratio, so neither side
		// overflows and the image is never enlarged. For example, a 1600-pixel-high screen and a
		// 1400-pixel-high bitmap give d3 = 1600/800*350/1400 = 0.5, which halves both sides when
		// the width fits.
		if ( d3 >=1 && d6 >=1 ) {
			//不缩放
			f1 = 1;
		}else if( d3 >= 1 && d6 < 1 ){
			//保证宽度
			f1 = (float) d6;
		}else if( d3 < 1 && d6 >= 1 ){
			//保证高度
			f1 = (float) d3;
		}else if( d3 < 1 && d6 < 1 ){
			//全部缩放
			f1 = (float) ((d3 > d6)? d6:d3);
		}
		Matrix matrix = new Matrix();
		matrix.postScale(f1, f1);// 使用后乘
		Bitmap resizeBitmap = null;
		try {
			// If createBitmap throws an Exception, the stack trace is printed and null is
			// returned.
			resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, bmWidth, bmHeight, matrix, true);
			PushLog.e("bmWidth bmHeight f1 d3 d6 :"+
					bmWidth+" "+bmHeight+" "+f1+" "+d3+" "+d6+"   "+resizeBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBitmap;
	}

	/**
	 * 保存图标
	 * */
	public static void saveBitmapToFile(String iconUrl,Bitmap bitmap) throws FileNotFoundException{

		// Without mounted external storage there is no icon directory, and nothing is written.
		String iconDir = getIconDir();
		if(null == iconDir){
			return;
		}
		File dir = new File(iconDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The file name is the whole URL with '/' and ':' replaced, which is the same mapping
		// loadBitmapFromFile uses, so a later read finds this file.
		File file = new File(iconDir,toSafeFileName(iconUrl));
		// A FileNotFoundException from opening the stream reaches the caller; only a failure while
		// closing is swallowed.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// PNG is chosen when the URL contains "png" in any case, and JPEG otherwise, at
			// quality 100.
			bitmap.compress(iconUrl.toLowerCase().contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException e) {

			}
		}

	}
	/**
	 * 读取图片
	 * */
	public static Bitmap loadBitmapFromFile(String iconUrl){
		// Returns null for an empty URL, for storage that is not mounted, for a missing cached
		// file, or for a stream BitmapFactory cannot decode. Once the stream is opened, the
		// finally block closes it on every path.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			if(TextUtils.isEmpty(iconUrl)){
				return null;
			}
			String iconDir = getIconDir();
			if(null == iconDir){
				return null;
			}
			File file = new File(iconDir,toSafeFileName(iconUrl));
			if(file.exists()){
				fis = new FileInputStream(file);
				bitmap =  BitmapFactory.decodeStream(fis);
			}
		} catch (FileNotFoundException e) {
			return null;
		}finally{
			if(null != fis){
				try {
					fis.close();
				} catch (IOException e) {

				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 读取图片，如果没有读取到，那么从远程下载图片
	 * */
	public static Bitmap loadBitmapOrRemote(String iconUrl){
		// Only the local cache is tried first. A downloaded bitmap is returned but not written to
		// the cache here; writing it is a separate saveBitmapToFile call.
		Bitmap bitmap = loadBitmapFromFile(iconUrl);
		if(null == bitmap){
			bitmap = HttpUtil.downloadBitmap(iconUrl);
		}
		return bitmap;
	}
	
	
	
	public static String intToIpString(int i){
		return (i & 0xFF)+"."+   
		        ((i >> 8) & 0xFF)+"."+   
		        ((i >> 16) & 0xFF)+"."+   
		        (i >> 24 & 0xFF) ;
	}
	
	

	public static String getLocalIp(Context context) {  
		String ip = "";  
		// The choice depends on the shared NetworkState.currentNetworkType rather than a live
		// query, so it is only as current as whatever last set that field.
		NetworkType networkType = NetworkState.currentNetworkType;
		if(NetworkType.WIFI == networkType){
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);          
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();          
		    int ipAddress = wifiInfo.getIpAddress(); 
		    return intToIpString(ipAddress);  
		}else{
			try {  
			    // Every non-loopback address on every interface overwrites ip, so the last one
			    // enumerated wins, and it may be IPv6. With no such address, or on
			    // SocketException, the result is "".
			    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
			            en.hasMoreElements();) {  
			        NetworkInterface intf = en.nextElement();  
			        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
			            InetAddress inetAddress = enumIpAddr.nextElement();  
			            if (!inetAddress.isLoopbackAddress()) {  
			                ip = inetAddress.getHostAddress().toString();  
			            }  
			        }  
			    }  
			} catch (SocketException ex) {  
			    ex.printStackTrace();  
			}  
		}
	    return ip;  
	}  
	
  
	/**
	 * Each Bundle entry becomes a Content-Disposition header, a blank line and its URL-encoded
	 * value, followed by CRLF, "--" plus the boundary, and CRLF. The text starts directly with the
	 * first header and has no opening boundary line. A null Bundle yields "".
	 */
	public static String buildFormData(Bundle params,String boundary){
		if(null == params){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Set<String> keys = params.keySet();
		for(String key:keys){
			Object obj = params.get(key);
			// byte[] entries are skipped entirely and add neither a part nor a boundary.
			if(null != obj && obj instanceof byte[]){
				
			}else{
				// Bundle.getString returns null for a value that is not a String, so such entries
				// are sent with an empty value.
				String value = params.getString(key);
				value = value != null ? value : "";
				sb.append("Content-Disposition: form-data; name=\"" + URLEncoder.encode(key) + "\"\r\n"  +
						"\r\n" + URLEncoder.encode(value));
				sb.append("\r\n--" + boundary+"\r\n");
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Concatenates every line without its line terminator, so "a\nb" becomes "ab".
	 */
	public static String readStreamToString(InputStream inputStream) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer lastBuffer = new StringBuffer();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					lastBuffer.append(line);
				}
				reader.close();
			} catch (IOException e) {
				throw e;
			} 
			return lastBuffer.toString();
		} catch (Throwable t) {
			// Any failure, including a checked IOException, leaves unchanged through
			// rethrowUnchecked. The throw keyword is there only because that call never returns
			// normally.
			throw rethrowUnchecked(t);
		}
	}
	
	/**
	 *  设置package
	 */
	public static void prepareIntent(Context context, Intent srcIntent){
		// On API level 20 and above, the intent is restricted to this app's own package so that
		// only its components can receive it. Below that level the intent is left unchanged.
		if(Build.VERSION.SDK_INT >= 20){
			srcIntent.setPackage(context.getPackageName());
		}
	}
	
	/**
	 * Logs each byte as unsigned hex without zero padding, so 0x0A appears as "a" and -1 as "ff".
	 * Null or empty input logs nothing.
	 */
	public static void logHexBytes(String hint,byte[] bytes){
		if(null == bytes || bytes.length == 0){
			return ;
		}
		StringBuilder sb = new StringBuilder(hint+": ");
		for(byte b:bytes){
			sb.append(Integer.toHexString(b & 0xff) + " ");
		}
		PushLog.e(sb.toString());
	}
	
	public static boolean isSdCardMounted(){
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	/**
	 * Turns an implicit service intent into an explicit copy only when exactly one installed
	 * service matches; zero or several matches give null. The copy keeps the original intent's
	 * contents and gains the matched package and class as its component.
	 */
	public static Intent resolveServiceIntent(Context context,Intent actionIntent){
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> services = pm.queryIntentServices(actionIntent, 0);
	    if (null == services || services.size() != 1) {
	        return null;
	    }
	    ResolveInfo resolveInfo = services.get(0);
	    ServiceInfo serviceInfo = resolveInfo.serviceInfo;

	    String packageName = serviceInfo.packageName;
	    String className = serviceInfo.name;
	    ComponentName component = new ComponentName(packageName, className);

	    Intent explicitService = new Intent(actionIntent);
	    explicitService.setComponent(component);
	    return explicitService;
	}
	
	/**
	 * Used by both the icon save and load paths. It returns null when external storage is not
	 * mounted, and both paths treat that as having no cache.
	 */
	public static String getIconDir(){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return Environment.getExternalStorageDirectory().toString() + "/sina/mps/icon/";
		}else{
			return null;
		}
	}
	
	/**
	 * Locale.toString gives forms such as "en_US" or "zh_CN". Any English variant collapses to
	 * "en", and other locales are only lowercased, for example "zh_cn".
	 */
	public static String getLocale(Context context){
		String language = context.getResources().getConfiguration().locale.toString();
		language = language.toLowerCase();
		if(!TextUtils.isEmpty(language) && language.startsWith("en")){
			language = "en";
		}
		return language;
	}
	
	/**
	 * Joins the device id, Wi-Fi MAC, manufacturer and model with underscores and hashes the
	 * result; a null part appears as "null" in the joined text. The unhashed text is logged at
	 * debug level. Any exception is printed and gives null.
	 */
	public static String getDeviceFingerprint(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String deviceInfo = tm.getDeviceId()+"_"+wm.getConnectionInfo().getMacAddress()+"_"+Build.MANUFACTURER+"_"+Build.MODEL;
			PushLog.debug("deviceInfo:"+deviceInfo);
			return HashUtil.hash(deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** The device id the SDK is initialised with: the Android id, "" when there is none. */
	public static String getDeviceId(Context context){
		String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	public static String toSafeFileName(String fileName){
		if(null == fileName || "".equals(fileName.trim())){
			return null;
		}
		fileName = fileName.replace('/', '_');
		fileName = fileName.replace(':', '_');
		return fileName;
	}

	// Lets a checked exception pass through a method that declares none.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is rethrown as-is. The
		// RuntimeException return type lets callers write "throw rethrowUnchecked(t)" to satisfy
		// the compiler.
		throw (T) thrown;
	}
	
}
