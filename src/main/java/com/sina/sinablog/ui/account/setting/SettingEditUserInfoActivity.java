/*
 * Lets the signed-in user change their avatar, background picture, nickname and resume. initData
 * fills the views from the cached UserInfo and wires each row. The nickname and resume rows open
 * editor screens whose results come back through onActivityResult. The background row checks
 * permissions and offers camera or album, then sends the returned path through uploadImage and
 * uploadBgImage, which saves the new URL and posts a change event. Avatar uploads start when a
 * TYPE_CHANGE_PIC event carrying a MediaInfo reaches onEventMainThread and end in updateAvatar.
 * The progress dialog, pickType and pendingImagePath are shared by these paths, and cancelling the
 * dialog or destroying the screen cancels the tagged requests.
 */
package com.sina.sinablog.ui.account.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.SelectPicDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserPortraitVersion;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.media.photo.PhotoAlbumActivity;
import com.sina.sinablog.ui.media.photo.SelectionManager;
import com.sina.sinablog.util.CameraHelper;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.ImageUploader;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;

public class SettingEditUserInfoActivity extends BaseActivity {

    /**
     * Cached profile store: read once in initData, and written with the new background URL after a
     * successful edit request.
     */
    private UserInfoSP userInfoPrefs;
    /**
     * Suffix of one request tag cancelled in cancelRequests; combined with pickType, the
     * background mode gives "2_uploadImageSync".
     */
    private String uploadTag = "uploadImageSync";
    /**
     * Nickname shown on screen. It is passed to the rename screen and replaced only by a non-empty
     * result.
     */
    private String nickname = "";
    /**
     * Blog resume text, kept like nickname. It stays empty when the cached profile has no blog
     * resume.
     */
    private String resume = "";
    /**
     * Built once in findViewById; cancelling it by the user cancels the pending network requests.
     */
    private Dialog progressDialog;
    private SelectPicDialog selectPicDialog;
    /**
     * Permission flags are read once in initData; the grant callback proceeds from grantResults
     * without updating them.
     */
    private boolean hasStoragePermission;
    private boolean hasCameraPermission;

