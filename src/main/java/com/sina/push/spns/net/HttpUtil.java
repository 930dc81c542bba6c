/*
 * Sends multipart POST requests and downloads images over HttpURLConnection, recording byte counts
 * in TrafficStats. postWithParams opens a POST connection through openConnection2, writes a text
 * form section and then one part for each byte-array parameter, and hands the connection to
 * readResponse, which accepts only HTTP 200 and unwraps gzip. openConnection2 refuses to connect
 * when NetworkState reports no network, and reads the shared NetworkState fields for the proxy and
 * its authorization. downloadBitmap uses openConnection3, a keep-alive request without timeouts,
 * and stores each decoded image through PushUtils.
 */
package com.sina.push.spns.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.TrafficStats;
import com.sina.push.spns.utils.PushUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;

/**
 * Http 通信工具类
 * 
 */
public final class HttpUtil {

	/**
	 * Must be the same in the Content-Type header set by openConnection2 and in every separator
	 * line written by postWithParams. Each opening line, "--" plus this value plus CRLF, is 15
	 * bytes.
	 */
	private static final String BOUNDARY = "7cd4a6d158c";

	/**
	 * Posts with a 10 second connect timeout and a 30 second read timeout (in milliseconds) and no
	 * extra headers, and returns the response body.
	 */
	public static String post(String urlstr, Bundle params, Context context)
			throws IOException {
		return postWithParams(urlstr, params, null, 10000, 30000, context);
	}

