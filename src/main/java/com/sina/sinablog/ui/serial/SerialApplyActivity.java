/*
 * Drives a form for applying for a new serial or editing an existing one: cover image, title,
 * description, tag, and, when editing, the finished flag and directory order. Fields are restored
 * in initData, edited through the inputs, switches and child screens, and kept in instance fields.
 * The picked cover arrives as a BlogEvent and the description and tag come back through
 * onActivityResult. Tapping the menu item validates the form and may upload the local cover with
 * ImageUploader. It then calls applySerial, or editSerial when a SerialDetail is present, and each
 * request ends in a toast, an error that re-enables the button, or a result dialog.
 */
package com.sina.sinablog.ui.serial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.SerialDetailRefreshEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialApply;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.models.jsonui.serial.SerialDetail;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.serial.SerialApplyRequest;
import com.sina.sinablog.network.serial.SerialEditRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.topic.ThemeAddDescActivity;
import com.sina.sinablog.util.ImageUploader;
import com.sina.sinablog.utils.StringUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 连载申请页
 */

public class SerialApplyActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Bundle keys that initData reads from the saved instance state: a Parcelable ArticleClass for
     * the class id and a Serializable SerialDetail that switches the screen into edit mode.
     */
    public static final String EXTRA_ARTICLE_CLASS = "BUNDLE_ARTICLE_CLASS";
    public static final String EXTRA_SERIAL_DETAIL = "BUNDLE_SERIAL_DETAIL";
    private static final String LOG_TAG = SerialApplyActivity.class.getSimpleName();
    /**
     * Joined with LOG_TAG to form the network tag that cancelUploadRequests cancels.
     */
    private static final String UPLOAD_IMAGE_TAG = "uploadImageSync";
    /**
     * Request codes stored in requestCode. Only DESC and SIGN are passed to
     * startActivityForResult; the picture chooser is started with its own code, and its result
     * arrives through onEventMainThread instead.
     */
    private static final int REQUEST_CODE_PIC = 0x01;
    private static final int REQUEST_CODE_DESC = 0x02;
    private static final int REQUEST_CODE_SIGN = 0x03;
    /**
     * Limit in width units, where any char above 255 counts as 2 and all others as 1, so 28 allows
     * 14 CJK characters or 28 ASCII ones.
     */
    private static final int MAX_TITLE_LENGTH = 28;
    // 分类id
    private int articleClassId;
    // 连载封面
    private String serialPic;
    // 本地图片地址
    private String localPicPath;
    // 连载标题
    private String serialTitle;
    // 连载简介
    private String serialDescription;
    // 连载标签和标签名称
    private String tagId, tagName;
    // 连载更新状态,默认为连载中
    private String serialFinished = "1";
    // 连载目录顺序
    private int serialSort = 1;

    // 连载编辑时的数据
    private SerialDetail serialDetail;
    /**
     * Class id of the serial being edited, taken from serialDetail; it is sent to the edit request
     * and placed in the refresh event.
     */
    private String serialId;

    /**
     * Last request code chosen in onClick; it is only passed on to startActivityForResult there.
     */
    private int requestCode = REQUEST_CODE_PIC;
    /**
     * Set once a new local cover is picked; while editing, it decides whether the complete action
     * uploads a picture first or calls editSerial directly.
     */
    private boolean picChanged = false;

    // view
    private ScrollView scrollView;
    private ImageView serialPicView;
    private TextView serialPicEditView;
    private TextView serialTitleLabel;
    private EditText serialTitleInput;
    private TextView serialDescLabel;
    private TextView serialDescView;
    private TextView serialSignLabel;
    private TextView serialSignView;
    private TextView serialSignOption;
    private RelativeLayout signLayout;
    private RelativeLayout serializingLayout;
    private RelativeLayout indexSequenceLayout;
    private TextView serializingLabel;
    private TextView indexSequenceLabel;
    private SwitchButton serializingSwitch;
    private SwitchButton indexSequenceSwitch;
    private View dividerLine1;
    private View dividerLine2;
    private View dividerLine4;
    private View dividerLine5;
    private View dividerLine6;

    private CommonDialog exitDialog;
    /**
     * Glide request manager bound to this activity; it is used both for the remote cover when
     * editing and for previewing a picked local file.
     */
    private com.bumptech.glide.RequestManager imageLoader;

    // 进度对话框
    private Dialog progressDialog;
    /**
     * Rounds all four cover corners with radius 20 and margin 0, applied to every image loaded
     * into serialPicView.
     */
    private RoundedCornersTransformation cornerTransform;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_serial_apply;
    }

    /**
     * Cancels both the ticket request and the image upload by tag. Any exception is printed and
     * swallowed so that a cancel from the progress dialog cannot crash the screen.
     */
    private static void cancelUploadRequests() {
        try {
            OkHttpUtils.cancelOnMainThread("getTicket_AccountManager");
            OkHttpUtils.cancelOnMainThread(LOG_TAG + "_" + UPLOAD_IMAGE_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否含有尖括号左右括号存在
     *
     * @param input 待校验字符串
     * @return 是返回true,否则返回false
     */
    private boolean hasAngleBrackets(String input) {
        // The caller has already rejected an empty title, so input is non-null here.
        return input.contains("<") || input.contains(">");
    }

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 1 applies the night palette and resources; any other mode applies the day palette.
        if (mode != 1) {
            scrollView.setBackgroundColor(getResources().getColor(R.color.white));
            serialPicView.setImageResource(R.mipmap.serial_pic);
            serialPicEditView.setTextColor(0xffffffff);
            serialTitleLabel.setTextColor(0xff333333);
            serialTitleInput.setTextColor(0xff333333);
            serialTitleInput.setHintTextColor(0xff999999);
            serialDescLabel.setTextColor(0xff333333);
            serialDescView.setTextColor(0xff333333);
            serialDescView.setHintTextColor(0xff999999);
            serialSignLabel.setTextColor(0xff333333);
            serialSignView.setTextColor(0xff333333);
            serialSignOption.setTextColor(0xff999999);
            serializingLabel.setTextColor(0xff333333);
            indexSequenceLabel.setTextColor(0xff333333);

            serializingSwitch.setBackDrawableRes(R.drawable.switch_background);
            indexSequenceSwitch.setBackDrawableRes(R.drawable.switch_background);
            serializingSwitch.setThumbColor(getResources().getColorStateList(R.color.white));
            indexSequenceSwitch.setThumbColor(getResources().getColorStateList(R.color.white));

            dividerLine1.setBackgroundColor(0xffededed);
            dividerLine2.setBackgroundColor(0xffededed);
            dividerLine4.setBackgroundColor(0xffededed);
            dividerLine5.setBackgroundColor(0xffededed);
            dividerLine6.setBackgroundColor(0xffededed);
        } else {
            scrollView.setBackgroundColor(getResources().getColor(R.color.white_night));
            serialPicView.setImageResource(R.mipmap.serial_pic_night);
            serialPicView.setAlpha(0.6f);
            serialPicEditView.setTextColor(0xff999999);
            serialTitleLabel.setTextColor(0xff808080);
            serialTitleInput.setTextColor(0xff666666);
            serialTitleInput.setHintTextColor(0xff666666);
            serialDescLabel.setTextColor(0xff808080);
            serialDescView.setTextColor(0xff666666);
            serialDescView.setHintTextColor(0xff666666);
            serialSignLabel.setTextColor(0xff808080);
            serialSignView.setTextColor(0xff666666);
            serialSignOption.setTextColor(0xff666666);
            serializingLabel.setTextColor(0xff808080);
            indexSequenceLabel.setTextColor(0xff808080);

            serializingSwitch.setBackDrawableRes(R.drawable.switch_background_night);
            indexSequenceSwitch.setBackDrawableRes(R.drawable.switch_background_night);
            serializingSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));
            indexSequenceSwitch.setThumbColor(getResources().getColorStateList(R.color.color_other_night3));

            dividerLine1.setBackgroundColor(0xff2e2e2e);
            dividerLine2.setBackgroundColor(0xff2e2e2e);
            dividerLine4.setBackgroundColor(0xff2e2e2e);
            dividerLine5.setBackgroundColor(0xff2e2e2e);
            dividerLine6.setBackgroundColor(0xff2e2e2e);
        }
    }

    @Override
    protected void findViewById() {
        scrollView = (ScrollView) findViewById(R.id.myScrollView);
        // The loader and the corner transform are created here because initData and
        // onEventMainThread load images through them.
        imageLoader = com.bumptech.glide.Glide.with(this);
        serialPicView = (ImageView) findViewById(R.id.iv_serial_pic);
        serialPicEditView = (TextView) findViewById(R.id.tv_serial_pic_edit);
        serialTitleLabel = (TextView) findViewById(R.id.serial_title);
        serialTitleInput = (EditText) findViewById(R.id.et_serial_title);
        serialDescLabel = (TextView) findViewById(R.id.serial_desc);
        serialDescView = (TextView) findViewById(R.id.tv_serial_desc);
        serialSignLabel = (TextView) findViewById(R.id.serial_sign);
        serialSignView = (TextView) findViewById(R.id.tv_serial_sign);
        serialSignOption = (TextView) findViewById(R.id.serial_sign_option);
        signLayout = (RelativeLayout) findViewById(R.id.layout_serial_sign);
        serializingLayout = (RelativeLayout) findViewById(R.id.serializing_layout);
        indexSequenceLayout = (RelativeLayout) findViewById(R.id.index_sequence_layout);
        serializingLabel = (TextView) findViewById(R.id.tv_serializing);
        indexSequenceLabel = (TextView) findViewById(R.id.tv_index_sequence);
        serializingSwitch = (SwitchButton) findViewById(R.id.btn_serializing);
        indexSequenceSwitch = (SwitchButton) findViewById(R.id.btn_index_sequence);

        dividerLine1 = findViewById(R.id.divider_line1);
        dividerLine2 = findViewById(R.id.divider_line2);
        dividerLine4 = findViewById(R.id.divider_line4);
        dividerLine5 = findViewById(R.id.divider_line5);
        dividerLine6 = findViewById(R.id.divider_line6);
        // This activity handles clicks on the cover, description and tag rows and changes to both
        // switches; see onClick and onCheckedChanged.
        serialPicView.setOnClickListener(this);
        serialDescView.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        serializingSwitch.setOnCheckedChangeListener(this);
        indexSequenceSwitch.setOnCheckedChangeListener(this);
        // Uses Glide's shared bitmap pool so that rounding reuses pooled bitmaps.
        cornerTransform = new RoundedCornersTransformation(com.bumptech.glide.Glide.get(this).getBitmapPool(),
                20, 0,
                RoundedCornersTransformation.CornerType.ALL);

        // 限制连载标题输入
        serialTitleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reads the live EditText content instead of s, because the setText calls below
                // re-enter this listener with the rewritten text.
                String str = serialTitleInput.getText().toString();
                // replaceAll takes a regex, and a single space matches each space, so every space
                // is removed. The cursor then moves to the end, because setText resets the
                // selection.
                if (str.contains(" ")) {
                    str = str.replaceAll(" ", "");
                    serialTitleInput.setText(str);
                    serialTitleInput.setSelection(serialTitleInput.length());
                }

                // Only runs when StringUtils reports that the text exceeds the limit. The loop
                // finds the first char whose running width passes 28 and keeps everything before
                // it.
                if (!StringUtils.isWithinLength(str,
                        MAX_TITLE_LENGTH)) {
                    // 按字节长度截断过长的标题
                    char[] tempChars = str.toCharArray();
                    int sumLength = 0;
                    int index = 0;
                    for (int i = 0; i < tempChars.length; i++) {
                        char temp = tempChars[i];
                        // Example: 15 CJK characters reach widths 2, 4, … 28 at i = 13, and 30 at
                        // i = 14, so index becomes 14 and 14 characters (28 units) are kept.
                        sumLength += temp > 255 ? 2 : 1;
                        if (sumLength > MAX_TITLE_LENGTH) {
                            index = i;
                            break;
                        }
                    }

                    // String.valueOf(char[], offset, count) copies chars 0 to index-1; the
                    // re-entered listener then sees text within the limit and leaves it alone.
                    str = String.valueOf(tempChars, 0, index);
                    serialTitleInput.setText(str);
                    serialTitleInput.setSelection(serialTitleInput.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView centerTitle) {
        if (serialDetail != null) {
            centerTitle.setText(R.string.edit_serial);
        } else {
            centerTitle.setText(R.string.apply_serial);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Form state is restored only from savedInstanceState. Without a bundle the fields
            // keep their defaults, and the visibility branches below are skipped.
            ArticleClass articleClass = savedInstanceState.getParcelable(EXTRA_ARTICLE_CLASS);
            if (articleClass != null) {
                articleClassId = articleClass.getClass_id();
            }

            serialDetail = (SerialDetail) savedInstanceState.getSerializable(EXTRA_SERIAL_DETAIL);
            if (serialDetail != null) {
                serializingLayout.setVisibility(View.VISIBLE);
                indexSequenceLayout.setVisibility(View.VISIBLE);
                serialId = serialDetail.getClass_id();
                serialPic = serialDetail.getSerial_pic();
                // The placeholder follows themeMode, so a night-mode screen shows the night cover
                // while the remote image loads.
                imageLoader.load(serialPic)
                        .placeholder(themeMode == 0 ? R.mipmap.serial_pic :
                                R.mipmap.serial_pic_night).bitmapTransform(cornerTransform).dontAnimate().into(serialPicView);
                // Finished flag and sort order are kept as the server values ("1" or "2", and 1 or
                // 2) so that editSerial can compare against serialDetail.
                serialFinished = String.valueOf(serialDetail.getSerial_is_finished());
                serialSort = serialDetail.getSerial_sort();
                serialTitle = serialDetail.getSerial_title();
                serialTitleInput.setText(serialTitle);
                serialTitleInput.setSelection(serialTitle.length());
                serialDescription = serialDetail.getSerial_description();
                serialDescView.setText(serialDescription);
                tagId = String.valueOf(serialDetail.getTag_id());
                tagName = serialDetail.getTag_name();
                // For tag id 49 the tag label stays blank while tagId and tagName are still
                // stored; onActivityResult applies the same rule to "49".
                if (serialDetail.getTag_id() != 49) {
                    serialSignView.setText(tagName);
                }

                serialPicEditView.setVisibility(View.VISIBLE);
            } else {
                serializingLayout.setVisibility(View.GONE);
                indexSequenceLayout.setVisibility(View.GONE);
                serialPicEditView.setVisibility(View.GONE);
            }
        }

        // Syncs both switches with the fields without animation: "1" means serializing is on, and
        // sort 1 means the order switch is on.
        serializingSwitch.setCheckedImmediately("1".equals(serialFinished));
        indexSequenceSwitch.setCheckedImmediately(serialSort == 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
        // The inflated menu's first item is relabeled as the complete action;
        // onOptionsItemSelected identifies it by R.id.menu_item_public.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle(R.string.common_complete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Completes the form. Edit-mode short-circuits come first, then the title, description and
        // cover checks, then either upload-then-submit or a direct editSerial. Each rejected path
        // returns before the button is disabled, so the user can tap again.
        if (item.getItemId() == R.id.menu_item_public) {
            // 完成按钮响应
            serialTitle = serialTitleInput.getText().toString();

            // When every edited value matches serialDetail and no local cover was picked, the
            // screen shows the success toast and closes without sending a request.
            if (serialDetail != null) {
                // 判断连载信息是否修改
                if (serialPic.equals(serialDetail.getSerial_pic())
                        && localPicPath == null
                        && serialTitle.equals(serialDetail.getSerial_title())
                        && serialDescription.equals(serialDetail
                        .getSerial_description())
                        && tagName.equals(serialDetail.getTag_name())
                        && serialFinished.equals(String.valueOf(serialDetail
                        .getSerial_is_finished()))
                        && serialSort == serialDetail.getSerial_sort()) {
                    // 连载信息未修改,提示用户并直接退出不发送请求
                    ToastUtils.makeShortToast(this, R.string.theme_edit_succ);
                    finish();
                    return super.onOptionsItemSelected(item);
                } else if (serialDetail.getSerial_update_surplus_count() <= 0
                        && !serialTitle.equals(serialDetail.getSerial_title())) {
                    // A changed title is refused when the server reports no remaining update count
                    // (zero or less); other field changes can still go through.
                    ToastUtils.makeShortToast(this,
                            R.string.serial_title_upperlimit);
                    return super.onOptionsItemSelected(item);
                }
            }

            // Only checked on submit; title changes made while typing only strip spaces and trim
            // length.
            if (TextUtils.isEmpty(serialTitle)) {
                ToastUtils.showToast(this, "连载标题不能为空");
                return super.onOptionsItemSelected(item);
            } else if (hasAngleBrackets(serialTitle)) {
                ToastUtils.makeShortToast(this,
                        R.string.serial_tip_input_warn);
                return super.onOptionsItemSelected(item);
            }

            if (TextUtils.isEmpty(serialDescription)) {
                ToastUtils.showToast(this, "连载简介不能为空");
                return super.onOptionsItemSelected(item);
            }

            // A remote URL (edit mode) or a picked local file satisfies the cover requirement.
            if (TextUtils.isEmpty(serialPic) && TextUtils.isEmpty(localPicPath)) {
                ToastUtils.showToast(this, "连载封面不能为空");
                return super.onOptionsItemSelected(item);
            }

            // New applications always go through the upload path. Edits upload only after a new
            // cover is picked, and a successful upload replaces serialPic with the returned URL.
            if (serialDetail == null || picChanged) {
                // Disabled to block duplicate submits; showError, onUploadFailed and the
                // progress-dialog cancel re-enable it.
                item.setEnabled(false);
                // 上传图片
                if (progressDialog == null) {
                    // Created on the first submit and reused. Cancelling it aborts the upload
                    // requests and re-enables the complete button captured from this call.
                    progressDialog = SinaProgressDialog
                            .create(SerialApplyActivity.this, "", false, new Dialog.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog1) {
                                    // 停止上传图片
                                    cancelUploadRequests();
                                    // 设置点击可用
                                    item.setEnabled(true);
                                }
                            });
                }
                // Uploads localPicPath and, through the callbacks, continues into applySerial or
                // editSerial once a URL is returned.
                ImageUploader.uploadImage(this, localPicPath,
                        2,
                        new ImageUploader.UploadCallback() {
                            @Override
                            public void onStart() {
                                // Shows the progress dialog only if it is not already visible, so
                                // repeated submits reuse one window.
                                if (progressDialog != null
                                        && !progressDialog
                                        .isShowing()) {
                                    progressDialog.show();
                                }
                            }

                            @Override
                            public void onFinish() {
                                // The finishing check avoids dismissing a dialog whose activity is
                                // going away; onDestroy dismisses it in that case.
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // Only a non-empty String counts as a successful upload. Any other
                                // result, or an empty URL, is treated as a failure and re-enables
                                // the complete button.
                                if (result instanceof String) {
                                    String imgUrl = (String) result;
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        // 上传图片失败
                                        onUploadFailed();
                                    } else {
                                        serialPic = imgUrl;
                                        if (serialDetail != null) {
                                            editSerial();
                                        } else {
                                            applySerial();
                                        }
                                    }
                                } else {
                                    // 如果未返回URL字段
                                    onUploadFailed();
                                }
                            }

                            @Override
                            public void onFail() {
                            }
                        });
            } else {
                // 图片未变化，直接提交数据
                item.setEnabled(false);
                // The cover is unchanged, so editSerial sends an empty picture field and only the
                // changed text and flags.
                editSerial();
            }
        }

        // Every path returns the superclass result, so closing or staying on the screen is decided
        // only by the branches above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 申请连载
     */
    private void applySerial() {
        // Sends the class id, cover URL, title, description and tag id. Success opens the non-edit
        // result dialog; a request failure shows the response tag and a rejected result shows its
        // message.
        new SerialApplyRequest().applySerial(new SerialApplyRequest.SerialApplyCallback(LOG_TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialApply> response) {
                // showError also re-enables the complete button so the user can retry.
                showError(response.getTag());
            }

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataSerialApply) {
                    DataSerialApply tempData = (DataSerialApply) result;
                    // A parsed response whose isSucc is false is shown through its msg instead of
                    // the result dialog.
                    if (tempData.isSucc()) {
                        showResultDialog(false);
                    } else {
                        showError(tempData.getMsg());
                    }
                }
            }
        }, articleClassId, serialPic, serialTitle, serialDescription, tagId);
    }

    /**
     * 编辑连载
     */
    private void editSerial() {
        SerialEditRequest request = new SerialEditRequest();
        // Each value is sent only when it differs from serialDetail, and unchanged ones become "".
        // For example, changing only the directory order from 1 to 2 sends tempSort "2" and "" for
        // all the other fields.
        final String tempPic = serialPic.equals(serialDetail.getSerial_pic()) ? "" : serialPic;
        final String tempTitle = serialTitle.equals(serialDetail.getSerial_title()) ? "" : serialTitle;
        final String tempDesc = serialDescription.equals(serialDetail.getSerial_description()) ? "" : serialDescription;
        final String tempTagId = tagId.equals(String.valueOf(serialDetail.getTag_id())) ? "" : tagId;
        final String tempFinished = serialFinished.equals(String.valueOf(serialDetail.getSerial_is_finished())) ? "" : serialFinished;
        final String tempSort = serialSort == serialDetail.getSerial_sort() ? "" : "" + serialSort;
        request.requestEdit(new SerialEditRequest.SerialEditCallback(LOG_TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialApply> response) {
                showError(response.getTag());
            }

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataSerialApply) {
                    DataSerialApply tempData = (DataSerialApply) result;
                    if (tempData.isSucc()) {
                        // With no cover, title or description change (for example only the
                        // finished or sort switch moved), the edit completes at once: toast,
                        // refresh event, finish. Otherwise the result dialog is shown.
                        if (TextUtils.isEmpty(tempPic) && TextUtils.isEmpty(tempTitle) && TextUtils.isEmpty(tempDesc)) {
                            ToastUtils.makeShortToast(SerialApplyActivity.this, R.string.serial_edit_succ);
                            // The refresh event carries the login uid and the serial id, so
                            // listeners can reload this serial's detail page.
                            de.greenrobot.event.EventBus.getDefault().post(new SerialDetailRefreshEvent(BlogApplication.getInstance().getLoginUid(), serialId + ""));
                            SerialApplyActivity.this.finish();
                        } else {
                            showResultDialog(true);
                        }
                    } else {
                        showError(tempData.getMsg());
                    }
                }
            }
        }, serialId, tempPic, tempTitle, tempDesc, tempTagId, tempFinished, tempSort);
    }

    /**
     * 请求失败提示并恢复完成按钮
     */
    private void showError(String msg) {
        // Shows the message, then finds the complete item in the toolbar menu and re-enables it
        // after the earlier disable.
        ToastUtils.showToast(this, msg);
        if (mToolbar != null && mToolbar.getMenu().size() > 0) {
            MenuItem menuItem = mToolbar.getMenu().findItem(R.id.menu_item_public);
            if (menuItem != null) {
                menuItem.setEnabled(true);
            }
        }
    }

    /**
     * Confirms a submitted apply or edit with a fixed message. Both buttons close it: an edit
     * posts the refresh event and finishes, and an apply opens the main activity.
     */
    private void showResultDialog(final boolean isEdit) {
        final CommonDialog resultDialog = new CommonDialog(this, themeMode);
        if (isEdit) {
            resultDialog.setMessage("修改已提交审核！我们会在3个工作日内回复审核结果，请注意查收私信。");
        } else {
            resultDialog.setMessage("连载申请提交成功！我们会在3个工作日内回复审核结果，请注意查收私信。");
        }
        resultDialog.setLeftButtonText(R.string.theme_create_exit);
        resultDialog.setRightButtonText(R.string.common_ok);
        // Each callback dismisses through the captured resultDialog reference and then runs the
        // same branch, so the left and right buttons behave identically.
        resultDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                resultDialog.dismiss();
                if (isEdit) {
                    de.greenrobot.event.EventBus.getDefault().post(new SerialDetailRefreshEvent(BlogApplication.getInstance().getLoginUid(), serialId + ""));
                    // 连载信息更新数据，通知刷新连载原始页
                    SerialApplyActivity.this.finish();
                } else {
                    ActivityNavigator.startMainActivity(SerialApplyActivity.this);
                }
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                resultDialog.dismiss();
                if (isEdit) {
                    de.greenrobot.event.EventBus.getDefault().post(new SerialDetailRefreshEvent(BlogApplication.getInstance().getLoginUid(), serialId + ""));
                    SerialApplyActivity.this.finish();
                } else {
                    ActivityNavigator.startMainActivity(SerialApplyActivity.this);
                }
            }
        });
        resultDialog.show();
    }

    /**
     * Built once with its texts, then reused; the early return stops a second show or listener
     * swap while it is visible.
     */
    private void showExitConfirm() {
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this, themeMode);
            exitDialog.setMessage(R.string.theme_exit_edit);
            exitDialog.setLeftButtonText(R.string.theme_create_cacel);
            exitDialog.setRightButtonText(R.string.theme_create_exit);
        }

        if (exitDialog.isShowing()) {
            return;
        }

        // The listener is set again on each call. Cancel only closes the dialog, while the exit
        // button closes it and finishes the screen, discarding the form.
        exitDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                SerialApplyActivity.this.finish();
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches on requestCode only, without checking resultCode, so any return that carries
        // data updates the form.
        if (requestCode == REQUEST_CODE_DESC) {
            // 连载简介返回
            if (data != null) {
                serialDescription = data.getStringExtra(ThemeAddDescActivity.EXTRA_DESC);
                serialDescView.setText(serialDescription);
            }

            // Without returned data the previous description is kept; when it is empty, the hint
            // is restored.
            if (TextUtils.isEmpty(serialDescription)) {
                serialDescView.setHint(R.string.serial_apply_desc_hint);
            }
        } else if (requestCode == REQUEST_CODE_SIGN) {
            // 连载标签返回
            if (data != null) {
                // Tag id and name arrive as strings from SerialApplySignActivity under the same
                // keys that onClick uses to preselect the current tag.
                tagId = data.getStringExtra("BUNDLE_SIGN_ID");
                tagName = data.getStringExtra("BUNDLE_SIGN_NAME");

                // Tag "49" shows a blank label while its id and name are still stored and
                // submitted.
                serialSignView.setText("49".equals(tagId) ? "" : tagName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_serial_pic:
                // 连载封面
                requestCode = REQUEST_CODE_PIC;
                // The chooser returns through onEventMainThread, not onActivityResult, which is
                // why requestCode is only recorded here.
                ActivityNavigator.startChoosePicWithMultiplier(this, 101, themeMode, 1.3263158F);
                break;
            case R.id.tv_serial_desc:
                // 连载简介
                requestCode = REQUEST_CODE_DESC;
                Intent intent = new Intent(SerialApplyActivity.this, ThemeAddDescActivity.class);
                // Refreshes serialDescription from the view before handing it to the editor, so
                // the editor opens with what is currently displayed.
                serialDescription = serialDescView.getText().toString();
                intent.putExtra(ThemeAddDescActivity.EXTRA_DESC, serialDescription);
                intent.putExtra(ThemeAddDescActivity.EXTRA_TYPE, ThemeAddDescActivity.TYPE_SERIAL);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.layout_serial_sign:
                requestCode = REQUEST_CODE_SIGN;
                Intent intent1 = new Intent(this, SerialApplySignActivity.class);
                // Passes the current tag only when one is set, so a first selection starts without
                // a preset.
                if (!TextUtils.isEmpty(tagId)) {
                    intent1.putExtra("BUNDLE_SIGN_ID", tagId);
                }
                startActivityForResult(intent1, requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 未填写任何内容时直接退出,否则弹框确认
        if (TextUtils.isEmpty(serialPic) && TextUtils.isEmpty(localPicPath)
                && TextUtils.isEmpty(serialTitleInput.getText()) && TextUtils.isEmpty(serialDescView.getText())
                && TextUtils.isEmpty(serialSignView.getText())) {
            // Counts as empty only when cover, title, description and tag label are all blank; a
            // tag 49 selection leaves the label blank and so counts as empty here.
            super.onBackPressed();
        } else {
            showExitConfirm();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so that a dialog shown during an upload is not left attached to a
        // destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking either switch stores 2 and checking stores 1; editSerial compares these
        // values with serialDetail to decide whether to send them.
        switch (buttonView.getId()) {
            case R.id.btn_serializing:
                if (isChecked) {
                    serialFinished = "1";
                } else {
                    serialFinished = "2";
                }
                break;
            case R.id.btn_index_sequence:
                if (isChecked) {
                    serialSort = 1;
                } else {
                    serialSort = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 图片上传失败
     */
    public void onUploadFailed() {
        // Skips the toast and menu update once the screen is closing.
        if (isFinishing()) {
            return;
        }
        ToastUtils.makeShortToast(this, R.string.toast_upload_img_failed);
        if (mToolbar != null && mToolbar.getMenu().size() > 0) {
            MenuItem menuItem = mToolbar.getMenu().findItem(R.id.menu_item_public);
            if (menuItem != null) {
                menuItem.setEnabled(true);
            }
        }
    }

    /**
     * 选择图片返回
     */
    public void onEventMainThread(BlogEvent event) {
        // Takes the picked cover from a TYPE_CHANGE_PIC event on the main thread; other event
        // types, null data and non-MediaInfo data are ignored.
        if (event != null) {
            switch (event.eventType) {
                case TYPE_CHANGE_PIC:
                    Object obj = event.data;
                    if (obj == null) {
                        break;
                    }
                    if (obj instanceof MediaInfo) {
                        MediaInfo mediaInfo = (MediaInfo) obj;
                        // Sets picChanged and localPicPath together, so the next submit uploads
                        // this file even in edit mode.
                        picChanged = true;
                        localPicPath = mediaInfo.getFilePath();
                        // Previews the local file with the same placeholder and rounded corners as
                        // the remote cover.
                        imageLoader.load(new File(localPicPath))
                                .placeholder(themeMode == 0
                                        ? R.mipmap.serial_pic : R.mipmap.serial_pic_night).bitmapTransform(cornerTransform)
                                .dontAnimate().into(serialPicView);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
