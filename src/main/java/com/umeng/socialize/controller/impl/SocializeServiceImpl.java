/*
 * Implements the public social service by routing each call to one of several places: the
 * inherited guarded controller, the static helpers ShareActions, AuthActions and SocializeHelper,
 * or the share entity held by this instance. The friend, user, platform-info and account-status
 * queries run in a SocializeAsyncTask. In that task, onPreExecute fires the listener's onStart,
 * fetch makes the blocking call through the outer instance, and onPostExecute turns the result, or
 * a null result, into onComplete. Configuration comes from the entity's own config when it has
 * one, and otherwise from a static config shared by every instance.
 */
package com.umeng.socialize.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.CallbackConfig.ICallbackListener;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.common.SocializeAsyncTask;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchCommetsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchFriendsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchUserListener;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;
import com.umeng.socialize.controller.listener.SocializeListeners.PlatformListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.net.utils.NetUtils;
import com.umeng.socialize.utils.ListenerUtils;
import com.umeng.socialize.utils.SocializeLog;
import com.umeng.socialize.utils.SocializeSpUtils;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.utils.SocializeUtils;

import social.platform.api.result.FetchUserResult;
import social.platform.api.result.FriendsResult;
import social.platform.api.result.AccountResult;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Socialize服务的实现，对用户暴露
 * 
 */