	/**
	 * Returns the body of a 200 response. Any other status, a missing network or a write failure
	 * surfaces as IOException, and an opened connection is disconnected before the method returns
	 * or throws.
	 */
	public static String postWithParams(String urlstr, Bundle params,
			Map headmap, int connectTimeout, int readTimeout, Context context)
			throws IOException {
		String ret = null;
		HttpURLConnection uc = null;
		OutputStream outputStream = null;

		try {
			// Throws before anything is written if NetworkState reports no network.
			uc = openConnection2(urlstr, true, headmap, connectTimeout,
					readTimeout);

			outputStream = new BufferedOutputStream(uc.getOutputStream());
			// Collects only non-null byte-array values, which get their own file parts after the
			// text section.
			Bundle postdata = new Bundle();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value != null && (value instanceof byte[])
						&& params.getByteArray(key) != null) {
					postdata.putByteArray(key, params.getByteArray(key));
				}

			}
			String end = "\r\n";
			long size = 0;
			// The opening separator has no CRLF before it, unlike the separators that follow each
			// section.
			outputStream.write(("--" + BOUNDARY + end).getBytes());
			// The text section comes from PushUtils.buildFormData with the same boundary and is
			// sent as UTF-8.
			String str = PushUtils.buildFormData(params, BOUNDARY);
			PushLog.debug("postbody:" + str);
			outputStream.write(str.getBytes("UTF-8"));
			outputStream.write((end + "--" + BOUNDARY + end).getBytes());
			// size tallies the bytes written, for the upload counter. With a 100-byte UTF-8 form
			// section it starts at 15 + 100 + 17 = 132, where 17 covers the CRLF, dashes, boundary
			// and CRLF of the separator.
			size += ("--" + BOUNDARY + end).getBytes().length
					+ str.getBytes("UTF-8").length
					+ (end + "--" + BOUNDARY + end).getBytes().length;
			// Each byte part gets a disposition line that names the key as both field name and
			// file name, a content-type line, a blank line, the raw bytes and a separator, and the
			// lengths of all of these are added to size.
			if (!postdata.isEmpty()) {
				Iterator keys = postdata.keySet().iterator();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					PushLog.info("byte key:" + key);
					String value = "Content-Disposition: form-data;name=\""
							+ key + "\";filename=\"" + key + "\"" + end;
					outputStream.write(value.getBytes());
					outputStream.write(
							"Content-Type: multipart/form-data\r\n\r\n"
									.getBytes());
					outputStream.write(postdata.getByteArray(key));

					PushLog.info("byte len:"
							+ postdata.getByteArray(key).length);
					PushUtils.logHexBytes("zq", postdata.getByteArray(key));

					outputStream.write((end + "--" + BOUNDARY + end)
							.getBytes());
					size += (value.getBytes().length
							+ "Content-Type: multipart/form-data\r\n\r\n"
									.getBytes().length
							+ postdata.getByteArray(key).length
							+ (end + "--" + BOUNDARY + end)
									.getBytes().length);

				}
			}

			// Upload bytes are recorded before flushing, so they count even if the response later
			// fails; a null context skips counting.
			if (context != null) {
				TrafficStats.getInstance(context).addUploadBytes(size);
			}
			outputStream.flush();
			// readResponse also adds the download count; the response is read only after all parts
			// are flushed.
			ret = readResponse(uc, context);
			PushLog.info("post ret:" + ret);
		} catch (IOException m) {

			PushLog.info("post io ex:" + m.getMessage());
			// Logged, then rethrown unchanged; exceptions other than IOException propagate without
			// this log line.
			throw m;
		} finally {
			// A failure while closing is logged and swallowed, so it cannot replace the result or
			// the exception already in flight.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				PushLog.error("post err : " + e.toString());
			}

			if (uc != null) {
				uc.disconnect();
			}
		}
		return ret;
	}

	/**
	 * Throws IOException with the status, e.g. "responseCode : 404", for anything but 200.
	 * Otherwise it reads the whole body as a string, unwrapping it with GZIPInputStream when
	 * Content-Encoding contains gzip in any letter case.
	 */
	private static String readResponse(HttpURLConnection uc, Context context)
			throws IOException {
		String ret = null;
		InputStream inStream = null;
		try {
			int code = uc.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("responseCode : " + code);
			inStream = uc.getInputStream();
			String encoding = uc.getHeaderField("Content-Encoding");
			if ((!TextUtils.isEmpty(encoding))
					&& (encoding.toLowerCase().indexOf("gzip") > -1)) {
				inStream = new GZIPInputStream(inStream);
			}

			ret = PushUtils.readStreamToString(inStream);
			// Counts the byte length of the decoded string, not the compressed bytes received, and
			// only when the body is non-empty and a context is given.
			if (null != context && ret.length() > 0) {
				TrafficStats.getInstance(context).addDownloadBytes(
						ret.getBytes().length);
			}

		} finally {
			// Close errors are ignored; when the stream is the gzip wrapper, closing it also
			// closes the underlying stream.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception ignorable) {
			}
		}
		return ret;
	}

	/**
	 * Opens a non-POST connection with a Keep-Alive header; timeouts of 0 make HttpURLConnection
	 * wait without limit.
	 */
	public static HttpURLConnection openConnection3(String url)
			throws IOException {
		Map headmap = new HashMap();
		headmap.put("Connection", "Keep-Alive");
		return openConnection2(url, false, headmap, 0, 0);
	}

	/**
	 * Returns an unconnected HttpURLConnection; the request happens when the caller writes output
	 * or reads the response. Headers from headmap are set last, so they replace any header of the
	 * same name set here.
	 */
	public static HttpURLConnection openConnection2(String url, boolean doPost,
			Map headmap, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection uc = null;
		// Fails fast with IOException "NoSignalException" when NetworkState has no known network
		// type, before any URL is parsed.
		if (NetworkState.networkType == NetworkType.UNKNOW)
			throw new IOException("NoSignalException");

		Proxy proxy = getProxy();
		// the setting blog.server takes the request as a proxy would (as the app's own requests),
		// https going as http
		HttpUrl server = HttpUrl.parse(System.getProperty("blog.server", ""));
		if (server != null)
			uc = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host(), server.port())));
		else if (proxy == null)
			uc = (HttpURLConnection) new URL(url).openConnection();
		else {
			uc = (HttpURLConnection) new URL(url).openConnection(proxy);
		}
		PushLog.info("url : " + url);
		if (doPost) {
			uc.setRequestMethod("POST");
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setUseCaches(false);
			// Chunked streaming with 0 uses the default chunk size, so the body goes out as it is
			// written instead of being buffered whole to compute Content-Length.
			uc.setChunkedStreamingMode(0);
			uc.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
		}
		uc.setConnectTimeout(connectTimeout);
		uc.setReadTimeout(readTimeout);
		// Advertises compression; readResponse decompresses a gzip Content-Encoding.
		uc.setRequestProperty("Accept-Encoding", "gzip,deflate");
		// Proxy credentials come from the shared NetworkState and are sent whenever they are set.
		String mProxyAuthorization = NetworkState.proxyAuthorization;
		if (mProxyAuthorization != null) {
			uc.setRequestProperty("Proxy-Authorization", mProxyAuthorization);
		}
		if ((headmap != null) && (!headmap.isEmpty()))
			for (Iterator headerKeys = headmap.keySet().iterator(); headerKeys
					.hasNext();) {
				String k = (String) headerKeys.next();
				uc.setRequestProperty(k, (String) headmap.get(k));
			}
		return uc;
	}

	/**
	 * Returns an HTTP proxy only when NetworkState reports MOBILE and the system has a default
	 * proxy host; otherwise it returns null and the caller connects directly.
	 */
	public static Proxy getProxy() {
		Proxy proxy = null;
		String proxyHost;
		int proxyPort;
		if ((NetworkState.networkType != NetworkType.WIFI)
				&& (NetworkState.networkType == NetworkType.MOBILE)) {
			proxyHost = android.net.Proxy.getDefaultHost();
			proxyPort = android.net.Proxy.getDefaultPort();
			if ((!TextUtils.isEmpty(proxyHost))) {
				// A missing or zero port falls back to 80, e.g. host H with port -1 gives H:80.
				if (proxyPort <= 0) {
					proxyPort = 80;
				}
				// Lower-casing with a fixed locale keeps the host independent of the device
				// language's case rules.
				proxyHost = proxyHost.toLowerCase(Locale.ENGLISH);
				InetSocketAddress sa = new InetSocketAddress(proxyHost,
						proxyPort);
				proxy = new Proxy(Proxy.Type.HTTP, sa);

			}
		}
		return proxy;
	}

	/**
	 * 网络下载图片
	 * 
	 * @param url 图片地址
	 * @return 下载的图片，失败时为null
	 */
	public static Bitmap downloadBitmap(String url) {
		// Returns null for an empty url, a non-200 response, undecodable data or any exception,
		// which is printed rather than thrown. An opened connection is disconnected in every case.
		Bitmap bitmap = null;
		HttpURLConnection conn = null;

		try {
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			conn = HttpUtil.openConnection3(url);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inPurgeable lets the decoder place pixels in memory the system may reclaim.
				opt.inPurgeable = true;
				bitmap = BitmapFactory.decodeStream(in, null, opt);
				in.close();
				// Only a decoded bitmap is written to disk, through PushUtils.saveBitmapToFile
				// with its url.
				if (null != bitmap) {
					PushUtils.saveBitmapToFile(url, bitmap);
				}
			}
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;

	}
}
