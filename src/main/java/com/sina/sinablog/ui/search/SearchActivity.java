/*
 * Runs the search screen: a text box on top and one content area that swaps between search
 * history, live suggestions and search results. Typing drives the swap through afterTextChanged,
 * which shows suggestions for non-empty text and history for empty text. The keyboard search
 * action, the search icon, a suggestion click and a history item click all lead to showPage type
 * 3. The fragment fields are kept current both by showPage and by onAttachFragment. A new query is
 * saved to the history table under type 4 as its result page is shown.
 */
package com.sina.sinablog.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.SearchHistoryDb;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.utils.ToastUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, SearchSuggestAdapter.OnSuggestClickListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private LinearLayout searchLayout;
    private TextView cancelButton;
    /**
     * Public so SearchHistoryAdapter can fill it in and move the cursor to the end when a history
     * row is tapped.
     */
    public EditText searchEdit;
    private ImageView clearButton, searchHintImage;
    /**
     * Public so SearchHistoryAdapter can hide this fragment's delete-all button once the last
     * history row is removed.
     */
    public SearchHistoryFragment historyFragment;
    private SearchSuggestFragment suggestFragment;
    private SearchResultFragment resultFragment;
    private InputMethodManager inputMethodManager;
    /**
     * Built in initData; onCreate sends MSG_SHOW_HISTORY through it so the history page is shown
     * once the message queue runs it.
     */
    public Handler handler;
    private static final int MSG_SHOW_HISTORY=0;
    /**
     * Chooses which analytics event a search logs in showPage; it is read only from the saved
     * state key "page_from", otherwise it stays 0, which logs nothing.
     */
    private int pageFrom;

    /**
     * Theme 1 is treated as night and any other value gets the day look. The hint color is set
     * twice in each branch, so the literal color given second is the one that stays.
     */
    @Override
    protected void applyTheme(int currentTheme) {
        super.applyTheme(currentTheme);
        if (currentTheme!=1){
            searchLayout.setBackgroundResource(R.drawable.shape_find_search);
            cancelButton.setTextColor(0xff666666);
            searchEdit.setTextColor(getResources().getColor(R.color.c_333333));
            searchEdit.setHintTextColor(getResources().getColor(R.color.c_C6B0A0));
            clearButton.setImageResource(R.mipmap.search_bar_empty);
            searchEdit.setHintTextColor(0xffc2c2c2);
            searchHintImage.setImageResource(R.mipmap.common_search_grey);
        }else {

            searchLayout.setBackgroundResource(R.drawable.shape_find_search_night);
            cancelButton.setTextColor(0xff666666);
            searchEdit.setTextColor(getResources().getColor(R.color.c_333333_night));
            searchEdit.setHintTextColor(getResources().getColor(R.color.c_333333_night));
            clearButton.setImageResource(R.mipmap.search_bar_empty_night);
            searchEdit.setHintTextColor(0xff333333);
            searchHintImage.setImageResource(R.mipmap.common_search_grey_night);
        }

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
       hideToolBarLayout(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(null != savedInstanceState){
            pageFrom = savedInstanceState.getInt("page_from");
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only MSG_SHOW_HISTORY is acted on; any other message code just reaches the default
        // handler.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_SHOW_HISTORY:
                        showPage(1,"");
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void findViewById() {
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        cancelButton = (TextView) findViewById(R.id.cancel_txt_btn);
        cancelButton.setVisibility(View.VISIBLE);
        searchEdit = (EditText) findViewById(R.id.search_edit_text);
        searchHintImage = (ImageView) findViewById(R.id.search_hint_img);
        clearButton = (ImageView) findViewById(R.id.search_close_btn);
        cancelButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        searchHintImage.setOnClickListener(this);
        // Starts the clear button hidden unless the box already holds text; afterTextChanged keeps
        // it in step afterwards.
        clearButton.setVisibility(TextUtils.isEmpty(searchEdit.getText()) ? View.GONE : View
                .VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索功能在这里实现
                    showPage(3, searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_txt_btn:
                finish();
                break;
            case R.id.search_close_btn:
                searchEdit.setText("");
                break;
            case R.id.search_hint_img:
                showPage(3, searchEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in initData, so it must already exist when super.onCreate returns
        // for this send to work.
        handler.sendEmptyMessage(MSG_SHOW_HISTORY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as the suggestion adapter's listener so the adapter no longer
        // calls back into a destroyed screen.
        if(null!=suggestFragment&&suggestFragment.obtainLoadMoreAdapter()!=null){
            suggestFragment.obtainLoadMoreAdapter().setOnSuggestClickListener(null);
        }
    }

    // type: 1 shows the history, 2 the suggestions, 3 the search result
    public void showPage(int type, String query) {
        // Types 1 and 2 always build a fresh fragment, and any type other than 1, 2 or 3 does
        // nothing.
        if (1 == type) {
            historyFragment = new SearchHistoryFragment();
            replaceFragment(R.id.common_list_content, historyFragment);
        } else if (2 == type) {
            suggestFragment = new SearchSuggestFragment();
            suggestFragment.setKeyword(query);
            suggestFragment.setThemeMode(themeMode);
            replaceFragment(R.id.common_list_content, suggestFragment);
        } else if (3 == type) {
            // An empty query shows a toast and clears the box instead of searching, so nothing is
            // saved or logged.
            if (TextUtils.isEmpty(query)) {
                ToastUtils.makeShortToast(this,R.string.search_input_text);
                searchEdit.setText("");
            } else {
                // The same keyword as the last result page reuses that fragment and skips saving
                // again; for example, searching "a" twice saves it once, while "a" then "b" builds
                // a new fragment and saves "b".
                if (resultFragment != null && resultFragment.getKeyword().equals(query)) {
                    replaceFragment(R.id.common_list_content, resultFragment);
                } else {
                    resultFragment = new SearchResultFragment();
                    resultFragment.setKeyword(query);
                    replaceFragment(R.id.common_list_content, resultFragment);
                    SearchHistoryDb.saveHistory(query, 4);
                }
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when some view has focus, since its window token is
                // needed for the call.
                if(getCurrentFocus()!=null){
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Origins 1, 2 and 6 share one event name and origin 3 logs another; any other
                // origin logs nothing.
                if (pageFrom == 2 ||
                        pageFrom == 1 ||
                        pageFrom==6) {
                    BlogApplication.eventLogger.logEvent("",
                            "", "BS_ATTENTIONAL_SEARCH_CLICK",
                            new String[][]{{"key", query}});
                } else if (pageFrom == 3) {
                    BlogApplication.eventLogger.logEvent("",
                            "", "BS_DISCOVERY_TUIJIAN_SEARCH_CLICK",
                            new String[][]{{"key", query}});
                }
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, including after the clear button, goes back to history; other text rebuilds
        // the suggestion page with that text, so each edit replaces the fragment.
        String key = s.toString();
        if (clearButton != null) {
            clearButton.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        }
        if (!TextUtils.isEmpty(key)) {
            showPage(2, key);
        }
        if (TextUtils.isEmpty(key)) {
            showPage(1, "");
        }
    }

    @Override
    public void onSuggestClick(String query) {
        // The text is set first because that change itself switches to suggestions through
        // afterTextChanged; calling showPage(3) afterwards leaves the result page on screen.
        searchEdit.setText(query);
        showPage(3, query);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Fragments that Android recreates, for instance after a configuration change, pass
        // through here too, so the fields are rebound and the suggestion adapter gets this
        // activity as its click listener again.
        super.onAttachFragment(fragment);
        if (fragment instanceof SearchResultFragment) {
            resultFragment = (SearchResultFragment) fragment;
        }
        if (fragment instanceof SearchSuggestFragment) {
            suggestFragment = (SearchSuggestFragment) fragment;
            suggestFragment.setThemeMode(themeMode);
            suggestFragment.obtainLoadMoreAdapter().setOnSuggestClickListener(this);
        }
        if (fragment instanceof SearchHistoryFragment) {
            historyFragment = (SearchHistoryFragment) fragment;
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden right after super.finish so it does not stay up while the screen
        // closes.
        super.finish();
        hideKeyboard();
    }

    private void hideKeyboard(){
        if(inputMethodManager!=null&&searchEdit!=null){
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
