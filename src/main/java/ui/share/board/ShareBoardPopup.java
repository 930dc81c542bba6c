/*
 * Shows a full-screen popup board that lists sharing platforms and starts a share when one is
 * tapped. The constructor sets the board's adapter and animation, and the adapter reads the
 * platform list once, at that moment. Each item's click dismisses the popup, checks the network
 * and passes the chosen platform to the platform's own click action. An optional listener set with
 * setListener is told when the popup is shown or dismissed.
 */
package ui.share.board;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.ListenerUtils;
import com.umeng.socialize.view.ShareBoardAdapter;
import com.umeng.socialize.view.ShareBoardView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

public class ShareBoardPopup extends PopupWindow {

	private Context context = null;
	// 控件root
	private ShareBoardView boardView = null;
	private com.umeng.socialize.controller.UMSocialService socialService;
	private SocializeConfig config = SocializeConfig.getSocializeConfig();
	private SocializeListeners.UMShareBoardListener listener;

	public ShareBoardPopup(Context context, ShareBoardView cbv,
			com.umeng.socialize.controller.UMSocialService controller) {
		// The board view is the popup's content and fills the parent in both directions; the last
		// argument makes the popup not focusable.
		super(cbv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				false);

		this.context = context;
		this.boardView = cbv;
		this.socialService = controller;
		// The adapter is built once here, so platforms the config adds later are not shown until a
		// new popup is made.
		boardView.setAdapter(createAdapter());

		setAnimationStyle(ResContainer.getResourceId(this.context,
				ResContainer.ResType.STYLE, "umeng_socialize_shareboard_animation"));

	}

	// 适配器
	private ShareBoardAdapter createAdapter() {

		// The list is captured by the adapter, and getCount and getItem treat a null list as
		// empty.
		final List<SnsPlatform> platforms = config.getAllPlatforms(
				context, socialService);

		return new ShareBoardAdapter() {

			@Override
			public int getCount() {
				return (platforms == null) ? 0 : platforms.size();
			}

			@Override
			public View getView(int position, ViewGroup parent) {
				final SnsPlatform snsPlatform = platforms.get(position);
				// The fallback icon is written into the shared SnsPlatform object, so it stays set
				// for later views of the same platform.
				applyDefaultIcon(snsPlatform);

				final View item = View
						.inflate(
								context,
								ResContainer
										.getResourceId(context,
												ResContainer.ResType.LAYOUT,
												"umeng_socialize_shareboard_item"),
								null);
				fillItemView(item, snsPlatform);

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing first also fires the listener's onDismiss, even when the
						// share is then refused for lack of network.
						ShareBoardPopup.this.dismiss();
						SHARE_MEDIA platform = SHARE_MEDIA
								.convertToEmun(snsPlatform.mKeyword);
						// SMS is let through offline; any other platform, or a keyword that maps
						// to no platform, needs the network.
						if (!DeviceConfig.isNetworkAvailable(context)
								&& platform != SHARE_MEDIA.SMS) {
							Toast.makeText(context, "您的网络不可用,请检查网络连接...",
									Toast.LENGTH_SHORT).show();
						} else {
							performPlatformClick(snsPlatform, platform);
						}
					}
				});
				item.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the event unconsumed, so the click listener still
						// fires after the highlight.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							item.setBackgroundColor(Color.LTGRAY);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							item.setBackgroundColor(Color.WHITE);
						}

						return false;
					}
				});
				item.setFocusable(true);
				return item;
			}

			@Override
			public Object getItem(int position) {
				return (platforms == null) ? null : platforms.get(position);
			}

			// 填充每个分享项的控件
			private void fillItemView(View item, SnsPlatform snsPlatform) {
				// 设置图片
				ImageView image = (ImageView) item
						.findViewById(ResContainer
								.getResourceId(context, ResContainer.ResType.ID,
										"umeng_socialize_shareboard_image"));
				image.setImageResource(snsPlatform.mIcon);
				// 设置文字
				TextView text = (TextView) item
						.findViewById(ResContainer
								.getResourceId(context, ResContainer.ResType.ID,
										"umeng_socialize_shareboard_pltform_name"));
				text.setText(snsPlatform.mShowWord);
			}

			private void applyDefaultIcon(SnsPlatform snsPlatform) {
				// An icon of -1 means none is set; only EMAIL and SMS get a drawable from
				// resources, and other platforms keep -1.
				if (snsPlatform.mIcon == -1
						&& snsPlatform.mPlatform == SHARE_MEDIA.EMAIL) {
					snsPlatform.mIcon = ResContainer.getResourceId(
							context, ResContainer.ResType.DRAWABLE,
							"umeng_socialize_gmail_on");
				} else if (snsPlatform.mIcon == -1
						&& snsPlatform.mPlatform == SHARE_MEDIA.SMS) {
					snsPlatform.mIcon = ResContainer.getResourceId(
							context, ResContainer.ResType.DRAWABLE, "umeng_socialize_sms_on");
				}
			}

			private void performPlatformClick(SnsPlatform snsPlatform,
					SHARE_MEDIA platform) {
				// Statistics are only recorded when the keyword converted to a known platform.
				if (platform != null) {
					socialService.getEntity().addStatisticsData(context,
							platform, 14);
				}
				if (snsPlatform != null) {
					// The selection is stored in the static config before the platform's click
					// runs, so it may be null here.
					SocializeConfig.setSelectedPlatfrom(platform);
					SocializeListeners.SnsPostListener listener = ListenerUtils.createSnsPostListener();
					snsPlatform.performClick(context, socialService.getEntity(),
							listener);
				}
			}

		};
	}

	public void setListener(SocializeListeners.UMShareBoardListener listener) {
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The listener is optional, and onDismiss runs only after the window has closed.
		if (listener != null) {
			listener.onDismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Any exception while showing is printed and swallowed, and onShow is then skipped.
		try {
			super.showAtLocation(parent, gravity, x, y);
			if (listener != null) {
				listener.onShow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
