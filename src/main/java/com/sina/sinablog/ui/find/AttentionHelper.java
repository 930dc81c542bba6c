/*
 * Follows or unfollows one item on the server and keeps the item's state, the list UI and local
 * tables in step with the result. Both public entry points go through performToggle. It saves the
 * old state, marks the item pending with 110, disables the progress view, and sends action 1
 * (follow) or 2 (unfollow). Themes and users use separate requesters. On success the item gets
 * state 1 or 0, an attention event is posted, and unfollows clear local data. On failure
 * retAttentionState restores the item. The outcome goes to the adapter row if an adapter was
 * given, otherwise to the callback.
 */
package com.sina.sinablog.ui.find;

import android.content.Context;
import android.view.View;

import com.sina.sinablog.R;
import com.sina.sinablog.database.FeedTable;
import com.sina.sinablog.cache.channel.AttentionThemeDao;
import com.sina.sinablog.cache.channel.AttentionUserTable;
import com.sina.sinablog.cache.channel.CmsFindAttentionTable;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.event.AttentionStateBlogEvent;
import com.sina.sinablog.models.event.AttentionStateThemeEvent;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataAttentionUser;
import com.sina.sinablog.models.jsondata.topic.DataAttentionTheme;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.topic.AdminThemeInfo;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.models.jsonui.topic.IAttentionOption;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeHeaderInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.AttentionService;
import com.sina.sinablog.network.theme.AttentionThemeRequest;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

public class AttentionHelper {
	/**
	 * Theme callbacks are keyed by this prefix plus the id. notifyAttentionChanged compares the
	 * prefix passed to it to choose which local tables to clear.
	 */
	private static final String themePrefix = "attention_theme_";
	private static final String userPrefix = "attention_user_";

	/**
	 * Both requesters are static, created on first use and shared by every later toggle.
	 */
	private static AttentionService userRequester;
	private static AttentionThemeRequest themeRequester;

	/**
	 * onResult reports rolled-back requests: true when the server answered but refused, false when
	 * the request itself failed. onResultWithState reports success with the new follow flag and
	 * the server's mutual value, which is always 0 for themes.
	 */
	public interface AttentionCallback {
		void onResult(boolean isSuccess);

		void onResultWithState(boolean isSuccess, int mutualType);
	}

	/**
	 * Refreshes the row at position through the adapter, with no callback.
	 */
	public static void toggleAttention(IAttentionOption option, View progressView, Context context, BaseRecyclerAdapter adapter, int position) {
		performToggle(option, progressView, context, adapter, position, null);
	}