public final class SocializeServiceImpl extends GuardedSocializeController
		implements UMSocialService {

	/**
	 * Log tag passed to every SocializeLog call in this class.
	 */
	private static final String TAG = "com.umeng.socialize.controller.d.e";
	/**
	 * Shared by all instances. getConfig returns it only when the entity carries no config of its
	 * own, and setSocializeConfig replaces it.
	 */
	private static SocializeConfig config = SocializeConfig
			.getSocializeConfig();


	/**
	 * 按键保存的 SocializeEntity 集合
	 * 
	 */
	public static volatile Map<String, SocializeEntity> entityMap = new HashMap<String, SocializeEntity>();


	/**
	 * 构造函数
	 * @param entity
	 *            {@link SocializeEntity}
	 */
	public SocializeServiceImpl(SocializeEntity entity) {
		// The superclass keeps this entity, and the methods below read it through the inherited
		// entity field.
		super(entity);
	}


	@Override
	public void setup(Context context) {
		ShareActions.setup(context);
	}

	@Override
	@Deprecated
	public void shareImage(Activity activity, String imageUrl,
			byte[] imageBitmapByte) {
		ShareActions.shareImage(activity, imageUrl, imageBitmapByte);
	}

	@Override
	public void loadMediaInfo(Context context, SHARE_MEDIA[] medias,
			UMDataListener listener) {
		super.loadMediaInfo(context, medias, listener);
	}

	@Override
	public void fetchComments(Context context, FetchCommetsListener listener,
			long startDate) {
		// The interface takes the listener before startDate, but the superclass method takes
		// startDate first, so the arguments are swapped here.
		super.fetchComments(context, startDate, listener);
	}

	@Override
	public void unbindAllPlatforms(Context context,
			SocializeClientListener listener) {
		super.unbindAllPlatforms(context, listener);
	}

	@Override
	public void postToPlatform(Context context, SHARE_MEDIA platform,
			SnsPostListener listener) {
		ShareActions.postToPlatform(context, platform, listener);
	}

	@Override
	public void fetchShareData(Context context, UMDataListener listener) {
		super.fetchShareData(context, listener);
	}

	@Override
	public boolean unregisterListener(ICallbackListener listener) {
		// Unregisters from whatever config getConfig resolves to now. A listener registered before
		// setEntityConfig went to the shared config, so it is no longer reachable here.
		return getConfig().unregisterListener(listener);
	}

	@Override
	public void unbindPlatforms(Context context,
			SocializeClientListener listener) {
		super.unbindPlatforms(context, listener);
	}

	@Override
	public void fetchFriends(final Context context,FetchFriendsListener callback,final SHARE_MEDIA platform) {

		// The app id is resolved on the calling thread before any task starts, because an empty id
		// ends the call at once.
		final String appId = OauthHelper.getAppId(context, platform);

		// Without an app id, onStart and then onComplete(-101, null) run synchronously on the
		// caller's thread, and no background work is started.
		if (TextUtils.isEmpty(appId)) {
			if (callback != null) callback.onStart();
			if (callback != null)
				callback.onComplete(-101, null);
			return;
		}

		// Captured so the anonymous task can call this instance's getFriends from fetch.
		final SocializeServiceImpl outer = this;

		new SocializeAsyncTask<FriendsResult>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			protected FriendsResult fetch() {
				// A NullPointerException or SocializeException is logged and becomes a null
				// result, which onPostExecute reports as -102.
				try {
					return outer.getFriends(context, platform, appId);
				} catch (NullPointerException e) {
					SocializeLog.error(TAG, e.toString());
				} catch (SocializeException e) {
					SocializeLog.error(TAG, e.toString());
				}
				return null;
			}


			@Override
			protected void onPostExecute(FriendsResult result) {
				super.onPostExecute(result);
				if (callback != null) {
					if (result != null) {
						// A non-null result forwards its own code and data unchanged.
						callback.onComplete(result.code, result.data);
					}else {
						callback.onComplete(-102, null);
					}
				}
			};
		}.execute();

	}

	/**
	 * 同步用户信息
	 */
	@Override
	public void fetchUserInfo(final Context context,FetchUserListener callback) {

		// Captured so the task can reach getUserInfo on this instance.
		final SocializeServiceImpl outer = this;

		new SocializeAsyncTask<FetchUserResult>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			protected FetchUserResult fetch() {

				try {
					FetchUserResult result = outer.getUserInfo(context);
					// Account syncing has its own try block, so a sync failure is only logged and
					// the fetched result is still returned.
					try {
						if (result != null && result.data != null
								&& getConfig().isSyncUserInfo()) {
							syncAccounts(context, result.data);
						}
					}catch (Exception e){
						SocializeLog.error(TAG,
								"Sync user center failed..",e);
					}
					return result;
				} catch (SocializeException e) {
					SocializeLog.error(TAG, e.toString());
				}
				return null;
			}

			// Reconciles local authorizations with the server's account list. authMedias starts as
			// every locally saved platform, and each server account with a non-empty usid takes
			// its platform out of the map. Whatever is left loses its auth key and usid. For
			// example, with SINA and QZONE saved locally and only SINA returned with a usid,
			// QZONE's local data is removed.
			private void syncAccounts(final Context context,
					SocializeUser user) {
				if(user.mAccounts != null) {
					// 获取本地保存的已授权平台
					
					Map<SHARE_MEDIA, String> authMedias = OauthHelper
							.getSavedPlatforms(context);
					
					// Each account has its own try block, so one malformed account does not stop
					// the rest from being processed.
					for (SnsAccount accountThirdParty : user.mAccounts) {
						try {
							// An account without a usid is skipped. Its platform therefore stays
							// in authMedias and is cleared below.
							if (!TextUtils.isEmpty(accountThirdParty.getUsid())) {

								SHARE_MEDIA media = SHARE_MEDIA
										.convertToEmun(accountThirdParty.getPlatform());

								// The usid is stored locally only when isPlatformInstalled returns
								// false for that platform.
								if (media != null && !OauthHelper.isPlatformInstalled(context, media)) {
									OauthHelper.saveUsid(context, media,
											accountThirdParty.getUsid());
								}
								// 如果用户中心有对应的授权信息，则从列表中移除
								if (media != null && authMedias.containsKey(media)) {
									authMedias.remove(media);
								}
							}
						} catch (Exception e) {
							SocializeLog.error(TAG,
									"Sync user center failed..", e);
						}

					}
					// 如果还有剩余的平台，则移除本地关于它们的数据
					if (authMedias.size() > 0) {
						// Removes both the auth key and the usid, so no partial authorization is
						// left for a platform the server did not confirm.
						for (SHARE_MEDIA plat : authMedias.keySet()) {
							OauthHelper.removeAuthKey(context, plat);
							OauthHelper.removeUsid(context, plat);
						}
					}
				}
				
				// 保存最新登录平台
				final SnsAccount recentAccount = user.mLoginAccount;
				if (recentAccount != null) {
					final SHARE_MEDIA recentMedia = SHARE_MEDIA
							.convertToEmun(recentAccount.getPlatform());
					boolean isDifferentPlatform = false;
					if (SocializeSpUtils
							.hasLoginPlatform(context)) {
						final SHARE_MEDIA oldRecentMedia = SocializeSpUtils
								.getLoginPlatform(context);
						isDifferentPlatform = recentMedia != null
								&& recentMedia != oldRecentMedia;
					} else {
						isDifferentPlatform = true;
					}
					if (isDifferentPlatform) {
						SocializeSpUtils.saveLoginPlatform(
								context,
								recentMedia.toString());
					}
				}
			
			}

			@Override
			protected void onPostExecute(FetchUserResult result) {
				super.onPostExecute(result);
				// With no listener the result is dropped. A null result, from an exception or a
				// failed getUserInfo, is reported as -102.
				if (callback != null) {
					if (result != null) {
						callback.onComplete(result.code, result.data);
					} else {
						callback.onComplete(-102, null);
					}
				}

			};
		}.execute();

	}

	@Override
	public boolean hasShareContent() {
		// False when the entity is missing or its share content is null or empty.
		return entity != null && !TextUtils.isEmpty(entity.getShareContent());
	}

	@Override
	public void setAppWebSite(SHARE_MEDIA media, String url) {
		// Called statically on SocializeEntity rather than on this instance's entity.
		SocializeEntity.setAppWebSite(media, url);
	}

	@Override
	public void setGenericWebSite(String url) {
		// Uses the GENERIC media key for a site that is not tied to one platform.
		setAppWebSite(SHARE_MEDIA.GENERIC, url);
	}

	@Override
	public void setPlatformOrder(Context context, int... platformIndexs) {
		SocializeHelper.setPlatformOrder(context, platformIndexs);
	}

	@Override
	public void registerPlatformListener(Context context, PlatformListener listener) {
		SocializeHelper.registerPlatformListener(context, listener);
	}

	@Override
	public void setDialogEnabled(Activity activity, boolean isEnable) {
		ShareActions.setDialogEnabled(activity, isEnable);
	}

	@Override
	public void openShareDialog(final Activity activity,
			final SnsPostListener listener) {
		ShareActions.openShareDialog(activity, listener);
	}

	@Override
	public void openShareBoard(UMShareBoardListener listener) {
		ShareActions.openShareBoard(listener);
	}

	@Override
	public void reset() {
		ShareActions.reset();
	}

	@Override
	public void release(Context context) {
		ShareActions.release(context);
	}

	@Override
	public boolean isInitialized() {
		return ShareActions.isInitialized();
	}

	@Override
	@Deprecated
	public void shareImageToPlatform(Activity activity, SHARE_MEDIA platform,
			String imageUrl, byte[] imageBitmapByte) {
		ShareActions.shareImageToPlatform(activity, platform, imageUrl, imageBitmapByte);
	}

	@Override
	public void postToPlatforms(Context context, MulStatusListener listener,
			SHARE_MEDIA... platforms) {
		ShareActions.postToPlatforms(context, listener, platforms);
	}

	@Override
	public void directShare(Context context, SHARE_MEDIA platform,
			SnsPostListener listener) {
		ShareActions.directShare(context, platform, listener);
	}

	@Override
	public boolean registerListener(ICallbackListener listener)
			throws SocializeException {
		return getConfig().registerListener(listener);
	}

	@Override
	public boolean registerListener(ICallbackListener listener,
			int startCallbackId) throws SocializeException {
		return getConfig().registerListener(listener, startCallbackId);
	}

	@Override
	public void setSocializeConfig(SocializeConfig config) {
		// A null argument is ignored and the previous shared config is kept. Because the field is
		// static, the change affects every instance whose entity has no config of its own.
		if (config == null)
			return;
		SocializeServiceImpl.config = config;
	}

	@Override
	public SocializeConfig getConfig() {
		// The entity's config takes priority. The shared config is reloaded from SocializeConfig
		// only if it is null.
		if (entity.getEntityConfig() == null) {
			if (config == null) {
				config = SocializeConfig.getSocializeConfig();
			}
			return config;
		}
		return entity.getEntityConfig();
	}

	@Override
	public void setEntityConfig(SocializeConfig config) {
		// A null argument is ignored, so this cannot be used to clear an entity config and fall
		// back to the shared one.
		if (config == null)
			return;
		this.entity.setConfig(config);
	}

	@Override
	public void shareMessage(Context context, String smsText, String title, UMShareMsg shareMsg, SnsPostListener snsPostListener) {
		ShareActions.shareMessage(context,smsText, title, shareMsg, snsPostListener);

	}

	/**
	 * Sets the share type of the entity.
	 */
	@Override
	public void setShareType(ShareType type) {
		entity.setShareType(type);
	}

	@Override
	public boolean setShareMedia(UMediaObject multiMedia) {
		// Passing null clears the media and counts as success.
		if (multiMedia == null) {
			entity.setMedia(null);
			return true;
		}
		// An unsupported type leaves the current media untouched and returns false.
		if (multiMedia.isSupportedType()) {
			entity.setMedia(multiMedia);
			return true;
		}
		SocializeLog.warn(TAG, "unable set share media.type is no support.");
		return false;
	}


	@Override
	public boolean hasMedia() {
		return entity != null && entity.getMedia() != null;
	}

	/**
	 * 设置自定义id
	 */
	@Override
	public void setCustomId(String couponId) {
		// Written straight to the entity's field, with no validation.
		entity.mCustomID = couponId;
	}
	/**
	 * 设置要分享的图片
	 */
	@Override
	public void setShareImage(UMImage umImage) {
		// Unlike setShareMedia, this sets the image without checking isSupportedType.
		this.entity.setMedia(umImage);
	}
	/**
	 * 设置分享内容
	 */
	@Override
	public void setShareContent(String shareContent) {
		this.entity.setShareContent(shareContent);
	}

	/**
	 * 设置昵称
	 */
	@Override
	public void setNickName(String title) {
		this.entity.setNickName(title);
	}


	@Override
	public void oauthVerify(Context context, SHARE_MEDIA platform,
			UMAuthListener callbck) {
		AuthActions.oauthVerify(context, platform, callbck);
	}

	@Override
	public void getPlatformInfo(final Context context, SHARE_MEDIA platform,
			UMDataListener listener) {
		// 未传入监听器时使用默认监听器
		final UMDataListener callback = listener == null ? ListenerUtils
				.getDefaultDataListener() : listener;
		// Facebook is exempt from the installed check. For any other platform that fails it, the
		// result is onStart and then onComplete(-101, null), both synchronous.
		if (!OauthHelper.isPlatformInstalled(context, platform)
				&& platform != SHARE_MEDIA.FACEBOOK) {
			callback.onStart();
			callback.onComplete(-101, null);
			return;
		}
		// Platforms other than WEIXIN, WEIXIN_CIRCLE, QQ and FACEBOOK get their data from the
		// server, keyed by the platform name and its app id.
		if (platform != SHARE_MEDIA.WEIXIN
				&& platform != SHARE_MEDIA.WEIXIN_CIRCLE
				&& platform != SHARE_MEDIA.QQ
				&& platform != SHARE_MEDIA.FACEBOOK) {
			String appId = OauthHelper.getAppId(context, platform);
			final SNSPair pair = new SNSPair(platform.toString(), appId);

			final SocializeServiceImpl outer = this;
			new SocializeAsyncTask<AccountResult>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					callback.onStart();
				}

				@Override
				protected AccountResult fetch() {
					return outer.fetchPlatformData(context, pair);
				}

				@Override
				protected void onPostExecute(AccountResult result) {
					super.onPostExecute(result);
					// A null AccountResult is reported as -103, which differs from the -102 used
					// by the other fetches.
					if (result != null) {
						callback.onComplete(result.code, result.data);
					} else {
						callback.onComplete(-103, null);
					}
				}
			}.execute();
			return;
		}
		// 微信、朋友圈、QQ、Facebook 通过 SSO 处理器获取
		UMSsoHandler ssoHandler = getConfig().getSsoHandler(platform.getReqCode());
		// When no handler is registered, only a warning naming the platform is logged, and the
		// callback receives no calls.
		if (ssoHandler == null) {
			SocializeLog.warn("", "\u8bf7\u6dfb\u52a0" + platform.toString() + "\u5e73\u53f0");
			return;
		}
		ssoHandler.requestUserInfo(callback);
	}

	@Override
	public void loadPlatformAccount(Context context, SHARE_MEDIA platform,
			SocializeClientListener listener) {
		super.loadPlatformAccount(context, platform, listener);
	}

	@Override
	public void loadAccountStatus(final Context context,
			final SocializeClientListener callback) {

		// The session key is set from the cache key before the task starts, so the status request
		// runs with it.
		String cacheKey = SocializeUtils.getCacheKey(context);
		NetUtils.setSessionKey(cacheKey);
		final SocializeServiceImpl outer = this;
		new SocializeAsyncTask<Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			protected Integer fetch() {
				return outer.getStatusCode(context);
			}

			@Override
			protected void onPostExecute(Integer stCode) {
				super.onPostExecute(stCode);

				// Any code other than 200 goes to handleError with a null platform first, and the
				// callback still receives the code and the entity afterward.
				if (200 != stCode) {
					SocializeUtils.handleError(context, null, stCode);
				}

				if (callback != null)
					callback.onComplete(stCode, entity);

			}
		}.execute();
	}
	
	@Override
	public void fetchPlatformInfo(final Context context,final SHARE_MEDIA platform,MulStatusListener callback, String... usids) {
		// An unauthorized platform is answered synchronously with -101, wrapped in a MultiStatus
		// as well as passed as the code.
		if (!OauthHelper.isAuthorized(context, platform)) {
			if (callback != null) {
				callback.onStart();
				callback.onComplete(new MultiStatus(-101), -101, entity);
			}
			return;
		}
		String appId = OauthHelper.getAppId(context, platform);
		final SNSPair pair = new SNSPair(platform.toString(), appId);

		final SocializeServiceImpl outer = this;
		new SocializeAsyncTask<MultiStatus>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			protected MultiStatus fetch() {
				// The usids varargs are passed through unchanged along with the platform and
				// app-id pair.
				return outer.getSnsPairInfo(context, pair, usids);
			}

			@Override
			protected void onPostExecute(MultiStatus result) {
				super.onPostExecute(result);
				
				int code = result.getStCode();

				// The error is handled with this platform before the listener is notified, and the
				// listener still gets the full MultiStatus.
				if (200 != code) {
					SocializeUtils.handleError(context, platform, code);
				}

				if (callback != null)
					callback.onComplete(result, code, entity);

			};
		}.execute();
	}
	
	
	@Override
	public void loginWithToken(Context context, UMToken token, SocializeClientListener listener) {
		// Login and its callback handling are done by the superclass.
		super.loginWithToken(context, token, listener);
	}

	@Override
	public void addAccount(Context context, final SnsAccount account,
			SocializeClientListener listener) {
		super.addAccount(context, account, listener);
	}

	@Override
	public void unbindPlatform(Context context, final SHARE_MEDIA platform,
			SocializeClientListener listener) {
		super.unbindPlatform(context, platform, listener);
	}

	@Override
	public void syncEntity(Context context, SocializeClientListener listener) {
		super.syncEntity(context, listener);
	}

	@Override
	public void refreshEntity(Context context, SocializeClientListener listener) {
		super.refreshEntity(context, listener);
	}

	@Override
	public void postImage(Context context, String content, SHARE_MEDIA platform,
			SnsPostListener listener) {
		// Image posting is done entirely by ShareActions.
		ShareActions.postImage(context,content, platform, listener);
	}

	@Override
	public void postWithContent(Context context, String content,  String title,SHARE_MEDIA platform,
			SnsPostListener listener) {
		ShareActions.postWithContent(context,content, title, platform, listener);

	}

	@Override
	public void setLogEnabled(Context context, final boolean isDebug) {
		super.setLogEnabled(context, isDebug);
	}

	@Override
	public void postComment(Context context, final UMComment comment,final MulStatusListener listener,final SHARE_MEDIA... targetPlatforms) {
		// The comment and its target platforms go unchanged to the superclass implementation.
		super.postComment(context, comment, listener, targetPlatforms);
	}
}
