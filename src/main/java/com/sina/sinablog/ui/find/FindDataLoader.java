/*
 * Loads discovery lists of either users or themes for a channel tag. loadFindList reads a page of
 * PAGE_SIZE rows from local tables, while requestFindList fetches from the network and stores the
 * result in those same tables before calling back. On a successful refresh response the channel's
 * start mark and request time are recorded and its old rows deleted before the new ones are saved;
 * on any other successful response only the end mark is updated and rows are saved. Both request
 * objects are static, created once at class load and shared by every call.
 */
package com.sina.sinablog.ui.find;

import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.cache.channel.CmsFindAttentionTable;
import com.sina.sinablog.cache.channel.FindBlogListTable;
import com.sina.sinablog.cache.channel.FindThemeTable;
import com.sina.sinablog.models.jsondata.topic.DataGetFindBaseList;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotTheme;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotUser;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.models.jsonui.topic.IFind;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.FindHotThemeRequest;
import com.sina.sinablog.network.theme.FindHotUserRequest;

import java.util.List;

/**
 *
 * 〈发现频道 请求 工具类〉
 *
 */
public class FindDataLoader {

	/**
	 * Number of rows read per local page.
	 */
	public static final int PAGE_SIZE = 6;
	private static FindHotThemeRequest themeRequestManager;
	private static FindHotUserRequest userRequestManager;
	static {
		themeRequestManager = new FindHotThemeRequest();
		userRequestManager = new FindHotUserRequest();
	}

	public static List<? extends IFind> loadFindList(boolean isUserList,
			ChannelTag channelTag, int pageIndex){
		// pageIndex goes unchanged to the table queries, which decide whether it counts rows or
		// pages.
		int offset = pageIndex;
		List<? extends IFind> result;
		if (isUserList) {
			// channelTag is dereferenced here, so it must not be null.
			result = loadUsers(channelTag.getTag_id(), offset);
		} else {
			result = loadThemes(channelTag.getTag_id(), offset);
		}
		return result;
	}

	/**
	 * from db cache
	 */
	private static List<FindTheme> loadThemes(String channelId, int offsetBottom) {
		return FindThemeTable.getPage(channelId, offsetBottom, PAGE_SIZE);
	}

	/**
	 * from db cache
	 */
	private static List<FindUser> loadUsers(String channelId, int offsetBottom) {
		return FindBlogListTable.queryPage(channelId, offsetBottom, PAGE_SIZE);
	}

	/**
	 * from network
	 */
	public static void requestFindList(boolean isUserList,
			String requestAction, final ChannelTag channelTag,
			FindLoadCallback callback) {
		// isUserList picks the user request and tables; false picks the theme ones.
		if (isUserList) {
			requestHotUser(requestAction, channelTag, callback);
		} else {
			requestHotTheme(requestAction, channelTag, callback);
		}
	}

	/**
	 * 请求接口 --------------------------------------
	 */

	/**
	 * 请求 发现 -> 主题
	 */
	private static void requestHotTheme(String requestAction,
			final ChannelTag channelTag,
			final FindLoadCallback<DataGetFindHotTheme> callback) {
		FindHotThemeRequest.FindHotThemeCallback c = new FindHotThemeRequest.FindHotThemeCallback(requestAction) {
			@Override
			public void onRequestSucc(
					Object result) {
				// A result of any other type is dropped and neither callback method is called.
				if(result instanceof DataGetFindHotTheme){
					DataGetFindHotTheme data = (DataGetFindHotTheme) result;
					DataGetFindHotTheme.FindThemeList findThemes = data.getData();
						// When data is null or the response is not a success nothing is stored,
						// yet onSuccess is still called with the response, so callers must check
						// it themselves.
						if (findThemes != null) {
							boolean isRefresh = data.getAction() == RequestAction.REQUEST_REFRESH;
							if (data.isSucc()) {
								if (channelTag != null) {
									// Deleting the channel's old rows on refresh makes the saved
									// list replace the previous one rather than extend it.
									if (isRefresh) {
										ChannelTagDao.setFindThemeMarkStart(
											channelTag, findThemes.getStartMark());
											ChannelTagDao.setFindThemeRequestTime(
											channelTag,
											System.currentTimeMillis());
											// 刷新时，删除旧的
											FindThemeTable
											.deleteByChannelId(channelTag.getTag_id());
									}
								// The end mark is updated on refresh and load-more alike, while
								// the start mark and request time change only on refresh.
								ChannelTagDao.setFindThemeMarkEnd(channelTag,
											findThemes.getEndMark());
									FindThemeTable.saveThemes(
											findThemes.getTheme_list(),
											channelTag.getTag_id());
									CmsFindAttentionTable.saveThemeAttention(findThemes.getTheme_list());
								}
							}
						}

					if (callback != null) {
						// The same "11" string is passed on success and failure for both requests,
						// not the requestAction given by the caller.
						callback.onSuccess("11", data);
					}

				}
			}

			@Override
			public void onRequestFail(ResponseResult<DataGetFindHotTheme> errorMsg) {
				// A failed request writes nothing to the tables.
				if (callback != null) {
					callback.onFailure("11", errorMsg);
				}
			}
		};
		c.setIsMainThread(false);
		themeRequestManager.requestHotTheme(c);
	}

	/**
	 * 请求 发现 -> 用户
	 */
	private static void requestHotUser(String requestAction,
			final ChannelTag channelTag,
			final FindLoadCallback<DataGetFindHotUser> callback) {
		// Same flow as the theme request, using the blog marks and FindBlogListTable.
		FindHotUserRequest.FindHotUserCallback c = new FindHotUserRequest.FindHotUserCallback(requestAction) {
			@Override
			public void onRequestSucc(
					Object result) {
				if(result instanceof DataGetFindHotUser){
					DataGetFindHotUser data = (DataGetFindHotUser) result;
					DataGetFindHotUser.FindUserList findUserList = data.getData();
					if (findUserList != null) {
						boolean isRefresh = data.getAction() == RequestAction.REQUEST_REFRESH;
						if (data.isSucc()) {
							if (channelTag != null) {
								if (isRefresh) {
									ChannelTagDao.setFindBlogMarkStart(channelTag,
										findUserList.getStartMark());
									ChannelTagDao.setFindBlogRequestTime(channelTag,
											System.currentTimeMillis());
									FindBlogListTable.deleteByChannelId(channelTag
											.getTag_id());
								}
								ChannelTagDao.setFindBlogMarkEnd(channelTag,
										findUserList.getEndMark());

								FindBlogListTable.saveAll(findUserList.getUser(),
										channelTag.getTag_id());
								CmsFindAttentionTable.saveUserAttention(findUserList.getUser());
							}
						}
					}

					if(callback != null){
						callback.onSuccess("11", data);
					}

				}
			}

			@Override
			public void onRequestFail(ResponseResult<DataGetFindHotUser> errorMsg) {
				if(callback != null) {
					callback.onFailure("11", errorMsg);
				}
			}
		};
		c.setIsMainThread(false);
		userRequestManager.requestHotUser(c);
	}

	/**
	 * 请求回调接口 列表成功、失败 - 回调接口
	 */
	public interface FindLoadCallback<T extends DataGetFindBaseList> {

		/**
		 * 成功
		 */
		public void onSuccess(String actionRequest, T result);

		/**
		 * 失败
		 */
		public void onFailure(String actionRequest, ResponseResult<T> errorMsg);
	}
}
