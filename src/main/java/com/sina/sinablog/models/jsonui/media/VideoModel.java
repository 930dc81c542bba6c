/*
 * Turns one video's path, thumbnail, size, address and description into an HTML fragment for the
 * post body. serializer needs a file path. For a local file it first fills in a missing thumbnail
 * and size and stores them back into the fields. It then puts all the values as JSON into the
 * abdata attribute of an img element and appends HTML-encoded paragraphs after it.
 */
package com.sina.sinablog.models.jsonui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sina.sinablog.util.PoiLocationUtil;
import com.sina.sinablog.util.VideoThumbnailUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 视频的json数据模型
 */
@SuppressWarnings("UnusedDeclaration")
public class VideoModel extends AbsModel {

    /**
     * 视频文件本地路径, 或 网络路径
     */
    protected String mFilePath;

    /**
     * Defaults to "||", which serializer treats the same as an empty address, so no location
     * paragraph is written until setAddress stores something else.
     */
    protected String mAddress = "||";

    protected String mDescribe;

    /**
     * 视频的截图地址
     */
    protected String mThumbnailPath;

    protected long mTime;

    /**
     * A width or height of zero or less means unknown; serializer then reads the real size from a
     * local file and stores it here.
     */
    protected int mWidth = 0;

    protected int mHeight = 0;

    public VideoModel() {
        setModelType(ModelType.VIDEO);
    }

    /**
     * Compares size, description, address, file path and thumbnail, and ignores mTime and the
     * inherited type and progress fields; the exact class check means a subclass instance never
     * equals a VideoModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || VideoModel.class != o.getClass())
            return false;
        VideoModel that = (VideoModel) o;
        if (mWidth != that.mWidth)
            return false;
        if (mHeight != that.mHeight)
            return false;
        if (mDescribe != null ? !mDescribe.equals(that.mDescribe) : that.mDescribe != null)
            return false;
        if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null)
            return false;
        if (mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null)
            return false;
        return mThumbnailPath != null ? mThumbnailPath.equals(that.mThumbnailPath) : that.mThumbnailPath == null;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAddressText() {
        return PoiLocationUtil.getAddress(mAddress);
    }

    public String getDescribe() {
        return mDescribe;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getHeight() {
        return mHeight;
    }

    public double getLatitude() {
        return PoiLocationUtil.getLatitude(mAddress);
    }

    public double getLongitude() {
        return PoiLocationUtil.getLongitude(mAddress);
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public long getTime() {
        return mTime;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Hashes only the two paths and the size, a subset of what equals compares, so equal models
     * still share a hash; null and empty paths add nothing. Example: with no paths, width 2 and
     * height 3, the result is 31 * (31 * 0 + 2) + 3 = 65.
     */
    @Override
    public int hashCode() {
        int result = 0;
        if(!TextUtils.isEmpty(mFilePath)){
            result += mFilePath.hashCode();
        }
        if(!TextUtils.isEmpty(mThumbnailPath)){
            result += mThumbnailPath.hashCode();
        }
        result = 31 * result + mWidth;
        result = 31 * result + mHeight;
        return result;
    }

    /**
     * Returns null when the file path is null or empty; otherwise it may set the thumbnail, width
     * and height fields as a side effect before it builds the HTML.
     */
    @Override
    public String serializer(Context context, int index) {
        if(TextUtils.isEmpty(getFilePath())){
            return null;
        }
        // The template is parsed by Jsoup so that attribute values set later are escaped by the
        // library; the id only serves to find the element and is removed before output.
        String imgElement = "<img id =\"id_abvideo\" abtype=\"abvideo\" abdata=\"\" src=\"\">";
        Document document = Jsoup.parse(imgElement);
        Element element = document.getElementById("id_abvideo");
        element.removeAttr("id");
        // A thumbnail is generated only for paths not starting with "http" that lack one. On
        // success the bitmap's width and height become mWidth and mHeight, so the metadata lookup
        // below is skipped when both are positive.
        if(!getFilePath().startsWith("http") && TextUtils.isEmpty(mThumbnailPath)){
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if(bitmap != null){
                String path = VideoThumbnailUtils.saveBitmapToCache(context, bitmap);
                setThumbnailPath(path);
                setWidth(bitmap.getWidth());
                setHeight(bitmap.getHeight());
            }
        }
        if(!TextUtils.isEmpty(mThumbnailPath)) {
            element.attr("src", mThumbnailPath);
        }
        // Local files start from the stored size, so the JSON keeps that size if the read below
        // fails; remote videos are never probed and keep whatever setWidth and setHeight stored.
        int videoWidth = getWidth();
        int videoHeight = getHeight();
        if(!getFilePath().startsWith("http") && (getWidth() <= 0 || getHeight() <= 0)){
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getFilePath());
                // extractMetadata can return null, and parseInt then throws; the catch leaves the
                // fields unchanged, though videoWidth may already hold the new width if only the
                // height fails.
                videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                setWidth(videoWidth);
                setHeight(videoHeight);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when reading fails. release() declares IOException from API 29.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject videoJSONObject = new JSONObject();
        try {
            // Adding a random UUID hash gives each serialization a new id, even for the same
            // model; the int sum can overflow and go negative, giving ids such as video_-123.
            videoJSONObject.put("id", "video_" + String.valueOf(hashCode() + UUID.randomUUID().hashCode()));
            videoJSONObject.put("abvideo_poster",TextUtils.isEmpty(mThumbnailPath) ? "" : mThumbnailPath);
            videoJSONObject.put("abvideo_src", TextUtils.isEmpty(mFilePath) ? "" : mFilePath);
            videoJSONObject.put("abvideo_vw", String.valueOf(videoWidth));
            videoJSONObject.put("abvideo_vh", String.valueOf(videoHeight));
            videoJSONObject.put("abvideo_location",TextUtils.isEmpty(mAddress) ? "" : mAddress);
            videoJSONObject.put("abvideo_descrt", TextUtils.isEmpty(mDescribe) ? "" : mDescribe);
            element.attr("abdata", videoJSONObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String htmlString = element.outerHtml();
        // Description and address text are concatenated into raw HTML, so they go through
        // escapeText here, unlike the attribute values that Jsoup escapes.
        if(!TextUtils.isEmpty(mDescribe)){
            htmlString += " <p abtype=" + "abdesc" + ">" + escapeText(mDescribe) + "</p>";
        }
        if(!TextUtils.isEmpty(mAddress) && !mAddress.equals("||")){
            htmlString += " <p abtype=" + "abloc" + ">" + escapeText(getAddressText()) + "</p>";
        }
        // 无描述且无地址时，追加一个空的描述段落占位
        if(TextUtils.isEmpty(mDescribe) && (TextUtils.isEmpty(mAddress) || mAddress.equals("||"))) {
            htmlString += " <p abtype="+"abdesc"+"> </p>";
        }
        return htmlString;
    }

    private static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    public boolean parser(String text) {
        return false;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setThumbnailPath(String path) {
        mThumbnailPath = path;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
