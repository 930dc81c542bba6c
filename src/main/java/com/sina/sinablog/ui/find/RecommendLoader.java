/*
 * Loads recommended topics or users for a channel tag, either from the local cache by page or from
 * the network by cursor mark. loadRecommendPage dispatches to loadThemePage or loadUserPage, which
 * take the start mark for "up" and the end mark otherwise from the ChannelTag, send the request,
 * and on success write the new marks and items to the cache before telling the caller. A refresh
 * replaces the channel's cached list and resets its start mark and request time, while any other
 * successful page appends and moves the end mark. Cache reads and network requests both use
 * PAGE_SIZE.
 */
package com.sina.sinablog.ui.find;

import com.sina.sinablog.models.jsondata.topic.DataGetRecommendBaseList;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendUserList;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.RecommendThemeListRequest;
import com.sina.sinablog.network.theme.RecommendUserListRequest;
import com.sina.sinablog.cache.channel.ChannelHotBlogDao;
import com.sina.sinablog.cache.channel.ChannelHotThemeDao;
import com.sina.sinablog.cache.channel.ChannelTagDao;

import java.util.List;

/**
 * des: 加载推荐信息
 */

public class RecommendLoader {

    /**
     * Request objects shared by every call of this class.
     */
    private static RecommendThemeListRequest themeHttp = new RecommendThemeListRequest();
    private static RecommendUserListRequest userHttp = new RecommendUserListRequest();

    /**
     * Items per page for both cache reads and network requests.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * 获取本地缓存的推荐话题
     */
    public static List<RecommendTheme> loadThemes(ChannelTag channelTag, int page) {
        // channelTag must not be null; its tag id selects the cached channel.
        return fetchThemes(channelTag.getTag_id(), page);
    }

    /**
     * 获取本地缓存的推荐用户或话题
     */
    @SuppressWarnings("unused")
    public static List<? extends IRecommend> loadRecommend(boolean isUser,
                                                           ChannelTag channelTag, int page) {
        if (isUser) {
            return fetchUsers(channelTag.getTag_id(), page);
        } else {
            return fetchThemes(channelTag.getTag_id(), page);
        }
    }

    // 话题的分页数据
    private static List<RecommendTheme> fetchThemes(String channelId, int page) {
        // Paging is done by the DAO with this class's PAGE_SIZE.
        return ChannelHotThemeDao.queryByChannelPage(channelId, page, PAGE_SIZE);

    }

    // 用户的分页数据
    private static List<RecommendUser> fetchUsers(String channelId, int page) {
        return ChannelHotBlogDao.queryByChannelPage(channelId, page, PAGE_SIZE);
    }

    //////////////////////////////// 网络请求 /////////////////////////////////////////////

    // 分发器
    @SuppressWarnings("unused")
    public static void loadRecommendPage(boolean isUser, String channelId, String direction,
                                         ChannelTag channelTag, RecommendPageCallback callback) {
        if (isUser) {
            loadUserPage(channelId, direction, channelTag, callback);
        } else {
            loadThemePage(channelId, direction, channelTag, callback);
        }
    }