    private static final String TAG = SettingEditUserInfoActivity.class.getSimpleName();
    /**
     * Request codes for the two editor screens, matched in onActivityResult.
     */
    private static final int REQUEST_NICK = 10;
    private static final int REQUEST_RESUME = 11;
    /**
     * Picker modes stored in pickType; their numbers also form part of a cancel tag.
     */
    private static final int MODE_PIC = 1;
    private static final int MODE_BG = 2;
    /**
     * Mode of the last picker opened: set to MODE_PIC by the avatar row and to MODE_BG before the
     * background dialog.
     */
    private int pickType =MODE_PIC;
    private ImageView avatarImage, bgImage;
    private View changePicLayout, changeUserBgLayout, changeNicknameLayout, changeResumeLayout, dividerLine1, dividerLine2;
    private TextView avatarLabel, nickLabel, resumeLabel, resumeText, bgLabel, nickText;
    private LinearLayout whiteBgLayout;
    private LinearLayout rootLayout;
    /**
     * Local path of the image most recently sent for upload. The avatar callbacks read this field
     * when they run, so it holds the latest path set at that moment.
     */
    private String pendingImagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_edit_userinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewById() {
        avatarImage = (ImageView) findViewById(R.id.user_pic);
        nickText = (TextView) findViewById(R.id.setting_user_nick);
        avatarLabel = (TextView) findViewById(R.id.user_pic_txt);
        nickLabel = (TextView) findViewById(R.id.label_nick);
        resumeLabel = (TextView) findViewById(R.id.label_resume);
        resumeText = (TextView) findViewById(R.id.setting_user_resume);
        bgLabel = (TextView) findViewById(R.id.user_bg_txt);
        dividerLine1 = findViewById(R.id.divider_line1);
        dividerLine2 = findViewById(R.id.divider_line2);
        whiteBgLayout = (LinearLayout) findViewById(R.id.layout_white_bg);

        changePicLayout = findViewById(R.id.setting_change_user_pic_layout);
        changeNicknameLayout = findViewById(R.id.setting_change_nickname_layout);
        changeResumeLayout = findViewById(R.id.setting_change_resume_layout);
        changeUserBgLayout = findViewById(R.id.setting_change_user_bg_layout);
        // The background image is looked up inside its row rather than from the activity root.
        bgImage = (ImageView) changeUserBgLayout.findViewById(R.id.user_bg);
        rootLayout = (LinearLayout) findViewById(R.id.setting_edit_userinfo_layout);

        // The null check keeps a single dialog instance if this method runs again; it is
        // cancelable, and cancelling runs cancelRequests.
        if (progressDialog == null) {
            progressDialog = SinaProgressDialog.create(this, "", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    cancelRequests();
                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userInfoPrefs = UserInfoSP.getInstance();
        // When no profile is cached, the views keep their layout defaults, but the click listeners
        // below are still attached.
        UserInfo userinfo = userInfoPrefs.loadUserInfo();
        if (userinfo != null) {
            nickname = userinfo.getUser_nick();
            nickText.setText(nickname);
            // A non-empty getResume hides the resume row. Otherwise a non-empty blog resume shows
            // the row and renders it as HTML. If both are empty, the row keeps its layout
            // visibility and resume stays "".
            if (!TextUtils.isEmpty(userinfo.getResume())) {
                changeResumeLayout.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(userinfo.getBlog_resume())) {
                changeResumeLayout.setVisibility(View.VISIBLE);
                resume = userinfo.getBlog_resume();
                resumeText.setText(Html.fromHtml(resume));
            }
            String userPicBigUrl = userinfo.getUser_pic_big();
            RequestManager manager = Glide.with(this);
            // The avatar is circle-cropped with Glide's bitmap pool, with the small default avatar
            // as fallback.
            DisplayUtil.loadImage(manager, new CropCircleTransformation(Glide.get(SettingEditUserInfoActivity.this).getBitmapPool()),avatarImage,true, userPicBigUrl, R.mipmap.default_icon_for_user_avatar_small);
            String userBgUrl = userinfo.getUser_bgpic();
            manager.load(userBgUrl).dontAnimate().into(bgImage);
        }
        // Both permissions are checked against this package once here; the background click
        // handler relies on these snapshots.
        final PackageManager pm = getPackageManager();
        int permCheckStorage = pm.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName());
        hasStoragePermission = permCheckStorage == PackageManager.PERMISSION_GRANTED;
        int permCheckCamera = pm.checkPermission(
                Manifest.permission.CAMERA,
                getPackageName());
        hasCameraPermission = permCheckCamera == PackageManager.PERMISSION_GRANTED;

        changePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The chooser is opened with REQUEST_CODE_PICK and the current themeMode; its
                // album result is handled in onActivityResult.
                pickType = MODE_PIC;
                ActivityNavigator.startChoosePic(SettingEditUserInfoActivity.this, CameraHelper.REQUEST_CODE_PICK,themeMode);
            }
        });
        changeUserBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Below Android 6 the storage flag is skipped, but camera permission is still
                // required. For example, API 22 with camera granted opens the dialog directly,
                // while API 23 without storage asks for both permissions.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission) && hasCameraPermission) {
                    pickType = MODE_BG;
                    showSelectPicDialog();
                } else {
                    // Request code 0 is the one matched in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(SettingEditUserInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
                }
            }
        });
        changeNicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(SettingEditUserInfoActivity.this, SettingModifyNameActivity.class);
                intent.putExtra("user_nick", nickname);
                startActivityForResult(intent, REQUEST_NICK);
            }
        });
        changeResumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(SettingEditUserInfoActivity.this, SettingModifyResumeActivity.class);
                intent.putExtra("user_blog_resume", resume);
                startActivityForResult(intent, REQUEST_RESUME);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Proceeds only when both results are granted, in the order storage then camera. Any
            // denial does nothing and shows no message. Other request codes go to the base class.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                pickType = MODE_BG;
                showSelectPicDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.edit_user_info);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires RESULT_OK and a non-empty extra, so cancelling an editor leaves the
        // shown value unchanged.
        if (requestCode == REQUEST_NICK && resultCode == RESULT_OK) {
            if (data != null) {
                String str = data.getStringExtra("user_nick");
                if (!TextUtils.isEmpty(str)) {
                    nickname = str;
                    nickText.setText(str);
                }
            }
        } else if (requestCode == REQUEST_RESUME && resultCode == RESULT_OK) {
            if (data != null) {
                String str = data.getStringExtra("user_blog_resume");
                if (!TextUtils.isEmpty(str)) {
                    resume = str;
                    // Shown here as plain text, whereas initData renders the stored resume through
                    // Html.fromHtml.
                    resumeText.setText(str);
                }
            }
        } else if (requestCode == CameraHelper.REQUEST_CODE_CAPTURE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The capture path is read from CameraHelper's static field. A cancelled capture
            // returns before that, skipping the clear at the end.
            pendingImagePath = CameraHelper.capturePath;
            uploadImage(pendingImagePath);
        } else if (requestCode == CameraHelper.REQUEST_CODE_PICK
        && resultCode == PhotoAlbumActivity.RESULT_CODE_PHOTO) {
            // Selection comes from SelectionManager's static list, and only the first path is
            // uploaded; an empty list uploads nothing.
            final ArrayList<String> paths = SelectionManager.selectedPaths;
            if (paths.size() > 0) {
                pendingImagePath = paths.get(0);
                uploadImage(pendingImagePath);
            }
        }
        // The shared selection is cleared after results, so an old selection is not reused by the
        // next pick.
        SelectionManager.clearSelectedPaths();
    }



    private void uploadImage(final String path) {
        // Type 2 is passed to ImageUploader. This callback expects the uploaded image URL as a
        // String, which it forwards to uploadBgImage together with the local path.
        ImageUploader.uploadImage(this, path, 2, new ImageUploader.UploadCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }

            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    final String imgUrl = (String) result;
                    if (TextUtils.isEmpty(imgUrl)) {
                        showUploadFailed();
                        // onFinish is called directly so the progress dialog closes when the
                        // returned URL is empty.
                        onFinish();
                        return;
                    }
                    uploadBgImage(imgUrl, path);
                } else {
                    showUploadFailed();
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before the base teardown, so their callbacks are not left
        // pending.
        cancelRequests();
        super.onDestroy();
    }

    private void dismissProgress() {
        // Skipped while finishing, so the dialog is not touched on a closing window; the toast
        // helper below follows the same rule.
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showUploadFailed() {
        if (isFinishing()) {
            return;
        }
        ToastUtils.makeShortToast(this, R.string.toast_upload_img_failed);
    }
    /**
     * Cancels the ticket request and the tag built from the current pickType. Any exception is
     * printed and swallowed, so teardown and dialog cancel always continue.
     */
    private void cancelRequests() {
        try {
            OkHttpUtils.cancel("getTicket_AccountManager");
            OkHttpUtils.cancel(pickType + "_" + uploadTag);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void showSelectPicDialog() {
        // The dialog is created once, but its listener is replaced on every call. show is skipped
        // when it is already visible.
        if (selectPicDialog == null) {
            selectPicDialog = new SelectPicDialog(this, themeMode);
        }
        selectPicDialog.setClickCallbackListener(new SelectPicDialog.SelectPicClickListener() {
            @Override
            public void fromCamera(final SelectPicDialog dialog) {
                // The capture returns through onActivityResult with REQUEST_CODE_CAPTURE.
                CameraHelper.openCamera(SettingEditUserInfoActivity.this, null,false);
                dialog.dismiss();
            }

            @Override
            public void fromPic(final SelectPicDialog dialog) {
                // The album returns through onActivityResult with REQUEST_CODE_PICK. The value 98
                // is passed through unchanged.
                ActivityNavigator.startPhotoAlbum(SettingEditUserInfoActivity.this, CameraHelper.REQUEST_CODE_PICK, 98);
                dialog.dismiss();
            }
        });
        if (!selectPicDialog.isShowing()) {
            selectPicDialog.show();
        }
    }

    @Override
    protected void applyTheme(final int theme) {
        super.applyTheme(theme);
        // Theme 1 selects night colors and dims both images to 60% alpha; any other value restores
        // day colors and full alpha.
        if (theme == 1) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            whiteBgLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            changeUserBgLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            avatarLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            nickLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            resumeLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            resumeText.setTextColor(getResources().getColor(R.color.c_333333_night));
            resumeText.setHintTextColor(getResources().getColor(R.color.c_666666));
            bgLabel.setTextColor(getResources().getColor(R.color.c_333333_night));
            nickText.setTextColor(getResources().getColor(R.color.c_333333_night));
            avatarImage.setAlpha(0.6f);
            bgImage.setAlpha(0.6f);
            dividerLine1.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            dividerLine2.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
            whiteBgLayout.setBackgroundColor(getResources().getColor(R.color.white));
            changeUserBgLayout.setBackgroundColor(getResources().getColor(R.color.white));
            avatarLabel.setTextColor(getResources().getColor(R.color.c_333333));
            nickLabel.setTextColor(getResources().getColor(R.color.c_333333));
            resumeLabel.setTextColor(getResources().getColor(R.color.c_333333));
            resumeText.setTextColor(getResources().getColor(R.color.c_333333));
            resumeText.setHintTextColor(getResources().getColor(R.color.c_999999));
            bgLabel.setTextColor(getResources().getColor(R.color.c_333333));
            nickText.setTextColor(getResources().getColor(R.color.c_333333));
            avatarImage.setAlpha(1);
            bgImage.setAlpha(1);
            dividerLine1.setBackgroundColor(getResources().getColor(R.color.divider_line));
            dividerLine2.setBackgroundColor(getResources().getColor(R.color.divider_line));
        }
    }

    private void uploadBgImage(final String imgUrl, final String path) {
        final UserInfoApi userInfoApi = new UserInfoApi();
        // Sends the uploaded URL as the new background through editUserInfo.
        userInfoApi.editUserInfo(new UserInfoApi.EditUserInfoTask(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataString> result) {
                Logger.error(TAG, "upload user background onRequestFail : " + result.getTag() +
                        " 错误码：" + result.getDetail());
                showUploadFailed();
                dismissProgress();
            }

            @Override
            public void onRequestSucc(final Object result) {
                // On success, the URL is saved and the change event is posted even if the screen
                // is finishing; only the view update is skipped then.
                if (userInfoPrefs != null) {
                    userInfoPrefs.saveBgPic(imgUrl);
                }
                final BlogEvent event = new BlogEvent(EventType.TYPE_CHANGE_USER_BG_PIC, imgUrl);
                EventBus.getDefault().post(event);
                if (isFinishing()) {
                    return;
                }
                try {
                    if (bgImage!=null) {
                        // Displays the local file, not the remote URL, with a 0.3 thumbnail first
                        // and the edit-background placeholder.
                        Glide.with(SettingEditUserInfoActivity.this).load(path).placeholder(R.mipmap.default_icon_for_user_edit_bg).thumbnail(0.3f).dontAnimate().into(bgImage);
                    }
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "", imgUrl, null);
    }

    /**
     * EventBus delivers this on the main thread. Only TYPE_CHANGE_PIC with MediaInfo data starts
     * an avatar upload (type 1). The event this method itself posts carries Boolean true, so the
     * instanceof check ignores it and no second upload follows.
     */
    public void onEventMainThread(final BlogEvent event) {
        if (event == null) {
            return;
        }
        switch (event.eventType) {
            case TYPE_CHANGE_PIC:
                final Object result = event.data;
                if (result != null && result instanceof MediaInfo) {
                    final MediaInfo info = (MediaInfo) result;
                    pendingImagePath = info.getFilePath();
                    ImageUploader.uploadImage(this, pendingImagePath, 1, new ImageUploader.UploadCallback() {

                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void onFinish() {
                            dismissProgress();
                        }

                        @Override
                        public void onSuccess(final Object obj) {
                            // Success means the result is exactly Boolean true; any other object,
                            // null included, counts as failure.
                            final boolean succ = (obj instanceof Boolean) && (boolean) obj;
                            if (succ) {
                                // The local avatar version is stamped with the current time in
                                // milliseconds before other listeners hear of the change.
                                DataConfig2.setSelfAvatarVersion(System.currentTimeMillis());
                                EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CHANGE_PIC, true));
                                if (isFinishing()) {
                                    return;
                                }
                                updateAvatar(pendingImagePath);
                                // Success and failure are both logged under BS_SETTING_LOGO with
                                // the local path.
                                BlogApplication.eventLogger.logEvent("", "", "BS_SETTING_LOGO", new String[][]{{"result", "succ"}, {"imgurl", pendingImagePath}});
                            } else {
                                showUploadFailed();
                                BlogApplication.eventLogger.logEvent("", "", "BS_SETTING_LOGO", new String[][]{{"result", "fail"}, {"imgurl", pendingImagePath}});
                            }
                        }

                        @Override
                        public void onFail() {
                            BlogApplication.eventLogger.logEvent("", "", "BS_SETTING_LOGO", new String[][]{{"result", "fail"}, {"imgurl", pendingImagePath}});
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void updateAvatar(final String path) {
        // Asks the server for the portrait version of the logged-in uid, then shows the local
        // image whether that query succeeds or fails.
        String uid = BlogApplication.getInstance().getLoginUid();
        UserInfoApi api = new UserInfoApi();
        api.getPortraitVersion(new UserInfoApi.PortraitVersionTask("queryUserAvatarVersion_" + TAG, TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataUserPortraitVersion) {
                    DataUserPortraitVersion portraitVersion = (DataUserPortraitVersion) response;
                    // Only the first user_info entry is checked, and its version is stored only if
                    // its uid matches the login uid.
                    if (portraitVersion.isSucc() && portraitVersion.data!=null && portraitVersion.data.user_info!=null && !portraitVersion.data.user_info.isEmpty() && portraitVersion.data.user_info.get(0) != null) {
                         DataUserPortraitVersion.PortraitVersion version = portraitVersion.data.user_info.get(0);
                        if (uid.equals(version.getUid())) {
                            DataConfig2.setRemoteAvatarVersion(version.getVersion());
                        }
                    }
                    try {
                        // The placeholder is the day avatar when themeMode is 0 and the night one
                        // otherwise. The local path is circle-cropped like the initial load, then
                        // the dialog closes and a success toast appears.
                        Glide.with(SettingEditUserInfoActivity.this).load(path).placeholder(themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small :
                                R.mipmap.default_icon_for_user_avatar_small_night).bitmapTransform(new CropCircleTransformation(Glide.get(SettingEditUserInfoActivity.this).getBitmapPool())).dontAnimate().into(avatarImage);
                        dismissProgress();
                        ToastUtils.makeShortToast(SettingEditUserInfoActivity.this, R.string.toast_modify_avatar_success);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataUserPortraitVersion> result) {
                try {
                    Glide.with(SettingEditUserInfoActivity.this).load(path).placeholder(themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small :
                            R.mipmap.default_icon_for_user_avatar_small_night).bitmapTransform(new CropCircleTransformation(Glide.get(SettingEditUserInfoActivity.this).getBitmapPool())).dontAnimate().into(avatarImage);
                    dismissProgress();
                    ToastUtils.makeShortToast(SettingEditUserInfoActivity.this, R.string.toast_modify_avatar_success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, uid);
    }
}
