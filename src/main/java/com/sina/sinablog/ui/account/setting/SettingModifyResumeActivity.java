/*
 * Lets the user edit a blog resume text, limit its length while typing and save it to the server.
 * initData fills the field from saved state or the intent and adds a watcher that toasts on blank
 * text and trims input past 200 weighted units, counting characters in 0x4e00–0x9fbb as two.
 * resumeText holds the last accepted value: Back, the toolbar home button and Save compare the
 * field against it, and a difference leads to requestModifyResume directly or after a save dialog.
 * Before each request the old value goes to previousResumeText so a transport failure can put it
 * back.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserPrivateSetApi;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.utils.StringUtils;
import com.sina.sinablog.utils.ToastUtils;

public class SettingModifyResumeActivity extends BaseActivity {
    private static final String TAG = SettingModifyResumeActivity.class.getSimpleName();

    /**
     * Baseline for change checks; updated to the new text before each request and read by the
     * request and its success callback.
     */
    private String resumeText;
    private EditText resumeEdit;
    private TextView wordCountView;
    private RelativeLayout layout;
    private CommonDialog dialog;
    /**
     * Value to fall back to when a request fails in transport.
     */
    private String previousResumeText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_modify_resume;
    }

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 1 selects the _night colours and drawables, including the hint and word-count
        // colours; any other mode gets the day set.
        if (mode != 1) {
            layout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
            resumeEdit.setTextColor(getResources().getColor(R.color.c_333333));
            resumeEdit.setBackgroundResource(R.drawable.edit_resume_bg);
            resumeEdit.setHintTextColor(getResources().getColor(R.color.c_999999));
            wordCountView.setTextColor(getResources().getColor(R.color.c_999999));
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            resumeEdit.setTextColor(getResources().getColor(R.color.c_333333_night));
            resumeEdit.setBackgroundResource(R.drawable.edit_resume_bg_night);
            resumeEdit.setHintTextColor(getResources().getColor(R.color.c_666666));
            wordCountView.setTextColor(getResources().getColor(R.color.c_666666));
        }
    }

    @Override
    protected void findViewById() {
        resumeEdit = findViewById(R.id.resume_edit_text);
        wordCountView = findViewById(R.id.tv_100_words);
        layout = findViewById(R.id.setting_moidfy_resume_layout);
    }

    @Override
    protected void initCenterTitle(TextView centerTitle) {
        centerTitle.setText(R.string.edit_resume);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state has priority, so after recreation the baseline is the resume recorded in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            resumeText = savedInstanceState.getString("user_blog_resume");
        } else {
            Intent intent = getIntent();
            resumeText = intent.getStringExtra("user_blog_resume");
        }
        resumeEdit.setText(resumeText);
        // The cursor is put at the end and the field focused only when there is starting text.
        if (!TextUtils.isEmpty(resumeText)) {
            resumeEdit.setSelection(resumeText.length());
            resumeEdit.setFocusable(true);
            resumeEdit.setFocusableInTouchMode(true);
            resumeEdit.requestFocus();
        }
        resumeEdit.addTextChangedListener(new TextWatcher() {
            // Limit in weighted units: each CJK character counts two, any other character one.
            private final int maxLength = 200;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text that is blank once trimmed only shows the empty-resume toast and skips
                    // the length check.
                    String resume = resumeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(resume)) {
                        ToastUtils.makeShortToast(SettingModifyResumeActivity.this, "简介不能为空");
                        return;
                    }
                    if (StringUtils.isWithinLength(s, maxLength)) {
                        return;
                    }
                    // Each edit that goes past the limit shows the limit toast before the text is
                    // cut.
                    ToastUtils.makeShortToast(SettingModifyResumeActivity.this, R.string.resume_100_words);
                    String textContent = resume;
                    char[] textValue = textContent.toCharArray();
                    int sumLength = 0;
                    int index = 0;
                    // CJK characters count as two, everything else as one
                    for (int i = 0, size = textValue.length; i < size; i++) {
                        index++;
                        if (textValue[i] >= 0x4e00 && textValue[i] <= 0x9fbb) {
                            sumLength += 2;
                        } else {
                            sumLength += 1;
                        }
                        if (sumLength > maxLength) {
                            break;
                        }
                    }

                    // Example: 101 CJK characters give 202 at the 101st, so index 101 becomes 100
                    // and delete(100, 101) leaves 100 characters, exactly 200 units.
                    if (sumLength > maxLength) {
                        index--;
                        s.delete(index, textContent.length());
                    }
                    int st = s.length();
                    // Detaching the watcher stops setText from running this method again.
                    resumeEdit.removeTextChangedListener(this);
                    resumeEdit.setText(s);
                    resumeEdit.setSelection(st);
                    resumeEdit.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when the field matches the baseline; otherwise asks through the save
        // dialog.
        String resume = resumeEdit.getText().toString();
        if (resumeText.equals(resume)) {
            super.onBackPressed();
        } else {
            showSaveDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar home button goes through onBackPressed, so unsaved edits get the same
        // dialog.
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.menu_item_save) {
            String resume = resumeEdit.getText().toString();
            // Only a fully empty field is rejected here; a field with only spaces goes on to the
            // change check.
            if (TextUtils.isEmpty(resume)) {
                ToastUtils.makeShortToast(SettingModifyResumeActivity.this, "简介不能为空");
                return false;
            }
            // Saving unchanged text closes the screen without a request.
            if (resumeText.equals(resume)) {
                finish();
            } else {
                // The new text becomes the baseline before sending, since requestModifyResume
                // reads resumeText.
                previousResumeText = resumeText;
                resumeText = resume;
                requestModifyResume();
            }
        }
        // Every item is reported as not consumed.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the baseline, which after a pending save is the text being sent.
        outState.putString("user_blog_resume", resumeText);
        super.onSaveInstanceState(outState);
    }

    private void requestModifyResume() {
        // Sends whatever resumeText holds, so callers must set it first.
        UserPrivateSetApi UserPrivateSetApi = new UserPrivateSetApi();

        UserPrivateSetApi.UserPrivateSetRequest userTask = new UserPrivateSetApi.UserPrivateSetRequest(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataString) {
                    DataString dataString = (DataString) response;
                    String code = dataString.getCode();
                    String msg = dataString.getMsg();
                    // On "0" the new resume is stored, announced with a TYPE_CHANGE_USER_RESUME
                    // event and returned to the caller with RESULT_OK before finishing.
                    if ("0".equals(code)) {
                        UserInfoSP.getInstance().saveBlogResume(resumeText);
                        ToastUtils.makeShortToast(SettingModifyResumeActivity.this, "修改简介成功");
                        de.greenrobot.event.EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CHANGE_USER_RESUME, resumeText));
                        Intent intent = new Intent();
                        intent.putExtra("user_blog_resume", resumeText);
                        SettingModifyResumeActivity.this.setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Any other code only shows the server message; the screen stays open.
                        ToastUtils.makeShortToast(SettingModifyResumeActivity.this, msg);
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataString> response) {
                // Restores the baseline so a later Back or Save compares against the last accepted
                // text.
                resumeText = previousResumeText;
                ToastUtils.makeShortToast(SettingModifyResumeActivity.this, "修改简介失败");
            }
        };
        UserPrivateSetApi.setUserResume(userTask, resumeText);
    }

    private void showSaveDialog() {
        // The dialog is built once and reused on later calls.
        if (dialog == null) {
            dialog = new CommonDialog(this, themeMode);
            dialog.setMessage("是否保存修改内容？");
            dialog.setLeftButtonText(R.string.common_cancel);
            dialog.setRightButtonText(R.string.menu_item_save);
        }
        // A second Back while the dialog is up does not show it twice.
        if (dialog.isShowing())
            return;
        // The listener is set again on each show before the dialog opens.
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog commonDialog) {
                // Cancel drops the edits and closes the screen.
                commonDialog.dismiss();
                finish();
            }

            @Override
            public void fromSure(CommonDialog commonDialog) {
                commonDialog.dismiss();
                // Confirm repeats the Save path: an empty field only toasts, otherwise the old
                // baseline is kept and the current text is sent.
                if (TextUtils.isEmpty(resumeEdit.getText().toString())) {
                    ToastUtils.makeShortToast(SettingModifyResumeActivity.this, "简介不能为空");
                } else {
                    previousResumeText = resumeText;
                    resumeText = resumeEdit.getText().toString();
                    requestModifyResume();
                }
            }
        });
        dialog.show();
    }

}
