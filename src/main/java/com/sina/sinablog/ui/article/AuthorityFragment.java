/*
 * Edits an article's permissions: two switches set allowCommit and allowRepost. Each is kept as 1
 * or 0, defaults to 1, survives recreation and is read through getters by the hosting activity. A
 * third switch, shown only when AccountManager.isLogin() is false and a Weibo account is bound,
 * sends a sync setting to the server. A progress dialog is shown during that request. In the same
 * not-logged-in state, a refresh requests the user's info. The base list class drives loading, but
 * no recycler view or adapter is used.
 */
package com.sina.sinablog.ui.article;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.SwitchButton;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.network.DataRequester;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.account.AccountManager;
import com.sina.sinablog.ui.account.UserManager;

import java.util.List;

/**
 * 设置权限
 *
 */
public class AuthorityFragment extends BaseRefreshListFragment
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Tag passed to request callbacks.
     */
    private static final String TAG = AuthorityFragment.class.getSimpleName();

    /**
     * Keys shared by the saved-state bundle and the result intent built in
     * ArticleAuthorityActivity.finish().
     */
    public static final String EXTRA_ALLOW_COMMIT = "PARAM_ALLOW_COMMIT";
    public static final String EXTRA_ALLOW_REPOST = "PARAM_ALLOW_REPOST";

    private SwitchButton allowCommitSwitch;
    private SwitchButton allowRepostSwitch;

    // 分享至微博
    View weiboLayout;
    View weiboDivider;
    View weiboWarnView;
    SwitchButton weiboSwitch;

    /**
     * 1 means allowed and 0 means not, mirroring the switch states; 1 is also the default when no
     * saved value exists.
     */
    private int allowCommit = 1;
    private int allowRepost = 1;

    String weiboErrorMessage = "";

    private DataRequester dataRequester;

    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation and used as both user ids in the user-info request.
        userId = BlogApplication.getInstance().getLoginUid();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_authority;
    }

    @Override
    protected void initView(View currentView) {
        allowCommitSwitch = (SwitchButton) currentView.findViewById(R.id.sb_allow_commit);
        allowRepostSwitch = (SwitchButton) currentView.findViewById(R.id.sb_allow_repost);

        weiboLayout = currentView.findViewById(R.id.layout_sb_is_to_weibo);
        weiboDivider = currentView.findViewById(R.id.divider_sb_is_to_weibo);
        weiboWarnView = currentView.findViewById(R.id.tv_is_to_weibo_warn);
        weiboSwitch = (SwitchButton) currentView.findViewById(R.id.sb_is_to_weibo);

        // The Weibo row stays visible only when isLogin() is false and an account is bound, the
        // same condition under which initData wires the switch.
        if (AccountManager.getInstance().isLogin() || !UserManager.getInstance().isWeiboBound()) {
            weiboLayout.setVisibility(View.GONE);
            weiboDivider.setVisibility(View.GONE);
            weiboWarnView.setVisibility(View.GONE);
        } else {
            weiboSwitch.setEnabled(true);
        }

        // Views are looked up before the base class finishes its own setup.
        super.initView(currentView);
    }

    @Override
    protected boolean needRecyclerView() {
        return false;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {

    }

    /**
     * Refreshes fetch user info only in the same state where needInitRefreshData asks for an
     * initial load.
     */
    @Override
    protected void refresh(boolean needClearData) {
        // Loads only when isLogin() is false, matching needInitRefreshData.
        if (!AccountManager.getInstance().isLogin()) {
            loadAuthority();
        }
    }

    @Override
    protected boolean needInitRefreshData() {
        return !AccountManager.getInstance().isLogin();
    }

    private void loadAuthority() {
        // Uses dataRequester, which initData creates.
        dataRequester.requestUserInfo(new LoadAuthorityCallback(this, TAG), userId, userId);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        weiboErrorMessage = getString(R.string.authority_to_weibo_error);
        dataRequester = new DataRequester();
        if (savedInstanceState != null) {
            // Restored before the switches are set, so a rotated screen shows the user's choices
            // rather than defaults.
            allowCommit = savedInstanceState.getInt(EXTRA_ALLOW_COMMIT, 1);
            allowRepost = savedInstanceState.getInt(EXTRA_ALLOW_REPOST, 1);
        }

        // 设置“同时分享至微博”
        if (!AccountManager.getInstance().isLogin() && UserManager.getInstance().isWeiboBound()) {
            // The switch is shown checked when the login type is not 1. onCheckedChanged negates
            // again, so checked sends sync 0 and unchecked sends sync 1.
            boolean mIsToWeiboChecked = AccountManager.getInstance().getLoginType() == 1;
            weiboSwitch.setChecked(!mIsToWeiboChecked);
            // Listeners are attached after setChecked, so setting the initial state does not
            // trigger onCheckedChanged or a Weibo sync request.
            weiboSwitch.setOnCheckedChangeListener(this);
        }

        allowCommitSwitch.setChecked(allowCommit == 1);
        allowRepostSwitch.setChecked(allowRepost == 1);
        allowCommitSwitch.setOnCheckedChangeListener(this);
        allowRepostSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected List getData(BaseJsonData data) {
        // parseData returns null here, so this always yields null.
        DataUserInfo syncResult = (DataUserInfo) data;
        return parseData(syncResult);
    }

    @Override
    protected BaseRecyclerAdapter obtainRecyclerAdapter() {
        return null;
    }

    @Override
    protected boolean checkData(List list) {
        return false;
    }

    @Override
    protected void loadDataFail(boolean needClearData, BaseJsonData data) {
        DataUserInfo d = (DataUserInfo) data;
        handleLoadFailure(needClearData, d);
    }

    protected List parseData(DataUserInfo data) {
        return null;
    }

    protected void handleLoadFailure(boolean needClearData, DataUserInfo data) {

    }

    /**
     * Example: turning the Weibo switch on gives isChecked true, so setWeiboSync(false) sends "0".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_allow_commit:
                allowCommit = isChecked ? 1 : 0;
                break;
            case R.id.sb_allow_repost:
                allowRepost = isChecked ? 1 : 0;
                break;
            case R.id.sb_is_to_weibo:
                setWeiboSync(!isChecked);
                break;
        }

    }

    private void setWeiboSync(boolean isToWeiboChecked) {
        showProgress();
        // Detaching the listener means no further toggle of this switch starts another request
        // after this one begins.
        weiboSwitch.setOnCheckedChangeListener(null);

        int sync = isToWeiboChecked ? 1 : 0;

        // The callback receives both the boolean and its 1/0 form.
        dataRequester.requestUpdateWeiboSync(new SetWeiboSyncCallback(this, TAG, isToWeiboChecked, sync), null, null, String.valueOf(sync));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_ALLOW_COMMIT, allowCommit);
        outState.putInt(EXTRA_ALLOW_REPOST, allowRepost);
    }

    public int getAllowCommit() {
        return allowCommit;
    }

    public int getAllowRepost() {
        return allowRepost;
    }

    ProgressDialog progressDialog;

    /**
     * The dialog is built once and reused; it cannot be cancelled by back or an outside touch, so
     * it stays up until dismissProgress runs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        getActivity().runOnUiThread(new ShowProgressRunnable(this));
    }

    final void dismissProgress() {
        // Skips dismissal when the fragment has no activity or the activity is finishing, since
        // there is nothing to update then.
        if (getActivity() == null || getActivity().isFinishing()) return;
        getActivity().runOnUiThread(new DismissProgressRunnable(this));
    }

}
