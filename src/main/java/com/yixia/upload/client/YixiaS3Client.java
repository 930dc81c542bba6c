/*
 * Client for a multi-step video upload over HTTP. Static helpers build POST or GET requests with
 * HttpRequest, for registering, creating an upload id, refreshing tokens, modifying and removing a
 * video. They return each request, unread, inside a result object together with its URL, verb,
 * start time and form fields. The instance methods putUploadFile and putUploadPart stream file
 * bytes by PUT over HttpURLConnection. Both fill the shared mHeaders and intra_query, apply them,
 * then call reset_intra before sending. getUploadPartInfo yields the UploadPartRequestResult whose
 * host and uploadUrl putUploadPart targets, and mergeUploadParts posts the file's size and MD5 to
 * finish.
 */
package com.yixia.upload.client;

import android.content.Context;
import android.util.Log;

import com.yixia.upload.VUpload;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.UploadAccess;
import com.yixia.upload.model.UploadIdResult;
import com.yixia.upload.model.UploadModifyResult;
import com.yixia.upload.model.UploadPartMergeResult;
import com.yixia.upload.model.UploadPartRequest;
import com.yixia.upload.model.UploadPartRequestResult;
import com.yixia.upload.model.UploadPartResult;
import com.yixia.upload.model.UploadRemoveResult;
import com.yixia.upload.service.UploaderService;
import com.yixia.upload.util.DeviceUtils;
import com.yixia.upload.util.FileUtils;
import com.yixia.upload.util.HttpRequest;
import com.yixia.upload.util.NetworkUtils;
import com.yixia.upload.util.SpeedCounting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YixiaS3Client
{
	/**
	 * Receives upload events; within this class it is only called from onInfo(int, long), with
	 * UploaderService.INF_UPLOAD or INF_PROGRESS as the type.
	 */
	public interface OnInfoListener
	{
		/**
		 * The two Object arguments are always null when called from this class.
		 */
		boolean onInfo(int type, long value,Object motextmuteserver,Object motextmutelocal);
	}
	
	public interface OnErrorListener
	{
		boolean onError(int type, long value);
	}
	/**
	 * Maps an HTTP verb to a status code; reset() puts DELETE with 204 and nothing else is added
	 * here.
	 */
	protected HashMap<String, Integer> verb_to_code ;
	/**
	 * Per-request values copied into each PUT result through setExtra; reset_intra replaces the
	 * map rather than clearing it.
	 */
	protected HashMap<String, String> intra_query;
	protected Headers mHeaders = new Headers();
	
	private OnInfoListener mOnInfoListener;
	/**
	 * Static, so one value is shared by every instance and sent as the "os" form field by modify,
	 * merge and create; it stays null until setOs is called.
	 */
	private static String os;

	private SpeedCounting mSpeedCounting;
	/**
	 * Posts the registration form and parses the JSON reply. It returns null only when a 200 reply
	 * has an empty body. A non-200 status or any exception gives an UploadAccess with untouched
	 * defaults, and a JSON error part way through leaves it partly filled.
	 */
	public static UploadAccess getUploadAccess(Context context,String user_id,
			String nick_name,int sex,String icon,String appid,
			String appsecret,String area) {
	
		UploadAccess uploadAccess = new UploadAccess();

		HttpPost httpRequest = new HttpPost(
				"https://api.upload.example/m/register.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("nickName", nick_name));
		params.add(new BasicNameValuePair("sex", String.valueOf(sex)));
		params.add(new BasicNameValuePair("icon", icon));
		params.add(new BasicNameValuePair("appID", appid));
		params.add(new BasicNameValuePair("appSecret", appsecret));
		params.add(new BasicNameValuePair("area", area));

		try {
			
			
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			
			// Only HTTP 200 reads the body; any other code falls through to return the empty
			// UploadAccess.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e("MM", "strResult=" + strResult);
				
				if(strResult!=null&&!"".equals(strResult))
				{
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(strResult);
					int status =jsonObject.getInt("status");
					uploadAccess.status = status;
					uploadAccess.msg = jsonObject.getString("msg");
					// The credential fields are read only when the JSON "status" field, not the
					// HTTP code, equals 200.
					if(uploadAccess.status==200)
					{

						uploadAccess.MPID = jsonObject.getString("MPID");
						uploadAccess.MPToken=jsonObject.getString("MPToken");
						uploadAccess.MPExpire=jsonObject.getString("MPExpire");
						uploadAccess.token=jsonObject.getString("token");
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				}
				else
				{
					return null;
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return uploadAccess;
	}
	/**
	 * 修改视频上传状态
	 * 
	 * @param scid
	 * @param videoType
	 * @param desc
	 * @param location_str
	 * @param locationText
	 * @param topic
	 * @return
	 * @throws HttpRequest.HttpRequestException
	 */
	public static UploadModifyResult modifyUploaderVideoStatus(String scid,
			int videoType,String desc, String location_str, String locationText,String topic)
			throws HttpRequest.HttpRequestException
	{
		
		// Holds the start time in milliseconds, passed to the result rather than a duration.
		long elapsed = System.currentTimeMillis();
		String url = String.format(Constants.S3_HOSTNAME + "/video/modify.json?"
				+ "source=%s&access_token=%s&channel=%s", VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken(), VUpload.getUmengChannel());
		HttpRequest request = HttpRequest.post(url).connectTimeout(10000).readTimeout(10000);	
		HashMap<String, Object> hash = new HashMap<String, Object>(10);
		hash.put("scid", scid);
		hash.put("feed", 1);
		hash.put("title", desc);				
		hash.put("token", VUpload.getUserToken());
		hash.put("status",2);
		hash.put("location", location_str);
		hash.put("topic", topic);
		hash.put("locationText", locationText);
		hash.put("os", os);
		hash.put("version", VUpload.getAppVersionName());
		// Adds the whole map as form fields in one call, while the remove, merge and create
		// methods add them one key at a time.
		request.form(hash);
		Log.e("[miaopai]YixiaS3Client","modify!!!!!!!!!!!!!!!");
		return new UploadModifyResult(request, url, "POST", elapsed, hash);
	}

	/**
	 * 删除上传的视频
	 * @param scid
	 * @param upload_time
	 * @param upload_size
	 * @param video_size
	 * @return
	 * @throws JSONException 
	 */
	public static UploadRemoveResult removeUploadVideo(String scid, int upload_time,long upload_size,long video_size )
			throws JSONException 
	{
		long elapsed = System.currentTimeMillis();
		// Used for both the connect and the read timeout, half the 10000 ms the other POSTs use.
		int timeout = 5000;
	    // scid goes into the query string here and also into the form below.
	    String url = String.format(Constants.S3_HOSTNAME + "/video/delete.json?"
				+ "source=%s&access_token=%s&scid=%s&channel=%s", VUpload.getSinaConsumerKey(), 
				VUpload.getSinaAccessToken(), 
				scid,
				VUpload.getUmengChannel());
		HttpRequest request = HttpRequest.post(url).
				connectTimeout(timeout).readTimeout(timeout);
       
	    
		HashMap<String, Object> hash = new HashMap<String, Object>(10);
		hash.put("scid", scid);		
		hash.put("upload_time", upload_time);
		hash.put("upload_size", upload_size);
		hash.put("file_size", video_size);
		hash.put("token", VUpload.getUserToken());
		for( String key: hash.keySet() )
		{
			request.form(key, hash.get(key));
		}
		return new UploadRemoveResult(request, url, "POST", elapsed, hash);
	}
	/**
	 * 直接上传整个文件
	 * 
	 * @param file_id
	 * @param host
	 * @param file
	 * @param file_mime_type
	 * @return
	 * @throws Exception 
	 */
	public UploadPartResult putUploadFile(String file_id, String host, String file,
			String file_mime_type) throws Exception 
	{
		

		// Sends the whole file as the body of a single PUT, without progress events.
		long start_time = System.currentTimeMillis();
		InputStream ins = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(host).openConnection();
		UploadPartResult idResult = new UploadPartResult(host, "PUT",start_time);
		
		// Content-Type is set to an empty string, and Content-Length to the full file size so it
		// matches the bytes written below.
		mHeaders.putHeaderIntra("Content-Type", "");
		mHeaders.putHeaderIntra("Content-Length", FileUtils.getFileSize(file) + "");
		intra_query.put("source", VUpload.getSinaConsumerKey());
		intra_query.put("access_token", VUpload.getSinaAccessToken());
		intra_query.put("token", VUpload.getUserToken());
		intra_query.put("uploadId", file_id);
		// Recorded on the result only; none of these values are added to the URL.
		idResult.setExtra(intra_query);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("PUT");
		// Must run before reset_intra(), which calls resetHeaderIntra and so discards the headers
		// put just above.
		mHeaders.setRequestProperty(conn);

		reset_intra();
		// The connection is opened here, before the file is opened; if the file cannot be read the
		// exception is rethrown and the connection is not closed.
		OutputStream outs = conn.getOutputStream();
		byte[] buf = new byte[1024];
		int numread = 0;
		BufferedReader reader = null;
		try {
			ins = new FileInputStream(file);
			// When the thread is interrupted the loop stops writing, yet the method still goes on
			// to read the response for the partial body.
			while ((numread = ins.read(buf)) != -1) {
				if (Thread.currentThread().isInterrupted())
					break;
				outs.write(buf, 0, numread);
			}
			outs.flush();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
				
				
			}
		}
		
		// Reading the status code completes the request; httpBody starts as the status message and
		// may get the response text appended.
		idResult.httpCode = conn.getResponseCode();
		idResult.httpBody = conn.getResponseMessage();
		idResult.etag = conn.getHeaderField("ETag");
		if (idResult.httpCode != 200) {
			try
			{
				// For status codes of 400 and above HttpURLConnection.getInputStream throws, and
				// the catch only logs, so httpBody then keeps just the status message.
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuffer buf1 = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buf1.append(line);
				}
				idResult.httpBody += buf1.toString();
			}
			catch(Exception e)
			{
				Log.e("[miaopai]yixias3", "putUploadPart...", e);
			}
			finally
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						Log.e("[miaopai]yixias3", "putUploadPart...", e);
					}
				}
			}
		}
		return idResult;
	}
	/**
	 * Sends one part of the file: partSize bytes starting at fileOffset, to partReqResult.host
	 * followed by uploadUrl. It reports speed and overall progress after every chunk written.
	 */
	public UploadPartResult putUploadPart(
			UploadPartRequestResult partReqResult, UploadPartRequest partRequest, String file_mime_type, String scid) throws Exception
	{
		long start_time = System.currentTimeMillis();
		String uploadId = partReqResult.uploadId;
		String host =partReqResult.host + partReqResult.uploadUrl;
		int partNumber = partRequest.getPartNumber();
		String file = partRequest.getFile();
		long fileOffset = partRequest.getFileOffset();
		// The long part size is cast to int, which bounds a single part to Integer.MAX_VALUE
		// bytes.
		int partSize = (int)partRequest.getPartSize();
		
		UploadPartResult idResult = new UploadPartResult(host, "PUT",start_time);	
		HttpURLConnection conn = (HttpURLConnection) new URL(host).openConnection();

		mHeaders.putHeaderIntra("Content-Type", "");
		mHeaders.putHeaderIntra("Content-Length", partSize + "");
		intra_query.put("uploadId", uploadId);
		intra_query.put("partNumber", partNumber + "");
		intra_query.put("source", VUpload.getSinaConsumerKey());
		intra_query.put("access_token", VUpload.getSinaAccessToken());
		intra_query.put("token", VUpload.getUserToken());
		intra_query.put("partSize", partSize+"");
		idResult.setExtra(intra_query);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("PUT");
		mHeaders.setRequestProperty(conn);
		reset_intra();
		OutputStream outs = conn.getOutputStream();
		// 16 KB buffer. For partSize 40000 the reads send 16384, 16384, then 7232 after trimming,
		// and the next pass stops at the uploadLen check.
		int bufsize = 16*1024;
		byte[] buf = new byte[bufsize];
		int numread = 0;
		int uploadLen = 0;
		InputStream ins = null;
		try {
			ins = new FileInputStream(file);
			long fileSize = FileUtils.getFileSize(file);
			// Positions the stream at the part's first byte; the return value, the count actually
			// skipped, is not checked.
			ins.skip(fileOffset);
			while ((numread = ins.read(buf)) != -1) {
				if (Thread.currentThread().isInterrupted())
					break;
				// Checked after a read, so once the part is complete one more buffer is read from
				// the file but not sent.
				if(uploadLen >= partSize)
					break;
				if(numread > partSize - uploadLen)
					numread = partSize - uploadLen;
				outs.write(buf, 0, numread);
				outs.flush();
				uploadLen  += numread;
				long now = System.currentTimeMillis();
				long latency = now - start_time;
				if(latency > 0)
				{
					// Bytes per millisecond since the method started, e.g. 32768 bytes after 400
					// ms gives 81.92, reported as 81 after the cast to long.
					float speed = 1.0f*uploadLen/latency;
					// upload speed in bytes per millisecond
					onInfo(UploaderService.INF_UPLOAD, (long)speed);
				}
				// Guards the division; e.g. fileOffset 80000, uploadLen 40000 and fileSize 200000
				// give (120000 * 100) / 200000 = 60 percent.
				if(fileSize > 0)
				{
					// upload progress in percent
					onInfo(UploaderService.INF_PROGRESS, (uploadLen + fileOffset) * 100 / fileSize);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The stack trace is printed and the same exception is rethrown to the caller; the
			// finally block still closes the file.
			throw ex;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
				
				
			}
		}
		// Reading the status code completes the request; the ETag header is kept so the caller can
		// refer to this part.
		idResult.httpCode = conn.getResponseCode();
		idResult.httpBody = conn.getResponseMessage();
		idResult.etag = conn.getHeaderField("ETag");
		Log.e("[miaopai]yixias3", " httpCode:" + idResult.httpCode + " httpBody:" + idResult.httpBody + " etag:" + idResult.etag);
		if (idResult.httpCode != 200) {
			BufferedReader reader = null;
			try 
			{
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuffer buf1 = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buf1.append(line);
				}
				idResult.httpBody += buf1.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("[miaopai]yixias3", "putUploadPart...", e);
			}
			finally
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						Log.e("[miaopai]yixias3", "putUploadPart...", e);
					}
				}
			}
		}
		// Opens the response stream once more after the result is filled; for a status of 400 or
		// above this throws, so the caller gets an exception instead of idResult.
		conn.getInputStream();
		return idResult;
	}

	/**
	 * GET that refreshes the upload token for scid. Unlike the other calls it sends only scid, the
	 * user token and an empty mimeType, with no source or access token.
	 */
	public static UploadIdResult refreshQiniuUploadToken(String scid) throws Exception
	{
		long elapsed = System.currentTimeMillis();
		String url = String.format(Constants.S3_HOSTNAME
				+ "/video/refresh_token.json"
				+ "?scid=%s&token=%s&mimeType=%s",
				scid, VUpload.getUserToken(), "");
		HttpRequest request = HttpRequest.get(url);
		return new UploadIdResult(request, url, "GET", elapsed);
	}
	/**
	 * GET for a new upload id for scid; it reads no instance state, and the result gets a null
	 * form map.
	 */
	public UploadIdResult refreshUploadId(String scid) throws Exception
	{
		long elapsed = System.currentTimeMillis();
		String url = String.format(Constants.S3_HOSTNAME
				+ "/video/refresh_uploadid.json"
				+ "?source=%s&access_token=%s&scid=%s&token=%s&channel=%s",
				VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken(), scid, VUpload.getUserToken(), VUpload.getUmengChannel());
		HttpRequest request = HttpRequest.get(url);
		return new UploadIdResult(request, url, "GET", elapsed, null);
	}
	/**
	 * Builds the GET for part number partNumber of scid (formatted with %d). The request is handed
	 * to the result unread, with a null map and an empty string.
	 */
	public UploadPartRequestResult getUploadPartInfo(UploadPartRequest partRequest, String scid, int partNumber) 
			throws HttpRequest.HttpRequestException, JSONException
	{
		long elapsed = System.currentTimeMillis();
		
		String url = String.format(Constants.S3_HOSTNAME
				+ "/video/block_url.json"
				+ "?source=%s&access_token=%s&scid=%s&number=%d&token=%s&channel=%s",
				VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken(), scid, partNumber, VUpload.getUserToken(), VUpload.getUmengChannel());
		HttpRequest request = HttpRequest.get(url);
		UploadPartRequestResult partReqResult = new UploadPartRequestResult(request, url,
				"GET", elapsed, null, "");
		
		return partReqResult;
	}
	

	/**
	 * POST that completes the upload of scid; the firstUpload flag comes from request_base and
	 * goes into the query string.
	 */
	public UploadPartMergeResult mergeUploadParts(String scid,
			int timeout, long fileSize, float uploadTime, PutObjectRequest request_base) throws JSONException
	{
		long elapsed = System.currentTimeMillis();
		String url = String.format(Constants.S3_HOSTNAME + "/video/finish_upload.json"
				+ "?source=%s&access_token=%s&firstUpload=%s&channel=%s", VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken(),request_base.getUploadFirst(), VUpload.getUmengChannel());	
		HttpRequest request = HttpRequest.post(url).connectTimeout(10000).readTimeout(10000);

		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("scid", scid);
		hash.put("file_size", fileSize);
		hash.put("token", VUpload.getUserToken());
		hash.put("upload_time", uploadTime);
		hash.put("os", os);
		hash.put("version", VUpload.getAppVersionName());
		// Reads the whole local file to compute its MD5 before the request is returned, so this
		// call takes time proportional to the file size.
		hash.put("file_md5", FileUtils.calculateMD5(new File(request_base.getFile())));

		Log.d("[miaopai]yixias3", "scid = " + scid + " file_size =" + fileSize + " upload_time=" + uploadTime);
		for( String key: hash.keySet() )
		{
			request.form(key, hash.get(key));
		}
		return new UploadPartMergeResult(request, url, "POST", elapsed, hash);
	}

	
	/**
	 * POST that registers a new upload, sending the video's size, MD5 and metadata, the device
	 * description and the network type. The caller's contentType is set on the request, and only a
	 * connect timeout is applied.
	 */
	public static UploadIdResult createUploadId(PutObjectRequest request, String contentType) throws Exception {
		Log.e("miaopai", "[SinaS3Client]createUploadId...");
		long elapsed = System.currentTimeMillis();
		String url = String.format(Constants.S3_HOSTNAME
				+ "/video/create.json"
				+ "?source=%s&access_token=%s",
				VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken());
		HashMap<String, Object> hash = new HashMap<String, Object>(15);
		// Joins app version name and code, OS release, manufacturer, model and package name with
		// underscores after an "android_" prefix.
		hash.put("device_name", String.format("android_%s_%s_%s_%s_%s_%s", VUpload.getAppVersionName(),
				VUpload.getAppVersionCode(), DeviceUtils.getReleaseVersion(), DeviceUtils.getManufacturer(),
				DeviceUtils.getDeviceModel(), VUpload.getPackageName()));
		hash.put("status", request.getVideoType());
		hash.put("file_name", request.getFileName());
		hash.put("title", request.getTitle());
		hash.put("width", request.getWidth());
		hash.put("token", VUpload.getUserToken());
		hash.put("height", request.getHeight());
		hash.put("ext", FileUtils.getFileExtension(request.getFileName()));
		hash.put("video_len", request.getDuration());
		hash.put("offset_time", request.getOffsetTime());
		hash.put("vend", VUpload.getPackageName());
		File videoFile = new File(request.getFile());
		hash.put("file_size", videoFile.length());
		hash.put("file_md5", FileUtils.calculateMD5(videoFile));
		String importFile = request.getImportFile();
		// source_file_md5 is added only when an import path is given, that file exists, and the
		// request is marked as an imported video.
		if (importFile != null && !"".equals(importFile)){  //计算源文件md5
			File file = new File(importFile);
			if (file.exists() && request.isImportVideo()) {
				hash.put("source_file_md5",
						FileUtils.calculateMD5(file));
			}
		}
		hash.put("mime_type", FileUtils.getFileType(request.getFile()));
		hash.put("network", NetworkUtils.getNetworkTypeNameEx(VUpload.getContext()));
		hash.put("up_type", "qiniu");
		hash.put("version", VUpload.getAppVersionName());
		hash.put("os", os);
		Log.e("miaopai", "[SinaS3Client]hash... " + hash);
		HttpRequest httpRequest = HttpRequest.post(url)
				.connectTimeout(10000)
				.contentType(contentType);
		
		for (String key : hash.keySet()) {
			httpRequest.form(key, hash.get(key));
		}					
		
		return new UploadIdResult(httpRequest, url, "POST", elapsed, hash);
	}
	/**
	 * Only logs the request's part number and part size; a null request returns right away.
	 */
	public void beginUpload(PutObjectRequest request) 
	{
		Log.e("[miaopai][YixiaS3Client]","beginUpload...");
		if(request == null)
			return;
		
		Log.e("[miaopai][YixiaS3Client]","beginUpload tryGetUploadId success! "
				+ "partNumber:"+request.getPartNumber()
				+" partSize:"+request.getPartSize());
	}

	public void endUpload() {
		
	}
	
	/**
	 * Forwards an event to the listener if one is set, with null for both Object arguments; the
	 * listener's boolean return is ignored.
	 */
	public void onInfo(int what, long extra)
	{
		if(mOnInfoListener != null)
			mOnInfoListener.onInfo(what, extra, null, null);
	}
	/**
	 * The maps are created before reset(), since reset() writes into verb_to_code.
	 */
	public YixiaS3Client()
	{
		verb_to_code = new HashMap<String, Integer>();
		intra_query = new HashMap<String, String>();
		reset();
	}

	/**
	 * Clears the request-level headers, then the per-request state, and restores the DELETE entry.
	 */
	public void reset()
	{
		mHeaders.resetHeaderRequst();
		reset_intra();
		verb_to_code.put("DELETE", 204);
	}
	/**
	 * Assigns a new map rather than clearing the old one, so a map already passed to setExtra is
	 * not emptied afterwards.
	 */
	protected void reset_intra()
	{
		intra_query = new HashMap<String, String>();
		mHeaders.resetHeaderIntra();
	}
	public static String getOs() {
		return os;
	}
	/**
	 * Writes the static field, so the value changes for every instance at once.
	 */
	public static void setOs(String os) {
		YixiaS3Client.os = os;
	}
	/**
	 * Holds a single listener; a later call replaces the earlier one, and null turns events off.
	 */
	public void setOnInfoListener(OnInfoListener l)
	{
		mOnInfoListener = l;
	}
}
