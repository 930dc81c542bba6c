/*
 * One list screen serves three settings, chosen by pageFrom: comment permission, private message
 * permission, or content text size. initData finds the current value, maps it to a row index in
 * selectedIndex and attaches TextSizeAdapter, which draws the rows and handles taps. A text size
 * tap is saved locally at once. A permission tap sends an edit request through UserInfoApi and, on
 * success, saves the value in UserInfoSP and sets resultMessage. onBackPressed returns
 * resultMessage to the caller only in the two permission modes.
 */
package com.sina.sinablog.ui.account.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.PrefsStore;
import com.sina.sinablog.utils.ToastUtils;

/**
 * 更改字体大小及评论、私信权限设置页面
 * 
 */
public class SettingChangeTextSizeActivity extends BaseActivity {
	
	private static final String TAG = SettingChangeTextSizeActivity.class.getSimpleName();

    private ListView listView;
    private TextSizeAdapter adapter;
    private LayoutInflater inflater;
    private PrefsStore prefs;

	/**
	 * Each label array lines up index by index with its value array, so a row position indexes
	 * both.
	 */
	private static int[] textSizeLabels = new int[] { R.string.text_size_small,
            R.string.text_size_normal, R.string.text_size_big,
            R.string.text_size_xbig };
    /**
     * Text size values are position + 1, which initData relies on when it computes selectedIndex
     * as selectedTextSize - 1.
     */
    private static int[] textSizeValues = new int[] { 1, 2,3,4 };

	private static int[] allowCommentLabels = new int[] { R.string.all_blog,
			R.string.my_fans, R.string.my_attention, R.string.close };
	/**
	 * Stored value 0 sits in the last slot, so a saved allow_comment of 0 selects the close label
	 * at index 3.
	 */
	private static int[] allowCommentValues = new int[] { 1, 2, 3, 0 };
    private static int[] privateMsgLabels = new int[] { R.string.all_blog, R.string.my_friends,
            R.string.my_attention, R.string.close };
    /**
     * These values pair with privateMsgLabels; a saved paper_set of 1 maps to index 3, the close
     * label.
     */
    private static int[] paperSetValues = new int[] { 0, 2, 3, 1 };

    /**
     * 12 selects comment permission, 13 selects private message permission, and any other value
     * selects text size. Read from the start extras or the saved state under "page_from".
     */
    private int pageFrom;
    /**
     * Set only after a permission edit succeeds; while it stays null or empty, onBackPressed falls
     * back to the normal back behavior.
     */
    private String resultMessage;

