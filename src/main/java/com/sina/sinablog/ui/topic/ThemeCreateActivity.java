/*
 * A form screen that creates a new topic or, when started with a serialized ThemeHeaderInfo, edits
 * an existing one. Input builds up in instance fields from three sources: the form, the
 * description, tag and admin child screens through onActivityResult, and the picked image through
 * onEventMainThread. The toolbar's done item runs onOptionsItemSelected, which validates these
 * fields and, when there is a new image, uploads it first to get a picture ID. It then calls
 * submit, which turns the switches and admin lists into flag and comma-joined values for
 * createTheme or editTheme. On success an event is posted on EventBus and the screen finishes; on
 * failure showError toasts the message and re-enables the done item.
 */
package com.sina.sinablog.ui.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.ThemeCreateEvent;
import com.sina.sinablog.models.event.ThemeEditEvent;
import com.sina.sinablog.models.jsondata.topic.DataGetThemeAdmin;
import com.sina.sinablog.models.jsondata.topic.DataThemeAdd;
import com.sina.sinablog.models.jsondata.topic.DataThemeEdit;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeHeaderInfo;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeAddApi;
import com.sina.sinablog.network.theme.ThemeAdminRequest;
import com.sina.sinablog.network.theme.ThemeEditApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.ImageUploader;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ThemeCreateActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Bundle key for the ThemeHeaderInfo; when initData finds it, the screen switches to edit mode
	 * and is prefilled.
	 */
	public static final String THEME_HEADER_INFO_KEY = "theme_header_info";
	/**
	 * Only ever stored in activityRequestCode: the chosen image comes back through
	 * onEventMainThread, and onActivityResult has no case for it.
	 */
	private static final int REQUEST_PIC = 5;
	private static final String TAG = ThemeCreateActivity.class
			.getSimpleName();
	/**
	 * Combined with TAG to build the network tag that cancelRequests cancels.
	 */
	private static final String UPLOAD_IMAGE_SYNC_TAG="uploadImageSync";
	private static final int REQUEST_DESC = 1;
	private static final int REQUEST_TAG = 2;
	private static final int REQUEST_ADMIN = 3;
	/**
	 * Counted with String.getBytes() in the default charset, UTF-8 on Android, so a CJK character
	 * costs 3 bytes: 17 such characters make 51 bytes and are rejected.
	 */
	private static final int MAX_NAME_BYTES = 50; //主题名称最长为50字节
	
	private RequestManager glideManager;

	/**
	 * Each onClick branch sets this before launching its child screen, and the same value is
	 * passed to startActivityForResult.
	 */
	private int activityRequestCode = REQUEST_PIC; // 打开activity的requestcode

	private ImageView themePic;
	private EditText themeName;
	private EditText themeDesc;
	private SwitchButton acceptSubmitSwitch;
	private SwitchButton submitAuditSwitch;
	private View relatedTitleLayout;
	private TextView relatedTitleName;
	private View addAdminView; //添加管理员
	
	private View scrollView;
	
	private TextView fixedThemeName;
	private TextView fixedThemeDesc;
	private TextView fixedAcceptSubmit;
	private TextView fixedSubmitAudit;
	private TextView fixedRelatedTitle;
	private TextView fixedRelatedTitle2;
	private TextView fixedAddAdmin;
	private TextView fixedAddAdmin2;
	
	private View dividerLine1;
	private View dividerLine2;
	private View dividerLine3;
	private View dividerLine4;
	private View dividerLine5;
	private View dividerLine6;

	/**
	 * Set to true only in initData, and only when header info was actually present.
	 */
	private boolean isEditMode = false; // 是否是编辑模式
	/**
	 * Set by the image event; when false in edit mode, done submits directly without an upload.
	 */
	private boolean picChanged = false; // 图片是否已修改
	/**
	 * Stays true until the admin screen returns data. While true, submit fetches the current
	 * admins from the server in edit mode, and the "nothing changed" shortcut on done applies.
	 */
	private boolean needRequestAdmin = true;

	private String channelId = ""; // 主题ID，编辑时需要
	/**
	 * Taken from the header in edit mode; 0 makes done reject any name that differs from the
	 * original.
	 */
	private int isModifyName = 1; // 0/1是否可修改，1可修改

	private boolean acceptSubmit = true; // 是否接受投稿 default:true(接受)
	private boolean submitAudit = true; // 投稿是否需要审核:默认需要
	/**
	 * Local path of a newly picked image; an empty value means no new image.
	 */
	private String picPath = ""; // 需要上传的图片path
	private String newName = ""; // 主题名称
	private String desc = ""; // 主题描述
	private String tagId = ""; // 关联话题ID(相关标签
	/**
	 * Server picture ID: copied from the header when editing, replaced by the upload result.
	 */
	private String picId = ""; // 图片ID
	String userToken = "";
	/**
	 * Recomputed in submit: 1 when acceptSubmit is true, 2 otherwise; auditFlag follows
	 * submitAudit the same way.
	 */
	int tougaoFlag = 1; // 是否接受投稿 1接受 2不接受
	int auditFlag = 1; // 是否需要审核1需要 2不需要
	/**
	 * Rebuilt by submit just before createTheme or editTheme reads it.
	 */
	String adminIds = "";// 主题管理员ID，逗号分隔
	private Dialog progressDialog;
	// 添加管理员页面传过来的管理员
	private ArrayList<String> adminIdList = new ArrayList<String>();
	/**
	 * Passed to the admin screen together with adminIdList and replaced by what that screen
	 * returns.
	 */
	public ArrayList<AdminInfo> adminInfoList = new ArrayList<AdminInfo>();
	
	private ThemeHeaderInfo headerInfo = null;
	
	/**
	 * Built on first use in showExitConfirm and reused afterwards.
	 */
	private CommonDialog exitDialog; //退出页面确认
	private String tagName; //话题名称
	
	/**
	 * Rounds all four corners with radius 20 and margin 0 for every image loaded into themePic.
	 */
	private RoundedCornersTransformation cornerTransform;

	/**
	 * Cancels pending requests by tag and ignores any exception; called when the progress dialog
	 * is cancelled during an upload.
	 */
	private static void cancelRequests() {
		try {
			OkHttpUtils.cancelOnMainThread("getTicket_AccountManager");
			OkHttpUtils.cancelOnMainThread(TAG + "_" + UPLOAD_IMAGE_SYNC_TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a focused view, because the window token comes from it; with no focus, nothing is
	 * done.
	 */
	private void hideSoftInput() {
		// 隐藏软键盘
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * Fills userToken and the two flags, then works out adminIds and dispatches to createTheme or
	 * editTheme; every path ends in one of those two calls.
	 */
	private void submit() {

		userToken = BlogApplication.getInstance().getLoginUid();
		// For example, turning off "accept submissions" gives tougaoFlag 2 and leaves auditFlag at
		// 1 unless that switch is also off.
		tougaoFlag = acceptSubmit ? 1 : 2;
		auditFlag = submitAudit ? 1 : 2;

		if (isEditMode) { // 编辑
			if (needRequestAdmin) { // 需要请求管理员ID
				// Fetches the topic's current admins so that an edit without a visit to the admin
				// screen still sends them; the trailing arguments are passed through unchanged.
				ThemeAdminRequest adminRequest = new ThemeAdminRequest();
				adminRequest.requestThemeAdmin(
						new ThemeAdminRequest.ThemeAdminCallback(TAG) {
							@Override
							public void onRequestSucc(Object obj) {

								if (obj instanceof DataGetThemeAdmin) {
									DataGetThemeAdmin dataAll = (DataGetThemeAdmin) obj;
									DataGetThemeAdmin.admindata data = dataAll.data;
									if (data != null) {
										List<AdminInfo> adminInfo = data.admin_info;
										if (adminInfo != null) {
											adminIds = "";
											// Appends every admin but the last with a trailing
											// comma, then appends the last, so ids 7, 8 and 9 give
											// "7,8,9". An empty list leaves adminIds as "".
											for (int i = 0; i < adminInfo
													.size() - 1; i++) {
												adminIds += adminInfo.get(i)
														.getUser_id()
														+ ",";
											}
											if (!adminInfo.isEmpty()) {
												adminIds += adminInfo.get(adminInfo
														.size() - 1).getUser_id();
											}
										}

									}
								}
								// Runs even when the response has no parsable admin data, in which
								// case adminIds keeps its earlier value.
								editTheme();
							}

							@Override
							public void onRequestFail(
									ResponseResult<DataGetThemeAdmin> result) {

								// 管理员ID请求失败
								editTheme();
								
								// A failed admin lookup does not block the edit; editTheme has
								// already been called with the previous adminIds.
								System.out.println("请求主题管理员失败。");
							}
						}, channelId, "up", 0L,
						"1,2");
			} else { // 已从添加管理员页面获得管理员
				// The admin screen has returned IDs, so they are joined locally and no server
				// lookup is needed.
				adminIds = joinIds(adminIdList);
				editTheme();
			};
		} else { // 创建
		    	// A new topic takes its admins only from the picker; with none picked, adminIds is
		    	// "".
		    	adminIds = joinIds(adminIdList);
			createTheme();
		}

	}
	
	/**
	 * Asks before discarding the form; confirming finishes the activity and cancelling only closes
	 * the dialog.
	 */
	private void showExitConfirm() {
		if (exitDialog == null) {
			exitDialog = new CommonDialog(this, themeMode);
			exitDialog.setMessage(R.string.theme_exit_edit);
			exitDialog.setLeftButtonText(R.string.theme_create_cacel);
			exitDialog.setRightButtonText(R.string.theme_create_exit);
		}
		
		// Prevents a second show while the dialog is already visible, for example after repeated
		// back presses.
		if (exitDialog.isShowing()) {
			return;
		}

		// The listener is set again on every call, but it always does the same thing.
		exitDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
			@Override
			public void fromSure(CommonDialog commonDialog) {
				commonDialog.dismiss();
				finish();
			}

			@Override
			public void fromCancel(CommonDialog commonDialog) {
				commonDialog.dismiss();
			}
		});
		exitDialog.show();
	}
	
	/**
	 * The done item may have been disabled before submit, so it is re-enabled here to let the user
	 * retry after the error toast.
	 */
	private void showError(String msg){
	    ToastUtils.showMessage(this, msg);
	    if(mToolbar!=null&&mToolbar.getMenu().size()>0){
                MenuItem menuItem = mToolbar.getMenu().findItem(R.id.menu_item_public);
                if(menuItem!=null){
                    menuItem.setEnabled(true);
                }
            }
	}
	
	public void showUploadFailed() {
		// Skips the toast once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		ToastUtils.showToast(this, R.string.toast_upload_img_failed);
	}

	@Override
	protected void applyTheme(int theme) {
		super.applyTheme(theme);
		// Theme value 1 selects the night palette and every other value the day palette. Both
		// branches style the same views, including resetting themePic to the add-picture drawable
		// for that mode.
		if (theme != 1) {
			scrollView.setBackgroundColor(getResources().getColor(R.color.white));
			themePic.setImageResource(R.mipmap.theme_pic_add_normal);
			fixedThemeName.setTextColor(getResources().getColor(R.color.c_333333));
			themeName.setTextColor(getResources().getColor(R.color.c_333333));
			fixedThemeDesc.setTextColor(getResources().getColor(R.color.c_333333));
			themeDesc.setTextColor(getResources().getColor(R.color.c_666666));
			fixedAcceptSubmit.setTextColor(getResources().getColor(R.color.c_333333));
			acceptSubmitSwitch.setBackDrawableRes(R.drawable.switch_background);
			acceptSubmitSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
			fixedSubmitAudit.setTextColor(getResources().getColor(R.color.c_333333));
			submitAuditSwitch.setBackDrawableRes(R.drawable.switch_background);
			submitAuditSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
			fixedRelatedTitle.setTextColor(getResources().getColor(R.color.c_333333));
			fixedRelatedTitle2.setTextColor(getResources().getColor(R.color.c_666666));
			relatedTitleName.setTextColor(getResources().getColor(R.color.c_666666));
			fixedAddAdmin.setTextColor(getResources().getColor(R.color.c_333333));
			fixedAddAdmin2.setTextColor(getResources().getColor(R.color.c_666666));
			dividerLine1.setBackgroundColor(getResources().getColor(R.color.divider_line));
			dividerLine2.setBackgroundColor(getResources().getColor(R.color.divider_line));
			dividerLine3.setBackgroundColor(getResources().getColor(R.color.divider_line));
			dividerLine4.setBackgroundColor(getResources().getColor(R.color.divider_line));
			dividerLine5.setBackgroundColor(getResources().getColor(R.color.divider_line));
			dividerLine6.setBackgroundColor(getResources().getColor(R.color.divider_line));
		} else {
			scrollView.setBackgroundColor(getResources().getColor(R.color.white_night));
			themePic.setImageResource(R.mipmap.theme_pic_add_normal_night);
			fixedThemeName.setTextColor(getResources().getColor(R.color.c_333333_night));
			themeName.setTextColor(getResources().getColor(R.color.c_333333_night));
			fixedThemeDesc.setTextColor(getResources().getColor(R.color.c_333333_night));
			themeDesc.setTextColor(getResources().getColor(R.color.c_666666));
			fixedAcceptSubmit.setTextColor(getResources().getColor(R.color.c_333333_night));
			acceptSubmitSwitch.setBackDrawableRes(R.drawable.switch_background_night);
			acceptSubmitSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
			fixedSubmitAudit.setTextColor(getResources().getColor(R.color.c_333333_night));
			submitAuditSwitch.setBackDrawableRes(R.drawable.switch_background_night);
			submitAuditSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
			fixedRelatedTitle.setTextColor(getResources().getColor(R.color.c_333333_night));
			fixedRelatedTitle2.setTextColor(getResources().getColor(R.color.c_666666));
			relatedTitleName.setTextColor(getResources().getColor(R.color.c_666666));
			fixedAddAdmin.setTextColor(getResources().getColor(R.color.c_333333_night));
			fixedAddAdmin2.setTextColor(getResources().getColor(R.color.c_666666));
			dividerLine1.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			dividerLine2.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			dividerLine3.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			dividerLine4.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			dividerLine5.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
			dividerLine6.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_theme_create;
	}

	/**
	 * Binds the views and wires the listeners used by applyTheme, initData and the click and
	 * switch handlers.
	 */
	@Override
	protected void findViewById() {
		scrollView = findViewById(R.id.myScrollView);
		themePic = (ImageView) findViewById(R.id.theme_pic);
		themeName = (EditText) findViewById(R.id.theme_name);
		themeDesc = (EditText) findViewById(R.id.theme_desc);
		
		acceptSubmitSwitch = (SwitchButton) findViewById(R.id.theme_accept_submit);
		
		submitAuditSwitch = (SwitchButton) findViewById(R.id.theme_submit_audit);
		
		relatedTitleLayout = findViewById(R.id.theme_related_title);
		relatedTitleName = (TextView) findViewById(R.id.related_title_name);
		
		addAdminView = findViewById(R.id.theme_add_admin);
		
		// Glide requests made through this manager follow this activity's lifecycle.
		glideManager = Glide.with(this);

		fixedThemeName = (TextView) findViewById(R.id.fixed_theme_name);
		fixedThemeDesc = (TextView) findViewById(R.id.fixed_theme_desc);
		fixedAcceptSubmit = (TextView) findViewById(R.id.fixed_theme_accept_submit);
		fixedSubmitAudit = (TextView) findViewById(R.id.fixed_theme_submit_audit);
		fixedRelatedTitle = (TextView) findViewById(R.id.fixed_related_title);
		fixedRelatedTitle2 = (TextView) findViewById(R.id.fixed_related_title2);
		fixedAddAdmin = (TextView) findViewById(R.id.fixed_add_admin);
		fixedAddAdmin2 = (TextView) findViewById(R.id.fixed_add_admin2);
		
		dividerLine1 = findViewById(R.id.divider_line1);
		dividerLine2 = findViewById(R.id.divider_line2);
		dividerLine3 = findViewById(R.id.divider_line3);
		dividerLine4 = findViewById(R.id.divider_line4);
		dividerLine5 = findViewById(R.id.divider_line5);
		dividerLine6 = findViewById(R.id.divider_line6);

		themePic.setOnClickListener(this);
		themeDesc.setOnClickListener(this);
		relatedTitleLayout.setOnClickListener(this);
		addAdminView.setOnClickListener(this);
		acceptSubmitSwitch.setOnCheckedChangeListener(this);
		submitAuditSwitch.setOnCheckedChangeListener(this);
		
		cornerTransform = new RoundedCornersTransformation(
		        Glide.get(this).getBitmapPool(),20,0, RoundedCornersTransformation.CornerType.ALL);
		
		// Warns live while typing; the hard length check happens on done.
		themeName.addTextChangedListener(new TextWatcher() {
			private CharSequence previousText;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the text sequence passed here so afterTextChanged can measure it.
				previousText = s;
			} 
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Turns the name the accent colour and toasts at 50 bytes or more, so it warns at
				// exactly 50, which done still accepts because it rejects only more than 50.
				if(String.valueOf(previousText).getBytes().length>=MAX_NAME_BYTES){
					//达到50字节时改变文字颜色，并弹出提示。
					themeName.setTextColor(getResources().getColor(themeMode==0?R.color.color_accent:R.color.color_accent_night));
					ToastUtils.showToast(ThemeCreateActivity.this, R.string.theme_name_upperlimit);
				} else {
					themeName.setTextColor(getResources().getColor(themeMode==0?R.color.c_333333:R.color.c_333333_night));
				}
			}
		});
		
	}

	@Override
	protected void initCenterTitle(TextView tv_title) {
		// Any intent extras switch the title to edit.
		if (getIntent().getExtras() != null) {
			tv_title.setText(R.string.theme_edit);
		} else {
			tv_title.setText(R.string.theme_create);
		}
	}

	@Override
	protected void initData(Bundle bundle) {
		// A non-null bundle is treated as edit mode, but the fields are prefilled only if it
		// carries header info.
		if (bundle != null) { // 编辑主题模式
			headerInfo = (ThemeHeaderInfo) bundle
					.getSerializable(THEME_HEADER_INFO_KEY);
			if(headerInfo!=null){
				channelId = headerInfo.getChannel_id(); // 主题的ID
				themeName.setText(headerInfo.getChannel_name());
				// Puts the cursor after the prefilled name.
				themeName.setSelection(headerInfo.getChannel_name().length());
				desc = headerInfo.getDescription();
				themeDesc.setText(desc);
				
				// The server sends these as strings, and only "1" means on.
				acceptSubmit = "1".equals(headerInfo.getIs_tougao())?true:false;
				submitAudit = "1".equals(headerInfo.getIs_audit())?true:false;
				isModifyName = headerInfo.getIs_modify_name();
				// Shows the existing remote picture; picPath stays empty, so done will not upload
				// unless a new image is picked.
				glideManager.load(headerInfo.getChannel_pic())
				.placeholder(themeMode==0?R.mipmap.default_icon_for_theme_avatar_big:R.mipmap.default_icon_for_theme_avatar_big_night)
				.bitmapTransform(cornerTransform)
				.dontAnimate()
				.into(themePic);
				picId = headerInfo.getChannel_pid();
				tagId = headerInfo.getThemeClass();
				// A null tag or "0" means no related tag, so the label keeps its default text.
				if (tagId != null && !"0".equals(tagId)) {
					relatedTitleName.setText(headerInfo.getChannel_tag_name());
				}
				isEditMode = true;
			}
		}
		// Applies the flags without animation, in both modes, so a new topic shows the default
		// "on" states.
		acceptSubmitSwitch.setCheckedImmediately(acceptSubmit);
		submitAuditSwitch.setCheckedImmediately(submitAudit);
	}

	@Override
	protected void initToolbar(Toolbar mToolbar) {
		mToolbar.setTitle("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a missing data intent is the only signal that nothing came
		// back.
		switch (requestCode) {
			case REQUEST_DESC:
				if(data!=null){
					desc = data.getExtras().getString(ThemeAddDescActivity.EXTRA_DESC);
					themeDesc.setText(desc);
				}
				// Restores the hint whenever the description ends up empty, including when the
				// child screen returned no data.
				if (TextUtils.isEmpty(desc)) {
					themeDesc.setHint(R.string.theme_desc_hint);
				}
				break;
			case REQUEST_TAG:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// tagId is always replaced, but the label changes only for a real tag, so
						// choosing "0" keeps the old label text.
						tagId = extras.getString("theme_tag_id");
						if (tagId != null && !"0".equals(tagId)) {
							tagName = extras.getString("theme_tag_name");
							relatedTitleName.setText(tagName);
						}
					}
				}
				break;
			case REQUEST_ADMIN:
				if (data != null) {
					if (data.getExtras() != null) {
						// Once the admin screen has returned data, submit joins these IDs instead
						// of asking the server.
						needRequestAdmin = false; // 添加管理员页面传过来的数据
						adminIdList = data.getExtras().getStringArrayList(
								"ADMINID_LIST");
						adminInfoList = (ArrayList<AdminInfo>) data
								.getExtras().getSerializable(
										"ADMININFO_LIST");
					}
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		hideSoftInput();
		// Leaves at once only when every field still matches its create-mode default. A prefilled
		// edit form usually has a name, so editing normally shows the confirmation.
		if (TextUtils.isEmpty(themeName.getText())
				&& TextUtils.isEmpty(desc)
				&& TextUtils.isEmpty(picId)
				&& TextUtils.isEmpty(tagId)
				&& adminIdList.size() == 0
				&& acceptSubmit
				&& submitAudit) { // 默认情况下：接收投稿和投稿审核为true
			super.onBackPressed();
		} else {
			showExitConfirm();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mirrors each switch into its boolean; submit later converts it into a flag.
		switch (buttonView.getId()) {
		case R.id.theme_accept_submit:
			acceptSubmit = isChecked;
			break;
		case R.id.theme_submit_audit:
			submitAudit = isChecked;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
	
		case R.id.theme_pic:
			activityRequestCode = REQUEST_PIC;
			// Opens the image chooser; the chosen file arrives as a TYPE_CHANGE_PIC BlogEvent.
			ActivityNavigator.startChoosePic(this, 101, themeMode);
			break;
		case R.id.theme_desc:
			activityRequestCode = REQUEST_DESC;
			Intent intent = new Intent(this, ThemeAddDescActivity.class);
			intent.putExtra(ThemeAddDescActivity.EXTRA_DESC, desc);
			intent.putExtra(ThemeAddDescActivity.EXTRA_TYPE, ThemeAddDescActivity.TYPE_THEME);
			startActivityForResult(intent, activityRequestCode);
			break;
		case R.id.theme_related_title:
			activityRequestCode = REQUEST_TAG;
			intent = new Intent(this, ThemeAddTagActivity.class);
			intent.putExtra("theme_tag_id", tagId);
			startActivityForResult(intent, activityRequestCode);
			break;
		case R.id.theme_add_admin:
			activityRequestCode = REQUEST_ADMIN;
			intent = new Intent(this, ThemeAddAdminActivity.class);
			// The channel ID is sent only when editing an existing topic.
			if (!TextUtils.isEmpty(channelId)) {
				intent.putExtra("CHANNEL_ID", channelId);
			}
			// Passes the current admin data and the lookup flag so the admin screen starts from
			// the same selection and knows whether the server list is still needed.
			Bundle bundle = new Bundle();
			bundle.putSerializable("ADMININFO_LIST",
					adminInfoList);
			bundle.putBoolean("NEED_REQUEST_ADMIN",
					needRequestAdmin);
			intent.putExtras(bundle);
			intent.putStringArrayListExtra("ADMINID_LIST",
					adminIdList);
			startActivityForResult(intent, activityRequestCode);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
		// The first item of the inflated menu is relabelled "complete" and acts as done; returning
		// true shows the menu.
		menu.getItem(0).setTitle(R.string.common_complete);
		return true;
	};

	@Override
	public void onDestroy() {
		// Dismissed here so an upload still running when the activity is destroyed does not leave
		// its window showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * EventBus calls an onEventMainThread handler on the main thread, so the views can be updated
	 * directly.
	 */
	public void onEventMainThread(BlogEvent event) {
		if (event != null) {
			switch (event.eventType) {
			case TYPE_CHANGE_PIC:
				// Only a MediaInfo payload is accepted; its file path becomes picPath and marks
				// the picture as changed.
				if (event.data != null && event.data instanceof MediaInfo) {
					MediaInfo mediaInfo = (MediaInfo) event.data;
					picChanged = true;
					picPath = mediaInfo.getFilePath();
					
					// Load errors are ignored; picPath stays set, so done will still try to upload
					// that file.
					try {
						glideManager
						.load(new File(picPath))
						.placeholder(themeMode==0?R.mipmap.default_icon_for_theme_avatar_big:R.mipmap.default_icon_for_theme_avatar_big_night)
						.bitmapTransform(cornerTransform)
						.dontAnimate()
						.into(themePic);
					} catch (Exception e) {}
		            
				}
				break;
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:// click the return image
			onBackPressed();
			break;
		case R.id.menu_item_public: // click the done button
			// Reads the live text, since desc was last set from the description screen or the
			// header.
			desc = themeDesc.getText().toString();
			newName = themeName.getText().toString();
			if (isEditMode && headerInfo != null) {
				if (needRequestAdmin) {
					// In edit mode with no admin-screen data, if name, description, both flags and
					// tag match the header and no new image was picked, it reports success and
					// closes without any request.
					if (newName.equals(headerInfo.getChannel_name())
							&& desc.equals(headerInfo.getDescription())
							&& TextUtils.isEmpty(picPath)
							&& acceptSubmit == ("1"
									.equals(headerInfo.getIs_tougao()))
							&& submitAudit == ("1".equals(headerInfo
									.getIs_audit()))
							&& tagId.equals(headerInfo.getThemeClass())) {
						// 未做任何更改
						ToastUtils.showToast(this, R.string.theme_edit_succ);
						finish();
						return false;
					}
				}
			}
			// Checks run in this order and only the first failure is toasted. For example, an
			// empty name with an empty description shows only the name message.
			if (TextUtils.isEmpty(newName)) {
				// 名称不能为空
				ToastUtils.showToast(this, R.string.theme_name_null);
			}
			else if (TextUtils.isEmpty(desc)) {
                // 描述不能为空
                ToastUtils.showToast(this, R.string.theme_desc_null);
			}
			else if (newName.getBytes().length > MAX_NAME_BYTES){
                // 主题名称超过50字节
                ToastUtils.showToast(this, R.string.theme_name_too_long);
            } 
			else if (desc.getBytes().length > 400){
                // 主题描述超过400字节
                ToastUtils.showToast(this, R.string.theme_desc_too_long);
            }
            else if (TextUtils.isEmpty(picPath) && TextUtils.isEmpty(picId)) {
                // 图片不能为空
                ToastUtils.showToast(this, R.string.theme_pic_null);
            }
            else if(isModifyName==0
		            &&!newName.equals(headerInfo.getChannel_name())){
		        ToastUtils.showToast(this, R.string.theme_name_cannot_modify);
	        } 
	        else {
			    // Without a new image, the existing picId is reused; the done item stays disabled
			    // until finish or showError.
			    if (isEditMode && !picChanged) { // 如果是编辑状态，图片未修改
	                item.setEnabled(false);
                    submit();
                } else { // 创建 or 编辑时图片被修改了
	                // Creating always reaches here with a picPath, because picId starts empty and
	                // the picture check above already required one.
	                item.setEnabled(true);
	                if(progressDialog == null){
	                    // Built once and reused; cancelling it cancels the tagged requests and
	                    // re-enables the done item.
	                    progressDialog = SinaProgressDialog.create(this, "", false, new DialogInterface.OnCancelListener() {
	                        @Override
	                        public void onCancel(DialogInterface dialog) {
	                            cancelRequests();
	                            item.setEnabled(true);
	                        }
	                    });
	                }
	                // Uploads picPath and, on success, stores the returned ID in picId before
	                // calling submit; an empty or non-string result only shows the failure toast.
	                ImageUploader.uploadImage(this, picPath, 3, new ImageUploader.UploadCallback() {
	                    
	                    @Override
	                    public void onSuccess(Object obj) {
	                        if(obj!=null&&obj instanceof String){
	                            String picId = (String) obj;
	                            if(TextUtils.isEmpty(picId)){
	                                showUploadFailed();
	                            }else{
	                                ThemeCreateActivity.this.picId = picId;
	                                submit();
	                            }
	                        }else{
	                            showUploadFailed();
	                        }
	                    }
	                    
	                    @Override
	                    public void onStart() {
	                        // Shows the progress dialog when the upload starts, unless it is
	                        // already showing.
	                        if (progressDialog != null && !progressDialog.isShowing()) {
	                            progressDialog.show();
	                        }
	                    }
	                    
	                    @Override
	                    public void onFinish() {
	                        // Closes the dialog and re-enables done after the upload, unless the
	                        // activity is already finishing.
	                        if (!isFinishing()) {
	                            if(progressDialog!=null&&progressDialog.isShowing()){
	                                progressDialog.dismiss();
	                            }
	                            item.setEnabled(true);
	                        }
	                    }
	                    
	                    @Override
	                    public void onFail() {
	                    }
	                });
				}
			}
			break;
		}
		return false;
	}
	
	/**
	 * ids数组转字符串
	 * @param adminList
	 * @return
	 */
	public String joinIds(List<String> adminList) {
		// Joins with commas and no trailing comma: ["12","34"] gives "12,34" and an empty list
		// gives "".
		int size = adminList.size();
		if (size == 0) {
			return "";
		}
		String admins = "";
		for (int i = 0; i < adminList.size() - 1; i++) {
			admins += adminList.get(i) + ",";
		}
		admins += adminList.get(adminList.size() - 1);
		return admins;
	}
	
	public void createTheme() {
		// Sends the fields that onOptionsItemSelected and submit collected; it must run after
		// submit, which sets adminIds, userToken and the flags.
		ThemeAddApi addApi = new ThemeAddApi();
		addApi.addTheme(new ThemeAddApi.ThemeAddCallback(TAG) {
			@Override
			public void onRequestSucc(Object obj) {
				if(obj instanceof DataThemeAdd){
					DataThemeAdd json = (DataThemeAdd) obj;
					// On success it toasts, posts ThemeCreateEvent so listeners can refresh,
					// finishes, and logs the creating user's ID.
					if(json.isSucc()){
						String userId = BlogApplication.getInstance().getLoginUid();
						ToastUtils.showToast(ThemeCreateActivity.this, R.string.theme_create_succ);
						EventBus.getDefault().post(new ThemeCreateEvent());
						finish();
						
						BlogApplication.sinaLogger.logEvent("", "",
								"BS_CREATTOPIC_CLICK", new String[][] { { "userId", userId } });
					}else{
					    showError(json.getMsg());
					}
				}
			}

			@Override
			public void onRequestFail(ResponseResult<DataThemeAdd> result) {
				// The tag of the failed result is shown as the error message.
				showError(result.getTag());
			}
		}, desc, newName, picId, adminIds, userToken,tagId,tougaoFlag,auditFlag);
	}

	/**
	 * 编辑主题
	 */
	public void editTheme() {
		// Same request as createTheme plus channelId, and it is also reached only through submit.
		ThemeEditApi editApi = new ThemeEditApi();
		editApi.editTheme(new ThemeEditApi.ThemeEditCallback(TAG) {
			@Override
			public void onRequestSucc(Object obj) {
				if (obj instanceof DataThemeEdit) {
					DataThemeEdit json = (DataThemeEdit) obj;
					// On success it hides the keyboard, posts ThemeEditEvent and finishes; a
					// server-side refusal shows its message and re-enables done.
					if (json.isSucc()) {
						hideSoftInput();
						ToastUtils.showToast(ThemeCreateActivity.this,R.string.theme_edit_succ);
						EventBus.getDefault().post(new ThemeEditEvent());
						finish();
					}else{
					    showError(json.getMsg());
					}
				}
			}

			@Override
			public void onRequestFail(ResponseResult<DataThemeEdit> result) {
				showError(result.getTag());
			}
		}, channelId, desc, newName, picId, adminIds, userToken,tagId,tougaoFlag,auditFlag);
	}

}
