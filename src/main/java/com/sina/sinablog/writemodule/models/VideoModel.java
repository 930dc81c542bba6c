/*
 * Video block: it holds the video path or URL, a thumbnail, description, location, time and size.
 * It writes them as one <img abtype="abvideo"> whose src is the thumbnail and whose abdata JSON
 * carries every field plus a fresh id. For a local file, serializer may first create and save a
 * thumbnail and read the video's size, storing both back into the model, so a call changes state
 * and does file and media work synchronously. parser reports false.
 */
package com.sina.sinablog.writemodule.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sina.sinablog.writemodule.utils.AddressUtils;
import com.sina.sinablog.writemodule.utils.ImageSaver;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class VideoModel extends AbsModel {

	/**
	 * 时间
	 */
	protected long mTime;
	/**
	 * 描述
	 */
	protected String mDescribe;
	/**
	 * 位置信息
	 */
	protected String mAddress = "||";
	/**
	 * 视频文件路径或者URL
	 */
	protected String mFilePath;
	/**
	 * 视频缩列图文件路径或者URL
	 */
	protected String mThumbnailPath;
	/**
	 * video_mWidth
	 * video_mHeight
	 * poster_Width
	 * poster_Height
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;

	public VideoModel() {
		setModelType(ModelType.VIDEO);
	}

	public String getAddressText() {
		return AddressUtils.addressTextOf(mAddress);
	}

	public double getLongitude() {
		return AddressUtils.longitudeOf(mAddress);
	}

	public double getLatitude() {
		return AddressUtils.latitudeOf(mAddress);
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	public String getDescribe() {
		return mDescribe;
	}

	public void setDescribe(String mDescribe) {
		this.mDescribe = mDescribe;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		mThumbnailPath = thumbnailPath;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mVideoWidth) {
		this.mWidth = mVideoWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mVideoHeight) {
		this.mHeight = mVideoHeight;
	}

	@Override
	public String serializer(Context context, int blogId) {
		// No video path gives null, as in ImageModel.
		if (TextUtils.isEmpty(getFilePath())) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		Element template = Jsoup.parse("<img id =\"id_abvideo\" abtype=\"abvideo\" abdata=\"\" src=\"\">").getElementById("id_abvideo");
		template.removeAttr("id");
		// 本地视频生成缩列图
		if (!getFilePath().startsWith("http") && TextUtils.isEmpty(mThumbnailPath)) {
			// Paths that do not start with "http" are treated as local files. A thumbnail is made
			// only when none is set yet; if createVideoThumbnail returns null, nothing is stored
			// and the tag keeps an empty src.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				setThumbnailPath(ImageSaver.save(context, bitmap));
				// Width and height come from the thumbnail bitmap here, so when both are positive
				// the metadata lookup below is skipped and the JSON gets the thumbnail's size.
				setWidth(bitmap.getWidth());
				setHeight(bitmap.getHeight());
			}
		}
		if (!TextUtils.isEmpty(mThumbnailPath)) {
			template.attr("src", mThumbnailPath);
		}

		int videoWidth = getWidth();
		int videoHeight = getHeight();
		// Runs only for local files whose stored size is missing, reading width and height from
		// the file's metadata. A missing or non-numeric value makes parseInt throw, the catch
		// keeps whatever was assigned up to that point, and release runs in every case.
		if (!getFilePath().startsWith("http") && (getWidth() <= 0 || getHeight() <= 0)) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(getFilePath());
				String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				//修复宽高
				videoWidth = Integer.parseInt(widthStr);
				videoHeight = Integer.parseInt(heightStr);
				setWidth(videoWidth);
				setHeight(videoHeight);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				retriever.release();
			}
		}

		JSONObject jo = new JSONObject();
		// The id adds hashCode() to a random UUID's hash, so the same video gets a new id each
		// time. The int sum may overflow and wrap, giving a negative number after the "video_"
		// prefix.
		try {
			// 以hashcode加随机值作为id，同一视频插入两次也不重复
			jo.put("id", "video_" + String.valueOf(hashCode() + UUID.randomUUID().hashCode()));
			jo.put("abvideo_poster", TextUtils.isEmpty(mThumbnailPath) ? "" : mThumbnailPath);
			jo.put("abvideo_src", TextUtils.isEmpty(mFilePath) ? "" : mFilePath);
			// Sizes are always written, as strings, and are "0" when no size is known; ImageModel
			// instead leaves them out.
			jo.put("abvideo_vw", String.valueOf(videoWidth));
			jo.put("abvideo_vh", String.valueOf(videoHeight));
			jo.put("abvideo_location", TextUtils.isEmpty(mAddress) ? "" : mAddress);
			jo.put("abvideo_descrt", TextUtils.isEmpty(mDescribe) ? "" : mDescribe);
			template.attr("abdata", jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.append(template.outerHtml());
		return builder.toString();
	}

	@Override
	public boolean parser(String sourceHtmlText) {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// mTime is not compared, so models that differ only in time are equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VideoModel that = (VideoModel) o;

		if (mWidth != that.mWidth) return false;
		if (mHeight != that.mHeight) return false;
		if (mDescribe != null ? !mDescribe.equals(that.mDescribe) : that.mDescribe != null)
			return false;
		if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null)
			return false;
		if (mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null)
			return false;
		return mThumbnailPath != null ? mThumbnailPath.equals(that.mThumbnailPath) : that.mThumbnailPath == null;

	}

	/**
	 * 由视频路径和缩列图路径计算，结果固定
	 */
	@Override
	public int hashCode() {
		// Built only from fields that equals compares, so equal models share a hash.
		int result = 0;
		// The thumbnail path is part of the hash, so a thumbnail made in serializer changes this
		// value for the same model.
		if (!TextUtils.isEmpty(mFilePath)) {
			result += mFilePath.hashCode();
		}
		if (!TextUtils.isEmpty(mThumbnailPath)) {
			result += mThumbnailPath.hashCode();
		}
		return result;
	}
}
