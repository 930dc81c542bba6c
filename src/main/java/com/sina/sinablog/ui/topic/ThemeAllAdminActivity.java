/*
 * Lists topic administrators in a RecyclerView and lets the user remove them one at a time after
 * confirming in a shared dialog. applyTheme stores the colors and drawables that the inner adapter
 * reads each time it binds a row. Deletions change the admins list directly, onSaveInstanceState
 * keeps it across recreation, and finish returns the remaining infos together with their ids as
 * the result.
 */
package com.sina.sinablog.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemeAllAdminActivity extends BaseActivity {
	/**
	 * Replaced in initData when its bundle (the saved state, or the intent's extras on a first start) holds a list.
	 */
	ArrayList<AdminInfo> admins = new ArrayList<>();
	/**
	 * Keys admins in the saved-state bundle.
	 */
	public static final String EXTRA_ADMININFO_LIST = "admininfo_list";
	public static final String EXTRA_ADMINID_LIST = "adminid_list";

	private RecyclerView recyclerView;
	private TextView emptyView;
	private View frameLayout;
	private ArrayList<String> adminIds = new ArrayList<>();            //最终返回的管理id
	/**
	 * Filled in by applyTheme and read when rows bind, so rows bound after a theme change use the
	 * new values.
	 */
	private int titleColor;
	private int dividerColor;
	private int accentColor;
	int textColorSecondary;
	private int deleteBgRes;
	private float avatarAlpha;
	private Transformation avatarTransformation;
	private RequestManager glideManager;
	/**
	 * Built on the first delete tap and reused for every row afterwards.
	 */
	CommonDialog deleteDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.no_refresh_recyclerview;
	}

	@Override
	protected void applyTheme(int mode) {
		super.applyTheme(mode);
		if (mode == 1) {
			frameLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
			emptyView.setTextColor(getResources().getColor(R.color.c_666666));
			titleColor = getResources().getColor(R.color.c_333333_night);
			textColorSecondary = getResources().getColor(R.color.c_666666);
			dividerColor = getResources().getColor(R.color.divider_line_night);
			accentColor = getResources().getColor(R.color.color_accent_night);
			deleteBgRes = R.drawable.attention_selector_big_night;
			avatarAlpha = 0.6f;
		} else {
			frameLayout.setBackgroundColor(getResources().getColor(R.color.white));
			emptyView.setTextColor(getResources().getColor(R.color.c_666666));
			titleColor = getResources().getColor(R.color.c_333333);
			textColorSecondary = getResources().getColor(R.color.c_666666);
			dividerColor = getResources().getColor(R.color.divider_line);
			accentColor = getResources().getColor(R.color.color_accent);
			deleteBgRes = R.drawable.attention_selector_big;
			avatarAlpha = 1;
		}
	}

	@Override
	protected void initCenterTitle(TextView mTitleTextView) {
		mTitleTextView.setText(R.string.admin_all);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
	}

	@Override
	protected void findViewById() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter reads the admins field directly in getItemCount and onBindViewHolder, so it
		// always follows whichever list that field currently holds.
		recyclerView.setAdapter(new AdminAdapter());
		emptyView = (TextView) findViewById(R.id.empty_view);
		frameLayout = findViewById(R.id.frame_layout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Only the saved-state bundle is consulted; otherwise admins stays the empty list from its
		// initializer and the empty view is shown.
		if (savedInstanceState != null && savedInstanceState.getSerializable(EXTRA_ADMININFO_LIST) != null) {
			admins = (ArrayList<AdminInfo>) savedInstanceState.getSerializable(EXTRA_ADMININFO_LIST);
		}
		if (admins == null || admins.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list with any deletions applied, so a recreated screen rebuilds it in
		// initData.
		outState.putSerializable(EXTRA_ADMININFO_LIST, admins);
	}

	@Override
	public void finish() {
		Intent intent = new Intent(ThemeAllAdminActivity.this, ThemeAddAdminActivity.class);
		Bundle bundle = new Bundle();
		// Ids are rebuilt from the remaining admins, so both result lists keep the same length and
		// order.
		adminIds = collectAdminIds(admins);
		// The result uses the uppercase keys, which are not the EXTRA_ constants; those only key
		// the saved state here.
		bundle.putSerializable("ADMININFO_LIST", admins);
		bundle.putStringArrayList("ADMINID_LIST", adminIds);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Maps each admin to its user id, keeping order: two admins whose ids are "a" and "b" give
	 * ["a", "b"]. An empty list gives a new empty list.
	 */
	public ArrayList<String> collectAdminIds(List<AdminInfo> admins) {
		if (admins.size() > 0) {
			ArrayList<String> temp = new ArrayList<>();
			for (AdminInfo admin : admins) {
				temp.add(admin.getUser_id());
			}
			return temp;
		}
		return new ArrayList<String>();
	}

	class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.AdminViewHolder> {

		@Override
		public AdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Runs for each new holder, so the shared request manager and circle-crop
			// transformation are replaced each time; binding always uses the latest ones.
			glideManager = Glide.with(ThemeAllAdminActivity.this);
			avatarTransformation = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(ThemeAllAdminActivity.this).getBitmapPool());
			return new AdminViewHolder(LayoutInflater.from(ThemeAllAdminActivity.this).inflate(R.layout.item_theme_add_admin, parent, false));
		}

		@Override
		public void onBindViewHolder(final AdminViewHolder holder, final int position) {
			final AdminInfo admin = admins.get(position);
			if (admin != null) {
				holder.dividerView.setBackgroundColor(dividerColor);
				holder.userNameView.setTextColor(titleColor);
				holder.userNameView.setText(admin.getUser_nick());
				// Current and invited admins get the delete button. Every other row hides it and
				// shows the already-deleted status instead.
				if (admin.isAdmin() || admin.isAdminInvite()) {
					holder.addButton.setTextColor(accentColor);
					holder.addButton.setBackgroundResource(deleteBgRes);
					holder.addButton.setVisibility(View.VISIBLE);
					holder.addButton.setText(R.string.delete);
				} else {
					holder.addButton.setVisibility(View.GONE);
					holder.statusView.setTextColor(textColorSecondary);
					holder.statusView.setText(R.string.already_delete);
				}
				// Avatars are dimmed to 0.6 at night and fully opaque by day, following
				// applyTheme.
				holder.userPicView.setAlpha(avatarAlpha);
				glideManager.load(admin.getUser_pic())
						.placeholder((themeMode == 0) ? R.mipmap.default_icon_for_user_avatar_small
								: R.mipmap.default_icon_for_user_avatar_small_night)
						.bitmapTransform(avatarTransformation)
						.dontAnimate()
						.into(holder.userPicView);
				holder.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//打开自定义的Dialog
						if (deleteDialog == null) {
							deleteDialog = new CommonDialog(ThemeAllAdminActivity.this, themeMode);
							deleteDialog.setMessage(R.string.admin_delete_remind);
							deleteDialog.setLeftButtonText(R.string.theme_create_cacel);
							deleteDialog.setRightButtonText(R.string.delete);
						}
						// The isShowing check means a second tap while the dialog is open is
						// ignored.
						if (deleteDialog.isShowing()) {
							return;
						}
						// The listener is set again on every tap, so fromSure acts on the holder
						// of the row just tapped, not the one that first opened the dialog.
						deleteDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
							@Override
							public void fromCancel(CommonDialog dialog) {
								dialog.dismiss();
							}

							@Override
							public void fromSure(CommonDialog dialog) {
								holder.addButton.setVisibility(View.GONE);
								holder.statusView.setText(R.string.already_delete);
								holder.statusView.setTextColor(textColorSecondary);
								// The row's current adapter position is read at confirm time. After the
								// remove animation, the full refresh 500 ms later rebinds the rows
								// so their positions match the shorter list.
								int currentPosition = holder.getAdapterPosition();
								if (currentPosition != RecyclerView.NO_POSITION) {
									admins.remove(currentPosition);
									notifyItemRemoved(currentPosition);
								}
								// The Handler is created in a click callback on the main thread,
								// so the delayed refresh also runs there.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								}, 500);
								dialog.dismiss();
							}
						});
						deleteDialog.show();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return admins.size();
		}

		class AdminViewHolder extends RecyclerView.ViewHolder {
			TextView userNameView;
			ImageView userPicView;
			TextView addButton;
			TextView statusView;
			View dividerView;

			public AdminViewHolder(View itemView) {
				super(itemView);
				userNameView = (TextView) itemView.findViewById(R.id.user_name);
				userPicView = (ImageView) itemView.findViewById(R.id.user_pic);
				addButton = (TextView) itemView.findViewById(R.id.admin_add);
				statusView = (TextView) itemView.findViewById(R.id.admin_status);
				dividerView = itemView.findViewById(R.id.divider);
			}
		}
	}

}
