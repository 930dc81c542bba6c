/*
 * Shows theme-administrator invitation messages in a list and sends the user's accept or refuse
 * answer. handlerViewHolder fills each row from a ThemeMsgInfo, and the item's status string
 * decides whether the row shows accept/refuse buttons (status "2") or a text with the earlier
 * answer. Clicks reach holderOnClickListener, which opens the theme or the inviter's user page, or
 * calls replyInvite. replyInvite posts the answer and, on success, rewrites both the row and the
 * item's status in place. refreshPendingBadge then rescans every item so the hosting
 * MsgThemeActivity's tab 1 red dot shows whether any invite is still pending.
 */
package com.sina.sinablog.ui.message;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataAdminAgreeRefuse;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeAgreeRefuseRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MsgAdminInviteAdapter extends BaseRecyclerAdapter<BaseViewHolder, ThemeMsgInfo>
		implements BaseViewHolder.ViewHolderClickListener {

	/**
	 * Tag given to each answer callback built in replyInvite.
	 */
	private static final String TAG = "g";

	/**
	 * View type for pending invites (status 2). Other items get the base class type, but every
	 * type uses the same layout and holder class.
	 */
	private static final int VIEW_TYPE_ADMIN_INVITE = 2;

	/**
	 * Bound to the activity once in the constructor and shared by all rows.
	 */
	private RequestManager glideManager;
	/**
	 * Built on Glide's shared bitmap pool and reused by every avatar load to crop it to a circle.
	 */
	private CropCircleTransformation circleTransform;
	private Activity activity;
	/**
	 * Created on the first answer and reused for every later one.
	 */
	private ThemeAgreeRefuseRequest agreeRefuseRequest;

	public MsgAdminInviteAdapter(Activity activity, int themeMode) {
		super(activity, themeMode);
		this.activity = activity;
		glideManager = Glide.with(activity);
		circleTransform = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
	}

	/**
	 * Caches one row's views. The constructor registers the holder as click listener on the theme
	 * block, avatar, nickname and both buttons, so those clicks reach holderOnClickListener with
	 * their view id.
	 */
	static class AdminInviteViewHolder extends BaseViewHolder {
		ImageView adminPic;
		ImageView themePic;
		TextView adminNick;
		TextView answerText;
		TextView timeText;
		Button acceptButton;
		Button refuseButton;
		View buttonLayout;
		View divider;

		TextView themeTitle;
		TextView themeDesc;
		TextView themeClassification;
		TextView attentionCount;

		LinearLayout themeLayout;

		AdminInviteViewHolder(View convertView, ViewHolderClickListener listener) {
			super(convertView, listener);
			adminPic = (ImageView) convertView.findViewById(R.id.msg_admin_pic);
			themePic = (ImageView) convertView.findViewById(R.id.msg_theme_pic);
			adminNick = (TextView) convertView.findViewById(R.id.msg_admin_nick);
			answerText = (TextView) convertView.findViewById(R.id.msg_admin_answer);
			timeText = (TextView) convertView.findViewById(R.id.msg_admin_time);
			acceptButton = (Button) convertView.findViewById(R.id.msg_admin_accept);
			refuseButton = (Button) convertView.findViewById(R.id.msg_admin_refuse);
			themeTitle = (TextView) convertView.findViewById(R.id.msg_theme_title);
			themeDesc = (TextView) convertView.findViewById(R.id.msg_theme_desc);
			themeClassification = (TextView) convertView.findViewById(R.id.msg_theme_classification);
			attentionCount = (TextView) convertView.findViewById(R.id.msg_theme_attention_count);
			themeLayout = (LinearLayout) convertView.findViewById(R.id.msg_theme_layout);
			buttonLayout = convertView.findViewById(R.id.layout_admin_btn);
			divider = convertView.findViewById(R.id.divider);

			themeLayout.setOnClickListener(this);
			adminPic.setOnClickListener(this);
			adminNick.setOnClickListener(this);

			acceptButton.setOnClickListener(this);
			refuseButton.setOnClickListener(this);
		}
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_msg_admin_invite;
	}

	@Override
	public int getItemViewType(int position) {
		ThemeMsgInfo msgInfo = getItem(position);
		// The status is parsed as an int here but compared as the string "2" in handlerViewHolder;
		// both mean a pending invite.
		if (msgInfo != null && Integer.parseInt(msgInfo.getStatus()) == 2) {
			return VIEW_TYPE_ADMIN_INVITE;
		}
		return super.getItemViewType(position);
	}

	@Override
	public void handlerViewHolder(BaseViewHolder holder, int position) {
		final ThemeMsgInfo msgInfo = getItem(position);
		if (msgInfo == null)
			return;

		String nick = msgInfo.getNick();
		String time = msgInfo.getTime();
		String userPic = msgInfo.getUser_pic();

		String uid = msgInfo.getUid();
		String channelId = msgInfo.getChannel_id();
		String channelName = msgInfo.getChannel_name();

		AdminInviteViewHolder inviteHolder = (AdminInviteViewHolder) holder;

		// The nickname falls back in order: the HTML-decoded nick, then "用户" plus uid (uid 123
		// gives "用户123"), then empty text so a recycled row drops the previous name.
		if (!TextUtils.isEmpty(nick)) {
			inviteHolder.adminNick.setText(Html.fromHtml(nick));
		} else if (!TextUtils.isEmpty(uid)) {
			nick = "用户" + msgInfo.getUid();
			inviteHolder.adminNick.setText(nick);
		} else {
			inviteHolder.adminNick.setText("");
		}
		inviteHolder.adminNick.setTextColor(textColor1);

		// The fixed invitation sentence is appended after the formatted time.
		inviteHolder.timeText.setText(TimeDisplayUtil.getShowTimeFromString(time) + " 邀请你成为主题管理员");
		inviteHolder.timeText.setTextColor(textColor5);
		// themeMode 0 picks the day placeholders and any other value picks the night ones, for
		// both images.
		glideManager.load(userPic)
				.placeholder(
						themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small
								: R.mipmap.default_icon_for_user_avatar_small_night)
				.bitmapTransform(circleTransform).into(inviteHolder.adminPic);

		glideManager.load(msgInfo.getChannel_pic())
				.placeholder(
						themeMode == 0 ? R.mipmap.default_icon_for_article
								: R.mipmap.default_icon_for_article_night)
				.into(inviteHolder.themePic);
		// imgAlpha, viewAlpha and the textColor/background fields come from the base adapter and
		// follow the current theme.
		inviteHolder.adminPic.setAlpha(imgAlpha);
		inviteHolder.themePic.setAlpha(imgAlpha);

		String answer = msgInfo.getStatus();
		// Status "2" (pending) shows the buttons. "1" shows the accepted text, and any other
		// value, including null, shows the refused text.
		if ("2".equals(answer)) {
			inviteHolder.buttonLayout.setVisibility(View.VISIBLE);
			inviteHolder.answerText.setVisibility(View.GONE);
		} else {
			inviteHolder.buttonLayout.setVisibility(View.GONE);
			inviteHolder.answerText.setVisibility(View.VISIBLE);
			if ("1".equals(answer)) {
				inviteHolder.answerText.setText(R.string.already_accept);
			} else {
				inviteHolder.answerText.setText(R.string.already_refuse);
			}
		}

		inviteHolder.themeTitle.setText(channelName);
		inviteHolder.themeDesc.setText(msgInfo.getDescription());
		inviteHolder.themeClassification.setText(msgInfo.getClass_name());
		inviteHolder.attentionCount.setText(msgInfo.getFocus_count());

		inviteHolder.themeTitle.setTextColor(textColor1);
		inviteHolder.themeClassification.setCompoundDrawablesWithIntrinsicBounds(
				themeMode == 0 ? R.mipmap.theme_classification
						: R.mipmap.theme_classification_night, 0, 0, 0);
		inviteHolder.themeClassification.setTextColor(textColor5);
		inviteHolder.attentionCount.setCompoundDrawablesWithIntrinsicBounds(
				themeMode == 0 ? R.mipmap.theme_attention_count
						: R.mipmap.theme_attention_count_night, 0, 0, 0);
		inviteHolder.attentionCount.setTextColor(textColor5);
		inviteHolder.answerText.setTextColor(textColor7);

		inviteHolder.acceptButton.setAlpha(viewAlpha);
		inviteHolder.refuseButton.setAlpha(viewAlpha);
		inviteHolder.themeLayout.setBackgroundColor(secondaryBackgroundColor);
		inviteHolder.divider.setBackgroundColor(dividerColor2);
	}

	@Override
	public BaseViewHolder obtainViewHolder(View convertView, int viewType) {
		return new AdminInviteViewHolder(convertView, this);
	}

	@Override
	public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
		// The item is looked up again by adapter position, so a click on a vanished position does
		// nothing.
		final ThemeMsgInfo msgInfo = getItem(position);
		if (msgInfo == null)
			return;
		String uid = msgInfo.getUid();
		int viewId = v.getId();
		switch (viewId) {
		case R.id.msg_theme_layout:
			ActivityNavigator.startThemeInfo(v.getContext(), msgInfo.getChannel_id(), msgInfo.getChannel_name(), null);
			break;
		case R.id.msg_admin_pic:
			ActivityNavigator.startUserCenter(v.getContext(), uid);
			break;
		case R.id.msg_admin_nick:
			ActivityNavigator.startUserCenter(v.getContext(), uid);
			break;
		// Accept sends request state 2 and refuse sends 3. These request codes differ from item
		// status codes, where 2 means pending.
		case R.id.msg_admin_accept:
			if (!(holder instanceof AdminInviteViewHolder)) {
				return;
			}
			AdminInviteViewHolder inviteHolder = (AdminInviteViewHolder) holder;
			replyInvite(2, inviteHolder, msgInfo);
			break;
		case R.id.msg_admin_refuse:
			if (!(holder instanceof AdminInviteViewHolder)) {
				return;
			}
			AdminInviteViewHolder inviteHolder_refuse = (AdminInviteViewHolder) holder;
			replyInvite(3, inviteHolder_refuse, msgInfo);
			break;
		}
	}

	@Override
	public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

	}

	// 2 接受； 3 拒绝；
	private void replyInvite(final int state, final AdminInviteViewHolder inviteHolder, final ThemeMsgInfo msgInfo) {
		if (agreeRefuseRequest == null) {
			agreeRefuseRequest = new ThemeAgreeRefuseRequest();
		}

		ThemeAgreeRefuseRequest.AgreeRefuseCallback callback = new ThemeAgreeRefuseRequest.AgreeRefuseCallback(TAG) {
			@Override
			public void onRequestSucc(Object obj) {
				if (!(obj instanceof DataAdminAgreeRefuse)) {
					return;
				}
				DataAdminAgreeRefuse adminAgree = (DataAdminAgreeRefuse) obj;
				if (adminAgree.isSucc()) {

					// The row is only touched while the activity is alive. The item is updated
					// along with the row, so a later rebind shows the same answer: accept stores
					// status "1" and refuse stores "3", and neither brings the buttons back.
					if (activity != null && !activity.isFinishing()) {
						inviteHolder.buttonLayout.setVisibility(View.GONE);
						inviteHolder.answerText.setVisibility(View.VISIBLE);

						if (state == 2) {
							msgInfo.setAnswer(activity.getString(R.string.already_accept));
							inviteHolder.answerText.setText(R.string.already_accept);
							msgInfo.setStatus("1");
						} else {
							msgInfo.setAnswer(activity.getString(R.string.already_refuse));
							inviteHolder.answerText.setText(R.string.already_refuse);
							msgInfo.setStatus("3");
						}
					}

					// Runs after the status change, so the item just answered no longer counts as
					// pending.
					refreshPendingBadge();

				} else {
					// When the server rejects the answer, its message is shown. On a transport
					// failure, onRequestFail shows the result's tag instead.
					ToastUtils.makeShortToast(activity, adminAgree.getMsg());
				}
			}

			@Override
			public void onRequestFail(ResponseResult<DataAdminAgreeRefuse> result) {
				ToastUtils.makeShortToast(activity, result.getTag());
			}
		};

		agreeRefuseRequest.requestAgreeRefuse(callback, state, msgInfo.getChannel_id());

	}

	/**
	 * Stops at the first item with status "2" and turns tab 1's dot on. If no item is pending, or
	 * the list is empty, it turns the dot off. The cast requires the adapter to be hosted by
	 * MsgThemeActivity.
	 */
	private void refreshPendingBadge() {
		List<ThemeMsgInfo> datas = getData();
		for (ThemeMsgInfo info : datas) {
			if ("2".equals(info.getStatus())) {
				((MsgThemeActivity) activity).updateTabRedPoint(1, true);
				return;
			}
		}
		((MsgThemeActivity) activity).updateTabRedPoint(1, false);
	}

}