    @SuppressWarnings("unchecked")
    private static void loadThemePage(final String channelId, String direction,
                                      final ChannelTag channelTag, final RecommendPageCallback callback) {
        // "up" continues from the start mark; any other direction, null included, continues from
        // the end mark.
        final long mark = "up".equals(direction)
                ? channelTag.getThemeMarkStart() : channelTag.getThemeMarkEnd();
        RecommendThemeListRequest.RecommendThemeListCallback listCallback
                = new RecommendThemeListRequest.RecommendThemeListCallback(channelId) {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataGetRecommendThemeList) {
                    DataGetRecommendThemeList data = (DataGetRecommendThemeList) result;
                    DataGetRecommendThemeList.RecommendThemeList themeList = data.getData();
                    if (themeList != null) {
                        // A refresh action means the response starts the channel list over rather
                        // than extending it.
                        boolean isRefresh = data.getAction() == RequestAction.REQUEST_REFRESH;
                        // The cache is written only for a successful response with a list and a
                        // non-null tag; the caller below is notified either way.
                        if (data.isSucc()) {
                            if (channelTag != null) {
                                if (isRefresh) {
                                    // On refresh the start mark and request time are recorded and
                                    // the channel's old rows deleted before saving, so the cache
                                    // holds only the new page.
                                    ChannelTagDao.setThemeMarkStart(channelTag,
                                            themeList.getStartMark());
                                    ChannelTagDao.setThemeRequestTime(channelTag,
                                            System.currentTimeMillis());
                                    ChannelHotThemeDao.deleteByChannelId(channelTag.getTag_id());
                                }
                                // Every successful page moves the end mark, so the next non-"up"
                                // request continues after it.
                                ChannelTagDao.setThemeMarkEnd(channelTag, themeList.getEndMark());
                                ChannelHotThemeDao.saveAll(
                                        themeList.getTheme_list(), channelTag.getTag_id());
                            }
                        }
                    }
                    if (callback != null) {
                        // The id passed back is the request's tag_id parameter, not the channelId
                        // argument.
                        callback.onSuccess(getParams().get("tag_id"), data);
                    }
                }
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onRequestFail(ResponseResult<DataGetRecommendThemeList> reason) {
                if (callback != null) {
                    // Failures only reach the caller; no mark or cache row changes.
                    callback.onFail(getParams().get("tag_id"), reason);
                }
            }
        };
        // This callback is flagged off the main thread, so the cache writes stay off the UI
        // thread. RecommendPageCallback receivers should not assume they run on it.
        listCallback.setIsMainThread(false);
        // The request is keyed by the tag's id; channelId only labels the callback.
        themeHttp.requestThemesByTag(listCallback, channelTag.getTag_id(),
                mark, PAGE_SIZE, direction);
    }

    @SuppressWarnings("unchecked")
    private static void loadUserPage(final String channelId, String direction,
                                     final ChannelTag channelTag, final RecommendPageCallback callback) {
        // Same cursor rule as topics, using the tag's blog marks.
        final long mark = "up".equals(direction)
                ? channelTag.getBlogMarkStart() : channelTag.getBlogMarkEnd();
        RecommendUserListRequest.RecommendUserListCallback listCallback
                = new RecommendUserListRequest.RecommendUserListCallback(channelId) {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataGetRecommendUserList) {
                    DataGetRecommendUserList data = (DataGetRecommendUserList) result;
                    DataGetRecommendUserList.RecommendUserList userList = data.getData();
                    if (userList != null) {
                        boolean isRefresh = data.getAction() == RequestAction.REQUEST_REFRESH;
                        if (data.isSucc()) {
                            if (channelTag != null) {
                                if (isRefresh) {
                                    // Same refresh rule as topics: reset the start mark and time
                                    // and clear the channel's cached users before saving.
                                    ChannelTagDao.setBlogMarkStart(channelTag,
                                            userList.getStartMark());
                                    ChannelTagDao.setBlogRequestTime(channelTag,
                                            System.currentTimeMillis());
                                    ChannelHotBlogDao.deleteByChannelId(channelTag.getTag_id());
                                }
                                // Each successful page moves the blog end mark.
                                ChannelTagDao.setBlogMarkEnd(channelTag, userList.getEndMark());
                                ChannelHotBlogDao.saveAll(
                                        userList.getUser_list(), channelTag.getTag_id());
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(getParams().get("tag_id"), data);
                    }
                }
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onRequestFail(ResponseResult<DataGetRecommendUserList> reason) {
                if (callback != null) {
                    // Failures go to the caller with the request's tag_id.
                    callback.onFail(getParams().get("tag_id"), reason);
                }
            }
        };
        // The user callback is also flagged off the main thread.
        listCallback.setIsMainThread(false);
        userHttp.requestTagUsers(listCallback, channelTag.getTag_id(),
                mark, PAGE_SIZE, direction);
    }

    /**
     * onSuccess also fires when the response did not succeed or had no list, so receivers need to
     * check the data themselves.
     */
    public interface RecommendPageCallback<T extends DataGetRecommendBaseList> {
        void onSuccess(String channelHashId, T data);

        void onFail(String channelHashId, ResponseResult<T> reason);
    }

}