	private static void performToggle(IAttentionOption option, View progressView, Context context, BaseRecyclerAdapter adapter, int position, AttentionCallback callback) {
		// 记录当前关注状态
		final int oldState = option.getAttentionState();

		// 标记为请求中
		option.setAttentionState(110);

		// 显示progressView，禁用点击事件
		if (progressView != null) {
			progressView.setEnabled(false);
			if (progressView instanceof ProgressView) {
				((ProgressView) progressView).showProgress(true);
			}
		}

		// The id is captured before the request so the callbacks can use it for cleanup keys after
		// the item's state changes.
		final String optionId = option.getAttentionOptionId();

		// These four classes are sent through the theme requester, and the four user-like classes
		// further down through the user requester.
		if ((option instanceof FindTheme)
				|| (option instanceof AdminThemeInfo)
				|| (option instanceof ThemeHeaderInfo)
				|| (option instanceof ThemeAttentionInfo)) {
			if (themeRequester == null) {
				themeRequester = new AttentionThemeRequest();
			}

			AttentionThemeRequest.AttentionThemeCallback callBack = new AttentionThemeRequest.AttentionThemeCallback(
					themePrefix + optionId, context.getClass().getName()) {
				@Override
				public void onRequestSucc(Object t) {
					if (t instanceof DataAttentionTheme) {
						DataAttentionTheme data = (DataAttentionTheme) t;
						if (isRequestSuccess(data)) {
							// For themes, the new state is the opposite of "was followed". An old
							// state of 1 becomes 0, while an old state of 0 or 2 becomes 1.
							boolean isAttention = !isStateFollowed(oldState);
							option.setAttentionState(isAttention ? 1 : 0);
							de.greenrobot.event.EventBus.getDefault()
									.post(new AttentionStateThemeEvent(this.getParams(),
											isAttention ? 1 : 0));
							// 关注列表本地持久化
							if (!(option instanceof RecommendTheme) && option instanceof FindTheme) {
								CmsFindAttentionTable.setThemeAttention(
										option.getAttentionOptionId(), isAttention);
							}
							notifyAttentionChanged(context, adapter, position, callback, isAttention, themePrefix, optionId, 0);
						} else {

							showRequestError(context, data);

							// 关注状态回退
							option.retAttentionState();
							// isChanged is true because the server did answer, even though the
							// state was rolled back.
							notifyResult(context, adapter, position, callback, true);
						}
					}
				}

				@Override
				public void onRequestFail(ResponseResult<DataAttentionTheme> http) {
					// 关注状态回退
					option.retAttentionState();
					notifyResult(context, adapter, position, callback, false);
				}
			};
			// 判断进行的是关注话题/取关话题
			boolean followOrCancel = isStateFollowed(oldState);
			// Sends 2 only when the old theme state was exactly 1, and sends 1 for 0 or 2.
			themeRequester.requestAttentionAction(callBack,
					followOrCancel ? 2 : 1, optionId);
		} else if (option instanceof FindUser || option instanceof AttentionFans
				|| option instanceof Article || option instanceof UserInfo) {

			if (userRequester == null) {
				userRequester = new AttentionService();
			}
			// The user callback is keyed by the bare id, without userPrefix.
			AttentionService.AttentionUserRequest callBack = new AttentionService.AttentionUserRequest(
					optionId + "", context.getClass().getName()) {

				@Override
				public void onRequestSucc(Object t) {
					if (t instanceof DataAttentionUser) {
						DataAttentionUser dataAttention = (DataAttentionUser) t;
						if (isRequestSuccess(dataAttention)) {
							DataAttentionUser.DataAttention dataAtt = dataAttention.data;
							DataAttentionUser.AttentionInfo attInfo;
							if (dataAtt != null && (attInfo = dataAtt.attention_info) != null) {
								// The server's is_attention_by value is forwarded as mutualType,
								// while the local state is still derived from the old state.
								int state = attInfo.getIs_attention_by();
								// For users, the follow flag is true only when the old state was
								// 0. For example, an old state of 2 was sent as an unfollow and
								// ends as state 0.
								boolean isAttention = isStateNone(oldState);
								option.setAttentionState(isAttention ? 1 : 0);
								de.greenrobot.event.EventBus.getDefault().post(
										new AttentionStateBlogEvent(this
												.getParams(), isAttention ? 1 : 0));

								// 关注列表本地持久化
								if (!(option instanceof RecommendUser) && option instanceof FindUser) {
									CmsFindAttentionTable.setUserAttention(
											option.getAttentionOptionId(), isAttention);
								}

								notifyAttentionChanged(context, adapter, position, callback, isAttention, userPrefix, optionId, state);
								// Returning here keeps a response that carries attention_info from
								// also reaching the code-based branches below.
								return;
							}
							if ("".equals(dataAttention.getCode())) {
								option.setAttentionState(1);
								de.greenrobot.event.EventBus.getDefault().post(
										new AttentionStateBlogEvent(this
												.getParams(), 1));
								notifyAttentionChanged(context, adapter, position, callback, true, userPrefix, optionId, 0);

							} else if ("".equals(dataAttention.getCode())) {
								option.setAttentionState(0);
								de.greenrobot.event.EventBus.getDefault().post(
										new AttentionStateBlogEvent(this
												.getParams(), 0));
								notifyAttentionChanged(context, adapter, position, callback, false, userPrefix, optionId, 0);
							}
						} else {

							showRequestError(context, dataAttention);

							// 关注状态回退
							option.retAttentionState();
							notifyResult(context, adapter, position, callback, true);
						}
					}
				}

				@Override
				public void onRequestFail(ResponseResult<DataAttentionUser> http) {
					// 关注状态回退
					option.retAttentionState();
					notifyResult(context, adapter, position, callback, false);
				}
			};
			// Any non-zero old state, including mutual 2, sends an unfollow (2).
			boolean followOrCancel = !isStateNone(oldState);
			userRequester
					.setAttention(callBack, optionId,
							followOrCancel ? 2 : 1);
		}
	}

