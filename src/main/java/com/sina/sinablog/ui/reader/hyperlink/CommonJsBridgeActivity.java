/*
 * Hosts a web page in a JavaScript-bridge WebView and joins it to the app's native screens.
 * initData configures the view, installs JsBridgeWebViewClient, loads the URL and then registers
 * the "handleToastWithCode", "article/post" and "jump" handlers the page may call. The client
 * reads the page title once loading ends and sends sms:, tel:, close, sinablog: and app-internal
 * links to native handling before its base class gets them. Back and toolbar actions move through
 * web history first, and onDestroy detaches and destroys the view.
 */
package com.sina.sinablog.ui.reader.hyperlink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;
import com.sina.sinablog.util.DeepLinkRouter;
import com.sina.sinablog.utils.ToastUtils;

import lib.web.jsbridge.BridgeWebViewClient;
import lib.web.jsbridge.JsBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsBridgeActivity extends BaseActivity {

	/**
	 * Bundle key for the page URL.
	 */
	public static final String EXTRA_URL = "BUNDLE_URL";

	public ReaderJsBridgeWebView webView;

	private ProgressWheel loadingWheel;

	/**
	 * Set from the loaded page in onPageFinished and shown as the centre title.
	 */
	private String pageTitle;

	private String url;


	@Override
	protected int getLayoutId() {
		return R.layout.ab_common_jsbridge_activity;
	}

	@Override
	protected void initCenterTitle(TextView center) {
		center.setText(pageTitle);
	}

	@Override
	protected void initToolbar(Toolbar mToolbar) {
		mToolbar.setTitle("");
	}


	@Override
	protected void findViewById() {
		webView = (ReaderJsBridgeWebView) this.findViewById(R.id.webview);
		loadingWheel = (ProgressWheel) this.findViewById(R.id.progress_loading);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// The URL is read from the saved state bundle under EXTRA_URL; if it is empty, nothing
			// loads and the loading wheel stays on screen.
			url = savedInstanceState.getString(EXTRA_URL);
		}

		loadingWheel.setVisibility(View.VISIBLE);
		loadingWheel.bringToFront();

		if (webView != null && !webView.isDestroyed() && !TextUtils.isEmpty(url)) {

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// Wide viewport with overview mode makes pages fit the screen width, and zoom lets the
			// user enlarge them.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setUserAgentString(BlogConfig.getUserAgent(webView));
			webView.setWebChromeClient(new WebChromeClient());

			JsBridgeWebViewClient client = new JsBridgeWebViewClient(webView);
			webView.setWebViewClient(client);

			try {
				webView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Handlers are registered after loadUrl starts, in the same call, before any page
			// script can run.
			registerHandlers();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Theme 0 takes the day menu; any other value takes the night menu.
		int menuId = themeMode == 0 ? R.menu.menu_refresh : R.menu.menu_refresh_night;
		getMenuInflater().inflate(menuId, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.menu_item_refresh) {
			if (webView != null) {
				webView.reload();
			}
		} else {
			// Any item other than refresh, such as the toolbar's home button, first steps back in
			// web history and consumes the event.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The view is taken out of its parent before destroy; a view with no parent is neither
		// destroyed nor cleared.
		if (webView != null && webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	public class JsBridgeWebViewClient extends BridgeWebViewClient {

		public JsBridgeWebViewClient(JsBridge webView) {
			super(webView);
		}

		@Override
		public void onPageFinished(WebView view, String address) {

			pageTitle = view.getTitle();

			// The title is re-applied on each finished page, so it follows navigation inside the
			// WebView.
			initCenterTitle(mTvCenterTitle);

			super.onPageFinished(view, address);

			// Hiding the wheel is posted 50 ms later through the WebView, not done at once.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingWheel.setVisibility(View.GONE);
				}
			}, 50);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (TextUtils.isEmpty(url)) {
				return false;
			}

			if (url.startsWith("sms:")) {
				try {
					String num = "";
					// Cuts the four-character "sms:" prefix, so "sms:12345" opens a compose screen
					// for "smsto:12345"; a bare "sms:" gives an empty recipient.
					if (url.length() > 4) {
						num = url.substring(4);
					}
					Intent localIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
					startActivity(localIntent);
				} catch (Exception localException) {
					localException.printStackTrace();
				}

				return true;
			} else if (url.startsWith("tel:")) {
				try {
					Intent apiIntent = new Intent(Intent.ACTION_DIAL);
					apiIntent.setData(Uri.parse(url));
					// Dialing starts only if some app can handle ACTION_DIAL, so a device with no
					// dialer ignores the link.
					if (apiIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(apiIntent);
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				}

				return true;
			} else if (url.contains("browser/close")) {
				// Finishes the activity but returns false, so the WebView still loads the link
				// while closing.
				CommonJsBridgeActivity.this.finish();
				return false;
			} else if (url.startsWith("sinablog:")) {
				Uri uri = Uri.parse(url);
				DeepLinkRouter.route(CommonJsBridgeActivity.this, uri, true, themeMode);
				return true;
			} else {
				// Links not matched above are offered to the app's own URL handling before the
				// bridge client sees them.
				if (ActivityNavigator.handleInternalUrl(CommonJsBridgeActivity.this, url)) {
					return true;
				}
			}

			// The bridge client is passed the activity's webView field, not the view argument.
			if (super.shouldOverrideUrlLoading(webView, url)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * jsBridge handlers
	 */
	private void registerHandlers() {

		webView.registerHandler("handleToastWithCode", new JsBridge.JsHandler() {

			@Override
			public void handle(Object obj, JsBridge.JsCallback callback) {

				if (obj != null) {
					JSONObject json = (JSONObject) obj;

					try {
						// "code" is required; if it is missing the exception is logged and no
						// toast appears.
						int code = json.getInt("code");

						// Only -1 counts as failure and keeps the page open; any other code shows
						// success and closes the activity.
						if (code == -1) {
							ToastUtils.makeShortToast(CommonJsBridgeActivity.this, "提交失败");
						} else {
							ToastUtils.makeShortToast(CommonJsBridgeActivity.this, "提交成功");

							CommonJsBridgeActivity.this.finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		webView.registerHandler("article/post", new JsBridge.JsHandler() {

			@Override
			public void handle(Object values, JsBridge.JsCallback callback) {

				if (values != null) {

					// Guests are sent to login and no callback is sent, so the page gets no
					// answer.
					if (LoginManager.getInstance().isGuest()) {
						ActivityNavigator.startLoginOrMain(CommonJsBridgeActivity.this, false);
					} else {
						JSONObject json = (JSONObject) values;

						try {
							String articleTitle = json.getString("title");
							// The title is required but the tag array is optional, and only its
							// first element goes to the editor.
							JSONArray tagArray = json.optJSONArray("tag");

							Intent intent = new Intent(CommonJsBridgeActivity.this, EditorActivity.class);
							intent.putExtra("article_title", articleTitle);
							if (tagArray != null && tagArray.length() > 0 && tagArray.get(0) != null) {
								intent.putExtra("article_tag", tagArray.get(0).toString());
							}

							CommonJsBridgeActivity.this.startActivity(intent);

							// The page is told of success only after the editor has been started;
							// on a JSON error it gets no reply.
							sendSuccessResponse(callback);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		//jump
		//{ type: 'user', data: { uid: 'uid' } } 打开个人用户
		//{ type: 'article', data: { articleId: 'articleId' } } 打开文章详情
		//{ type: 'topic', data: { channelId: 'channelId' } } 打开话题频道id
		//{ type: 'serial', data: { uid: 'uid', classId: 'classId' } } // 打开系列详情
		//{ type: 'webview', data: { url: 'url' } } 调用WEB容器
		webView.registerHandler("jump", new JsBridge.JsHandler() {

			@Override
			public void handle(Object values, JsBridge.JsCallback callback) {
				if (values != null) {

					try {
						JSONObject json = (JSONObject) values;

						String type = json.getString("type");
						JSONObject data = json.getJSONObject("data");

						// An unknown type opens nothing but still falls through to the success
						// response.
						if (type.equals("article")) { // 文章

							String articleId = data.getString("articleId");

							ActivityNavigator.startReaderPageById(CommonJsBridgeActivity.this, articleId);

						} else if (type.equals("user")) { // 用户

							String blogUid = data.getString("uid");

							ActivityNavigator.startUserCenter(CommonJsBridgeActivity.this, blogUid);

						} else if (type.equals("serial")) { // 系列

							String blogUid = data.getString("uid");
							String classId = data.getString("classId");

							ActivityNavigator.startSerialDetail(CommonJsBridgeActivity.this, blogUid, classId);
						} else if (type.equals("topic")) { // 专题

							String channelId = data.getString("channelId");

							ActivityNavigator.startThemeInfo(CommonJsBridgeActivity.this, channelId, "", "");

						} else if (type.equals("webview")) { // webview

							String url = data.getString("url");

							ActivityNavigator.startJsBridgePage(CommonJsBridgeActivity.this, url);
						}

						// Any missing "type", "data" or type-specific field skips this line, so
						// the page's callback is never called.
						sendSuccessResponse(callback);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Always answers with the object {"state":1}, on the callback the page passed in.
	 */
	private void sendSuccessResponse(JsBridge.JsCallback callback) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("state", 1);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		callback.onCallback(object);
	}
}