	/**
	 * Row drawn as checked and highlighted; the success callback also reads it to pick the label
	 * it reports.
	 */
	private int selectedIndex;
    private int selectedTextSize;


    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        switch (theme) {
            case 0:
                listView.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
                break;
            case 1:
                listView.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
                break;
        }
    }

    @Override
    protected void findViewById() {
        listView = (ListView)findViewById(R.id.list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_change_textsize;
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
		// Only 11, 12 and 13 set a title; any other value leaves the title view unchanged.
		switch (pageFrom) {
			case 11:
				tvCenterTitle.setText(R.string.content_text_size_setting);
				break;
			case 12:
				tvCenterTitle.setText(R.string.cmnt_authority);
				break;
			case 13:
				tvCenterTitle.setText(R.string.private_msg_authority);
				break;
		}

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // pageFrom must be restored before the branches below, which depend on it.
            pageFrom = savedInstanceState.getInt("page_from");
        }
        inflater = LayoutInflater.from(this);
        if (pageFrom == 12) {
            int allowComment = UserInfoSP.getInstance().loadUserSetting().getAllow_comment();
            // Linear scan; with no match, selectedIndex keeps its earlier value, which is 0 on a
            // fresh activity.
            for (int i = 0, arrayLen = allowCommentValues.length; i < arrayLen; i++) {
                if (allowComment == allowCommentValues[i]) {
                    selectedIndex = i;
                }
            }
        } else if (pageFrom == 13) {
            int paper_set = UserInfoSP.getInstance().loadUserSetting().getPaper_set();
            for (int i = 0, arrayLen = paperSetValues.length; i < arrayLen; i++) {
                if (paper_set == paperSetValues[i]) {
                    selectedIndex = i;
                }
            }
        } else {
            prefs = new PrefsStore(getApplicationContext(), "sp_file_textsize");
            // A missing preference defaults to 2, so selectedIndex becomes 1, the normal size row.
            selectedTextSize = prefs.getIntOrDefault("sp_key_textsize", 2);
            selectedIndex = selectedTextSize - 1;
        }
        // The adapter takes its colors from themeMode only once, at creation.
        adapter = new TextSizeAdapter(themeMode);
        listView.setAdapter(adapter);
        listView.setItemChecked(selectedIndex, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that initData shows the same mode after the activity is recreated.
        outState.putInt("page_from", pageFrom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button goes through onBackPressed so that the result handling there
        // also applies.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The message is returned only when the user settings load, a permission edit has set
        // resultMessage and the mode is 12 or 13; the starting intent is reused to carry it under
        // the message extra with RESULT_OK.
        if(UserInfoSP.getInstance() != null && UserInfoSP.getInstance().loadUserSetting() != null){
            if(!TextUtils.isEmpty(resultMessage)){
                if(pageFrom == 12 || pageFrom == 13){
                    Intent intent = getIntent();
                    intent.putExtra("message", resultMessage);
                    setResult(RESULT_OK, intent);
                    this.finish();
                }else{
                    super.onBackPressed();
                }
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    public class TextSizeAdapter extends BaseAdapter {

        private int textColor;
        private float iconAlpha;
        private int dividerColor;
        private int itemBackgroundColor;


        public TextSizeAdapter(int theme) {
            initColors(theme);
        }

        /**
         * Theme 0 gives dark text on white and theme 1 grey text on near black with a faded icon;
         * any other theme leaves all four fields at zero.
         */
        private void initColors(int themeMode) {
            switch (themeMode) {
                case 0:
                    textColor = 0xff333333;
                    iconAlpha = 1.0f;
                    dividerColor = 0xffededed;
                    itemBackgroundColor = 0xffffffff;
                    break;
                case 1:
                    textColor = 0xff808080;
                    iconAlpha = 0.4f;
                    dividerColor = 0xff2e2e2e;
                    itemBackgroundColor = 0xff191919;
                    break;
            }
        }

        /**
         * -1 marks the setting that is not changing; the success callback checks that marker to
         * decide which label to report and which value to save in UserInfoSP. On failure nothing
         * is stored and resultMessage keeps its value.
         */
        private void requestSetting(final int paperSet, final int allowComment){
            UserInfoApi userInfoApi = new UserInfoApi();
            userInfoApi.editUserInfoDetailed(new UserInfoApi.EditUserInfoTask(TAG){

                @Override
                public void onRequestSucc(Object o) {
                    if(paperSet == -1){
                        // selectedIndex is read when the response arrives, not when the request
                        // was sent.
                        resultMessage = getString(allowCommentLabels[selectedIndex]);
                        UserInfoSP.getInstance().saveAllowComment(allowComment);
                    }else if(allowComment == -1){
                        resultMessage = getString(privateMsgLabels[selectedIndex]);
                        UserInfoSP.getInstance().savePaperSet(paperSet);
                    }
                }

                @Override
                public void onRequestFail(ResponseResult<DataString> apiResponse) {

                }
            },"","","", paperSet, allowComment);
        }

        @Override
        public int getCount() {
            // The row count follows pageFrom the same way the label choice in getView does.
            switch (pageFrom) {
                case 12:
                    return allowCommentLabels.length;
                case 13:
                    return privateMsgLabels.length;
            }
            return textSizeLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so its child views are
            // looked up only once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_change_size, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colors, divider and check state are set again on every bind because a recycled row
            // may still show another position's state.
            convertView.setBackgroundColor(itemBackgroundColor);
            holder.dividerView.setBackgroundColor(dividerColor);
            switch (pageFrom) {
                case 12:
                    holder.textView.setText(allowCommentLabels[position]);
                    // The last row hides its divider; with four labels, position 3 gets GONE.
                    holder.dividerView.setVisibility(position == allowCommentLabels.length-1 ? View.GONE : View.VISIBLE);
                    break;
                case 13:
                    holder.textView.setText(privateMsgLabels[position]);
                    holder.dividerView.setVisibility(position == privateMsgLabels.length-1 ? View.GONE : View.VISIBLE);
                    break;
                default:
                    holder.textView.setText(textSizeLabels[position]);
                    holder.dividerView.setVisibility(position == textSizeLabels.length-1 ? View.GONE : View.VISIBLE);
                    break;
            }

            // The selected row shows the check icon and an orange text color, darker in other
            // themes; every other row hides the icon and uses the plain text color.
            if (position == selectedIndex) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(themeMode == 0 ? 0xffff7043 : 0xffa34424);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.textView.setTextColor(themeMode == 0 ? 0xff333333 : 0xff808080);
            }
            holder.checkIcon.setAlpha(iconAlpha);
            // The label is captured here so the font statistics event below can report it.
            final String label = holder.textView.getText().toString();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection moves at once, before any edit request completes, so the check
                    // shows the new row even if that request later fails.
                    listView.setItemChecked(position, true);
                    selectedIndex = position;
                    switch (pageFrom) {
                        case 12:
                            // A request is sent only when the tapped value differs from the stored
                            // one; tapping the current choice sends nothing.
                            if(allowCommentValues[position] != UserInfoSP.getInstance().loadUserSetting().getAllow_comment()){
                                requestSetting(-1, allowCommentValues[position]);
                            }
                            break;
                        case 13:
                            if(paperSetValues[position] != UserInfoSP.getInstance().loadUserSetting().getPaper_set()){
                                requestSetting(paperSetValues[position], -1);
                            }
                            break;
                        default:
                            listView.setItemChecked(position, true);
                            selectedIndex = position;
                            selectedTextSize = textSizeValues[position];
                            // Saves a value from 1 to 4 under sp_key_textsize; prefs is created
                            // only in text size mode, and this branch is the only one that uses
                            // it.
                            prefs.putInt("sp_key_textsize", selectedTextSize);
                            BlogApplication.statisticManager.trackEvent("", "", "BS_SETTING_FONT", new String[][]{{"font",label}});
                            ToastUtils.makeShortToastRes(listView.getContext(), R.string.tip_text_size_setting_success);
                            break;
                    }
                    // Redraws all rows so the old row loses its highlight and the new row gains
                    // it.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds the three child views of item_change_size, looked up once per inflated row.
         */
        class ViewHolder {
            TextView textView;
            ImageView checkIcon;
            View dividerView;

            public ViewHolder(View view) {
                textView = (TextView) view.findViewById(R.id.setting_text_size);
                checkIcon = (ImageView) view.findViewById(R.id.radio_button);
                dividerView = view.findViewById(R.id.divider);
            }
        }
    }
}
