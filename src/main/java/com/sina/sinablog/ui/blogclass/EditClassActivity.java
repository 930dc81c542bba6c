/*
 * Form for adding a new article class or renaming an existing one, chosen by pageType. As the user
 * types, onTextChanged removes spaces and cuts the name to MAX_LENGTH weighted units, where a char
 * above 0xFF counts as two. The complete button or menu item calls attemptSubmit. It sends guests
 * to login, ignores empty input, rejects names with angle brackets, and then sends an add or edit
 * request through ArticleClassApi. On success it posts a BlogEvent carrying the returned class and
 * closes. A successful edit also writes the new name into the local article tables first. Failures
 * show a toast or are passed to CommentErrorHandler.
 */
package com.sina.sinablog.ui.blogclass;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataClass;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleClassApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.StringUtils;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class EditClassActivity extends BaseActivity implements
		TextWatcher, Toolbar.OnMenuItemClickListener, View.OnClickListener {

	/**
	 * pageType is restored from saved state under this key and must be one of the two constants
	 * below to allow submitting.
	 */
	public static final String WHICH_ACTIVITY_KEY = "bundle_which_activity";
	public static final int PAGE_TYPE_ADD = 1;
	public static final int PAGE_TYPE_EDIT = 2;

	public static final String CLASS_ID_KEY = "bundle_class_id_key";
	public static final String CLASS_NAME_KEY = "bundle_class_name_key";

	/**
	 * Limit in weighted units, not chars: 28 ASCII chars or 14 chars above 0xFF.
	 */
	public static final int MAX_LENGTH = 28;
	private static final String TAG = EditClassActivity.class.getSimpleName();
	
	private EditText inputEdit;
	private ImageView deleteView;
	
	private LinearLayout rootLayout;
	private LinearLayout editLayout;
	private View dividerView;
	private TextView completeView;
	private ImageView backView;
	private TextView titleView;

	private ProgressDialog progressDialog;
	/**
	 * These defaults are replaced by string resources in initData.
	 */
	private String addFailMessage = "添加分类失败";
	private String editFailMessage = "保存失败";
	private String editSuccessMessage = "保存成功";
	private String addSuccessMessage = "添加分类成功";
	private String centerTitle = "博文分类";
	
	// Current operation, refer to PAGE_TYPE_ADD & PAGE_TYPE_EDIT
	private int pageType;
	
	private String className;
	private int classId;

	/**
	 * Set when a request is sent and cleared in its callbacks; attemptSubmit returns early while
	 * it is true, so repeated taps send only one request.
	 */
	private boolean isRequesting = false;

    private ArticleClassApi classRequest;
	
	private void submitAddClass() {
		isRequesting = true;

        // Trimmed here as in attemptSubmit, so the name sent matches the one that was checked.
        final String className = inputEdit.getText().toString().trim();
        classRequest.addClass(new ArticleClassApi.ArticleClassRequest(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataClass> error) {
                isRequesting = false;
                if (isFinishing()) {
                    return;
                }

                // Only failure toasts and error handling check isFinishing; the success toast is
                // shown even while closing.
                ToastUtils.makeShortToast(EditClassActivity.this, addFailMessage);
            }

            @Override
            public void onRequestSucc(Object response) {
                isRequesting = false;
                if (response instanceof DataClass) {
                    DataClass dataClass = (DataClass) response;
                    if (dataClass.isSucc()) {
                        ToastUtils.makeShortToast(EditClassActivity.this, addSuccessMessage);
                        // Listeners such as ArticleClassListActivity refresh their list on this
                        // event.
                        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CLASS_ADD, dataClass.data));
                        finish();
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        // Special codes are handled by CommentErrorHandler with the current theme
                        // instead of showing a toast.
                        if (CommentErrorHandler.isSpecialCode(dataClass.getCode())) {
                            CommentErrorHandler.handleSpecialCodeError(EditClassActivity.this, themeMode, dataClass.getCode());
                        } else if (!"S10003".equals(dataClass.getCode())) {
                            String message = addFailMessage;
                            if (!TextUtils.isEmpty(dataClass.getMsg())) {
                                // replace removes every case-sensitive "id" substring, including
                                // inside words: "invalid" becomes "inval". An empty message keeps
                                // the default failure text.
                                message = dataClass.getMsg().replace("id", "");
                            }
                            ToastUtils.makeShortToast(EditClassActivity.this, message);
                        }
                    }
                }
            }
        }, className);
	}
	
	private void submitEditClass() {
		isRequesting = true;

        final String className = inputEdit.getText().toString().trim();
        classRequest.editClass(new ArticleClassApi.ArticleClassRequest(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataClass> error) {
                if (isFinishing()) {
                    return;
                }
                isRequesting = false;
                ToastUtils.makeShortToast(EditClassActivity.this, editFailMessage);
            }

            @Override
            public void onRequestSucc(Object response) {
                isRequesting = false;

                if (response instanceof DataClass) {
                    DataClass dataClass = (DataClass)response;

                    if (dataClass.isSucc()) {
                        // Local article rows and content get the returned id and name before the
                        // isFinishing check, so they are updated even if the screen is already
                        // closing.
                        ArticleTable.updateClassId(dataClass.data.getClass_id(), dataClass.data.getClass_name());
                        ArticleContentDao.updateClassName(dataClass.data.getClass_id(), dataClass.data.getClass_name());
                        if (isFinishing()) {
                            return;
                        }
                        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CLASS_ADD, dataClass.data));
                        ToastUtils.makeShortToast(EditClassActivity.this, editSuccessMessage);
                        finish();
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        if (CommentErrorHandler.isSpecialCode(dataClass.getCode())) {
                            CommentErrorHandler.handleSpecialCodeError(EditClassActivity.this, themeMode, dataClass.getCode());
                        } else if (!"S10003".equals(dataClass.getCode())) {
                            String message = editFailMessage;
                            if (!TextUtils.isEmpty(dataClass.getMsg())) {
                                message = dataClass.getMsg().replace("id", "");
                            }
                            ToastUtils.makeShortToast(EditClassActivity.this, message);
                        }
                    }
                }
            }
        }, String.valueOf(classId), className);


	}
	
	private void attemptSubmit() {
        // Guests are sent to login and no request is made.
        if (LoginManager.getInstance().isGuest()) {
            ActivityNavigator.startLoginOrMain(this, false);
        } else {
            if (isRequesting) {
                return;
            }

            final String className = inputEdit.getText().toString().trim();
            // A name that is empty after trimming is ignored without any message.
            if (TextUtils.isEmpty(className)) {
                return;
            }
            // Names with angle brackets are refused with a warning toast.
            if (className.contains("<") || className.contains(">")) {
                ToastUtils.makeShortToast(this, R.string.class_tip_input_warn);
                return;
            }

            // A pageType other than ADD or EDIT sends nothing.
            if (pageType == PAGE_TYPE_ADD) {
                submitAddClass();

            } else if (pageType == PAGE_TYPE_EDIT) {
                submitEditClass();
            }
        }
	}

	@Override
	protected void applyTheme(int themeMode) {
		super.applyTheme(themeMode);
        // Mode 1 selects the night palette for backgrounds, divider, input colors and icons; every
        // other mode uses the day palette.
        if (themeMode != 1) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line));
            editLayout.setBackgroundResource(R.drawable.edit_nick_bg);
            inputEdit.setTextColor(getResources().getColor(R.color.c_333333));
            inputEdit.setHintTextColor(getResources().getColor(R.color.c_e2e2e2));
            deleteView.setBackgroundResource(R.mipmap.icon_del1);
            backView.setImageResource(R.drawable.common_back_dark);
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            editLayout.setBackgroundResource(R.drawable.edit_nick_bg_night);
            inputEdit.setTextColor(getResources().getColor(R.color.c_333333_night));
            inputEdit.setHintTextColor(getResources().getColor(R.color.c_666666));
            deleteView.setBackgroundResource(R.mipmap.icon_delete_normal_night);
            backView.setImageResource(R.drawable.common_back_dark_night);
        }
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_class;
	}

	@Override
	protected void findViewById() {
		titleView = (TextView) findViewById(R.id.tv_title);
		completeView = (TextView)findViewById(R.id.tv_complete);
		completeView.setOnClickListener(this);
		backView = (ImageView)findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		inputEdit=(EditText)findViewById(R.id.et_edit_class_input);
		deleteView=(ImageView)findViewById(R.id.iv_edit_class_delete);

		rootLayout = (LinearLayout) findViewById(R.id.edit_class_layout);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		dividerView = findViewById(R.id.divider_line);

		// The listener is attached before setText(""), so that call already runs onTextChanged;
		// the delete icon is then hidden explicitly.
		inputEdit.addTextChangedListener(this);
		inputEdit.setText("");
		deleteView.setVisibility(View.INVISIBLE);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which hides this icon again.
				inputEdit.setText("");
			}
		});
	}

	@Override
	protected void initCenterTitle(TextView centerTitle) {
		centerTitle.setText(this.centerTitle);
		if (titleView != null) {
			titleView.setText(this.centerTitle);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
        // The fail and success texts from resources replace the field defaults.
        classRequest = new ArticleClassApi();
		
		addFailMessage = getString(R.string.class_tip_err_add);
		editFailMessage = getString(R.string.class_tip_err_edit);
		addSuccessMessage = getString(R.string.class_tip_succ_add);
		editSuccessMessage = getString(R.string.class_tip_succ_edit);
		
		// Get page type
		if (savedInstanceState != null) {
			pageType = savedInstanceState.getInt(WHICH_ACTIVITY_KEY);
		}
		
        if (pageType == PAGE_TYPE_ADD) {
            // Set activity title
            centerTitle = getString(R.string.class_add);

        } else if (pageType == PAGE_TYPE_EDIT) {
            // Set activity title
            centerTitle = getString(R.string.class_edit);

            if (savedInstanceState != null) {
                // Missing values fall back to id -1 and an empty name; an empty name leaves the
                // input blank.
                classId = savedInstanceState.getInt(CLASS_ID_KEY, -1);
                className = savedInstanceState.getString(CLASS_NAME_KEY, "");
            }

            if (!TextUtils.isEmpty(className)) {
                // Html.fromHtml turns HTML entities into plain characters, and the cursor moves to
                // the end of the text.
                inputEdit.setText(Html.fromHtml(className));
                inputEdit.setSelection(inputEdit.length());
            }
        }
		
	}

	@Override
	protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
		toolbar.setOnMenuItemClickListener(this);
		// The toolbar is hidden, so the layout's own title, back and complete views take its
		// place.
		toolbar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back and complete come from the layout views registered in findViewById.
		if (id == R.id.btn_back) {
			onBackPressed();
		} else if (id == R.id.tv_complete) {
			attemptSubmit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_blogclass_complete, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the flag as the activity is destroyed.
		isRequesting = false;
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false so toolbar menu clicks are not consumed here; the complete item is handled
		// in onOptionsItemSelected.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_complete:
			attemptSubmit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The delete icon shows only while there is text.
		if (deleteView != null) {
			deleteView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}

		String text = inputEdit.getText().toString();

		// Spaces are not allowed
		if (text.contains(" ")) {
			text = text.replaceAll(" ", "");
			inputEdit.setText(text);
			inputEdit.setSelection(inputEdit.length());
		}

		// Example: 27 ASCII chars plus one char above 0xFF gives 27 + 2 = 29 > 28, so endIndex is
		// 27 and that last char is removed.
		if (!StringUtils.isWithinLength(text, MAX_LENGTH)) {
			// Characters above 0xFF count double; cut at the first one that exceeds the limit
			char[] chars = text.toCharArray();
			int newTextLength = 0;
			int endIndex = 0;
			// endIndex is the index of the first char that pushes the total past MAX_LENGTH, so
			// only the chars before it are kept.
			for (int i = 0; i < chars.length; i++) {
				int codePoint = chars[i];
				newTextLength += codePoint > 255 ? 2 : 1;
				if (newTextLength > MAX_LENGTH) {
					endIndex = i;
					break;
				}
			}
			String newText = String.valueOf(chars, 0, endIndex);
			// setText calls this method again with the cut text.
			inputEdit.setText(newText);
			inputEdit.setSelection(inputEdit.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