	/**
	 * Uses no adapter and position -1, so only the callback hears the result.
	 */
	public static void toggleAttentionWithCallback(IAttentionOption option, View progressView, Context context, AttentionCallback callback) {
		performToggle(option, progressView, context, null, -1, callback);
	}

	private static void showRequestError(Context context, BaseJsonData dataAttention) {
		if (dataAttention == null || context == null) return;

		// Special codes get the shared handler only when the context is a BaseActivity. Other
		// contexts fall through to a toast.
		if (CommentErrorHandler.isSpecialCode(dataAttention.getCode()) && context instanceof BaseActivity) {
			CommentErrorHandler.handleSpecialCodeError((BaseActivity) context,
					DataConfig2.getAppThemeMode(), dataAttention.getCode());
		} else {
			// One code shows the fixed blacklist message, and any other code shows the server's
			// own message.
			if ("".equals(dataAttention.getCode())) {
				ToastUtils.makeShortToast(context, R.string.you_are_in_blacklist);
			} else {
				ToastUtils.makeShortToast(context, dataAttention.getMsg());
			}
		}
	}

	private static boolean isRequestSuccess(BaseJsonData baseJsonData) {
		// A null response is never a success. Apart from isSucc, certain codes also count as
		// success.
		return baseJsonData != null && (baseJsonData.isSucc()
				|| "".equalsIgnoreCase(baseJsonData.getCode())
				|| "".equalsIgnoreCase(baseJsonData.getCode()));
	}

	/**
	 * 请求失败或状态回滚时通知adapter或回调刷新UI
	 */
	private static void notifyResult(Context context, BaseRecyclerAdapter adapter, int position, AttentionCallback callback, boolean isChanged) {
		// With no context, neither the adapter nor the callback is told anything. The adapter
		// takes priority, and with neither given the result is dropped.
		if (context == null) {
			return;
		}
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		} else if (callback != null) {
			callback.onResult(isChanged);
		}
	}

	/**
	 * 请求成功后清理取关的本地数据，并通知adapter或回调刷新UI
	 */
	private static void notifyAttentionChanged(Context context, BaseRecyclerAdapter adapter, int position, AttentionCallback callback, boolean isAttention, String prefix, String id, int mutualType) {
		// A null context also skips the local cleanup below, even after a successful unfollow.
		if (context == null) {
			return;
		}
		// Cleanup runs only on unfollow. Themes clear their channel rows. Users clear both the
		// followed-user row and that blog's feed entries.
		if (!isAttention) {
			// 取关本地数据清理
			if (prefix.equals(themePrefix)) {
				AttentionThemeDao.deleteByChannelId(id);
			} else if (prefix.equals(userPrefix)) {
				AttentionUserTable.deleteByBlogUid(id);
				FeedTable.deleteFeedsByBlog(id);
			}
		}
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		} else if (callback != null) {
			callback.onResultWithState(isAttention, mutualType);
		}
	}

	/**
	 * State 0 means not followed, 1 followed and 2 mutual. performToggle uses 110 as a temporary
	 * pending value that none of these helpers matches.
	 */
	public static boolean isStateNone(int state) {
		return state == 0;
	}

	public static boolean isStateFollowed(int state) {
		return state == 1;
	}

	public static boolean isStateMutual(int state) {
		return state == 2;
	}
}
