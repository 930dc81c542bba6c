/*
 * Fetches one blog article from the server, caches it locally, and broadcasts the result and its
 * counters on the event bus; it also runs a repost request and tracks image download states per
 * file. loadArticle records the article id, author uid and mode, cancels the previous request by
 * its tag, and passes the single shared detailCallback to ArticleInfoRequest. The callback reads
 * those same fields when the response arrives, so a later loadArticle or requestRePost call
 * changes how an earlier in-flight response is handled. In MODE_DETAIL a success is stored and
 * updateArticle remembers its update stamp. In the other modes that stamp is compared so that an
 * edited article is reloaded in MODE_DETAIL.
 */
package com.sina.sinablog.ui.reader;

import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.ArticleReadNumberEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.network.ArticleQuoteRequest;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.util.Logger;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ReaderDetailManager {

    private static final String TAG = "ReaderDetailManager";
    /**
     * Modes passed to loadArticle. detailCallback only tells MODE_DETAIL apart from the rest:
     * MODE_DETAIL stores and publishes the article, and any other mode compares the update stamp
     * with lastUpdate.
     */
    public static final int MODE_DETAIL = 0;
    public static final int MODE_UPDATE = 1;
    public static final int MODE_REPOST = 2;

    private int mode = MODE_DETAIL;
    private String articleId;
    /**
     * Update stamp recorded by updateArticle and null until then. A non-detail refresh with a
     * non-null stamp that arrives before any detail load therefore never matches, and always
     * triggers a full reload.
     */
    private String lastUpdate;
    private String blogUid;
    /**
     * Cached pool used only by loadArticleAsync.
     */
    private ExecutorService executor;
    private ArticleInfoRequest loader;
    private RePostListener listener;

    public interface RePostListener {
        void onRepostStart();
        void onFail(String code, String msg);
        void onSuccess(String articleID);
    }

    public enum ImageState {
        DEFAULT, DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_FAILED
    }


    private OkHttpClient httpClient;

    public ReaderDetailManager() {
        executor = Executors.newCachedThreadPool();
        // Client built with the OkHttpUtils server settings and used only by requestUrl.
        httpClient = OkHttpUtils.useServerSetting(new OkHttpClient.Builder()).build();
        loader = new ArticleInfoRequest();
    }


    /**
     * The tag is built from the current articleId, so this only matches a repost started for that
     * same id.
     */
    public void cancelRePost() {
        OkHttpUtils.cancelOnMainThread(getRePostTag());
    }

    private ArticleFileCache localStore = BlogApplication.getInstance().readerStore;

    /**
     * The outer key is a filename and the inner key an image URL. setImageState writes only when
     * an inner map for the filename already exists, and no method here creates one, so a caller
     * must put the inner map into imageStates first.
     */
    public ConcurrentHashMap<String, ConcurrentHashMap<String, ImageState>> imageStates = new ConcurrentHashMap<>();

    /**
     * Single callback reused for every article load. loadArticle resets its tag to the current
     * time before each request, so a cancel reaches only the newest request.
     */
    private ArticleInfoRequest.ArticleInfoCallback detailCallback = new ArticleInfoRequest
            .ArticleInfoCallback(TAG + articleId, TAG) {

        @Override
        public void onRequestFail(ResponseResult<DataArticle> result) {
            Logger.error(TAG, "onRequestFail ResponseCode : " + result.getCode()
                    + " DataCode : " + result.getDetail() + " ErrorMsg "
                    + result.getTag() + " RequestArticle id " + articleId);
            // The failure carries the current articleId as its extra. It is posted only in detail
            // and repost modes; update-mode failures are only logged.
            result.setExtra(articleId);
            if (mode == MODE_DETAIL || mode == MODE_REPOST) {
                de.greenrobot.event.EventBus.getDefault().post(result);
            }
        }

        @Override
        public void onRequestSucc(Object data) {
            if (!(data instanceof DataArticle)) {
                return;
            }
            Logger.debug(TAG, "Thread is ： " + Thread.currentThread().getName());
            DataArticle result = (DataArticle) data;
            Article articleData = result.data;
            if (articleData != null && result.isSucc()) {
                if (mode == MODE_DETAIL) {
                    // Goes into the article table only when the logged-in user wrote it. The
                    // latest-cache copy is saved for every article, and that is the copy
                    // loadLocalArticle reads back.
                    if (BlogApplication.getInstance().getLoginUid().equals(articleData.getBlog_uid())) {
                        ArticleTable.saveArticle(articleData, false);
                    }
                    ArticleTable.saveLatestCache(articleData);
                    updateArticle(articleData);
                    try {
                        Logger.debug(TAG, "read article body from server, then send to UI !");
                        // The body goes to the file cache first and then to the content DAO. Both
                        // calls share one try, so an IOException from cacheText also skips the DAO
                        // save.
                        localStore.cacheText(articleData.getArticle_id(), articleData.getArticle_body());
                        ArticleContentDao.saveArticle(articleData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response for an id other than the current one is dropped. This happens
                    // when loadArticle or requestRePost changed articleId before the response
                    // arrived.
                    if (articleData.getArticle_id().equals(articleId)) {
                        // A different update stamp means the article was edited, so the stale body
                        // file is deleted before the fresh fetch. If the delete throws, the reload
                        // is skipped as well.
                        if (!articleData.getArticle_uppdate().equals(lastUpdate)) {
                            // update new article
                            try {
                                localStore.deleteBodyFile(articleId);
                                loadArticle(articleId, blogUid, MODE_DETAIL);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The stamp is unchanged, so only the stored metadata is updated,
                            // followed by a simple ArticleEvent and a counters event.
                            ArticleContentDao.updateArticleInfo(articleData);
                            de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_SIMPLE, articleData));
                            ArticleReadNumberEvent articleReadNumberEvent = new ArticleReadNumberEvent();
                            articleReadNumberEvent.articleId = articleData.getArticle_id();
                            articleReadNumberEvent.read_num = articleData.getArticle_read_num();
                            articleReadNumberEvent.comment_count = articleData.getComment_count();
                            articleReadNumberEvent.like_num = articleData.getLike_num();
                            de.greenrobot.event.EventBus.getDefault().post(articleReadNumberEvent);
                        }
                    }
                }
            } else {
                // Reached for an unsuccessful result or an empty payload. Code "S90001" reloads
                // the current article in MODE_DETAIL. Any other code is wrapped in a new
                // ResponseResult holding the message as tag, the code as detail and the article id
                // as extra.
                switch (result.getCode()) {
                    case "S90001":
                        loadArticle(articleId, blogUid, MODE_DETAIL);
                        break;
                    default:
                        Logger.error(TAG, "RequestArticle id " + articleId + " error -> DataCode : "
                                + result.getCode() + " ErrorMsg : " + result.getMsg());
                        ResponseResult<Article> newResult = new ResponseResult<>();
                        newResult.setTag(result.getMsg());
                        newResult.setDetail(result.getCode());
                        newResult.setExtra(articleId);
                        de.greenrobot.event.EventBus.getDefault().post(newResult);
                        break;
                }
            }
        }
    };

    /**
     * Sets lastUpdate, which later non-detail responses compare against, and publishes the read,
     * comment and like counts for the article.
     */
    private void updateArticle(Article articleData) {
        lastUpdate = articleData.getArticle_uppdate();
        ArticleReadNumberEvent articleReadNumberEvent = new ArticleReadNumberEvent();
        articleReadNumberEvent.articleId = articleData.getArticle_id();
        articleReadNumberEvent.read_num = articleData.getArticle_read_num();
        articleReadNumberEvent.comment_count = articleData.getComment_count();
        articleReadNumberEvent.like_num = articleData.getLike_num();
        de.greenrobot.event.EventBus.getDefault().post(articleReadNumberEvent);
    }

    /**
     * Returns null both when the filename has no map and when the URL has no entry.
     */
    public ImageState getImageState(String filename, String imageUrl) {
        ConcurrentHashMap<String, ImageState> imageStateConcurrentHashMap = imageStates.get(filename);
        if (imageStateConcurrentHashMap != null) {
            return imageStateConcurrentHashMap.get(imageUrl);
        } else {
            return null;
        }
    }

    public void setImageState(String filename, String imageUrl, ImageState imageState) {
        ConcurrentHashMap<String, ImageState> imageStateConcurrentHashMap = imageStates.get(filename);
        if (imageStateConcurrentHashMap != null) {
            imageStateConcurrentHashMap.put(imageUrl, imageState);
        }
    }

    /**
     * Works offline from the latest-cache copy written on a detail success. A hit sets lastUpdate
     * and posts the counters; a miss returns false and changes nothing.
     */
    public boolean loadLocalArticle(String articleId) {
        Article article = ArticleTable.queryLatestCacheArticle(articleId);
        if (article != null) {
            updateArticle(article);
            return true;
        }
        return false;
    }

    /**
     * For example, article id "a9" gives the tag "rePost_a9".
     */
    private String getRePostTag() {
        return "rePost_" + articleId;
    }

    /**
     * Success hands the new article id to the listener. A server-side error passes the server code
     * and message, and a transport failure passes an empty code with the result tag as the
     * message.
     */
    ArticleQuoteRequest.ArticleQuoteCallback rePostCallback = new ArticleQuoteRequest.ArticleQuoteCallback(
            getRePostTag(), TAG) {
        @Override
        public void onRequestSucc(Object data) {
            if (!(data instanceof DataArticleID)) {
                return;
            }
            DataArticleID dataCode = (DataArticleID) data;
            if (dataCode.isSucc()) {
                if (listener != null) {
                    listener.onSuccess(dataCode.data.getArticle_id());
                }
            } else {
                String errorMsg = dataCode.getMsg();
                Logger.error("CommentManager", "error code: " + dataCode.getCode()
                        + " error msg: " + errorMsg);
                if (listener != null) {
                    listener.onFail(dataCode.getCode(), errorMsg);
                }
            }
        }

        @Override
        public void onRequestFail(ResponseResult<DataArticleID> responseResult) {
            if (listener != null) {
                listener.onFail("", responseResult.getTag());
            }
        }
    };

    /**
     * Overwrites the articleId shared with the detail path, so a later update-mode response for
     * the previously loaded article fails the id check. The listener hears onRepostStart before
     * the request is sent, and the tag is reset so cancelRePost can find it.
     */
    public void requestRePost(String articleId) {
        this.articleId = articleId;
        if (listener != null) {
            listener.onRepostStart();
        }
        rePostCallback.setTag(getRePostTag());
        ArticleQuoteRequest articleQuoteRequest = new ArticleQuoteRequest();
        articleQuoteRequest.quoteArticle(rePostCallback, articleId);
    }

    /**
     * Always loads in MODE_DETAIL on an executor thread instead of the caller's thread.
     */
    public void loadArticleAsync(final String articleId, final String blogUid, boolean isRePost) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadArticle(articleId, blogUid, MODE_DETAIL);
            }
        });
    }

    public void loadArticle(String articleId, String blogUid, int mode) {
        // A cancel is attempted only once some article id has been set, and it uses the tag stored
        // by the previous call.
        if (!TextUtils.isEmpty(this.articleId)) {
            OkHttpUtils.cancelOnMainThread(detailCallback.getTag());
            Logger.debug(TAG, "Cancel Article Tag : " + detailCallback.getTag());
        }
        // The fields are set before the fetch because detailCallback reads articleId, blogUid and
        // mode when the response arrives.
        this.articleId = articleId;
        this.blogUid = blogUid;
        this.mode = mode;
        detailCallback.setTag(System.currentTimeMillis());
        loader.fetchArticleInfo(detailCallback, articleId, blogUid, mode);
    }

    public void setListener(RePostListener listener) {
        this.listener = listener;
    }

    /**
     * Runs synchronously and blocks the calling thread. Any exception, including an IOException
     * from execute, yields null instead of being thrown, so callers must check for null and close
     * a returned Response.
     */
    public Response requestUrl(String url) throws IOException {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            return httpClient.newCall(request).execute();
        } catch (Exception e) {
            return null;
        }
    }

    public void saveArticle(Article article) {
        ArticleContentDao.updateArticle(article);
    }
}
