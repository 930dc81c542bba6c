/*
 * Hosts the list fragment for followed users, fans or serial followers, and runs a manage mode for
 * removing fans. initData reads the user id and list-kind flags from the intent or from saved
 * state, passes the id to the fragment captured in onAttachFragment, and sets the title. On the
 * logged-in user's own fans list, the menu item works in two steps. The first tap puts the rows
 * into selection state 0 and relabels the item as delete; a later tap with selections asks for
 * confirmation and sends the comma-joined uids. manageMode, menuItem and selectedUids are public
 * because the fragment also updates them when it refreshes or loads a page.
 */
package com.sina.sinablog.ui.account.attentionfans;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.event.FansRemoveEvent;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RemoveFanApi;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AttentionFansListActivity extends BaseActivity {


    /**
     * Set in onAttachFragment. initData uses it without a null check, so the fragment must be
     * attached before initData runs.
     */
    private AttentionFansListFragment attentionFragment;

    /** 当前用户id*/
    private String blogUid;
    /** 是否是关注列表*/
    private boolean isAttentionList;
    static String TAG = AttentionFansListActivity.class.getSimpleName();

    private TextView titleView;

    private View layoutView;
    /**
     * Null until onCreateOptionsMenu inflates the manage menu or an item is selected. It is public
     * so the fragment can enable it and relabel it after a page loads.
     */
    public MenuItem menuItem;
    // 是否进入管理模式
    public boolean manageMode = false;
    // 保存选中项（blogUid）
    public List<String> selectedUids = new ArrayList<>();

    private CommonDialog confirmDialog;

    // 移除粉丝api
    private RemoveFanApi removeFanApi;

    /**
     * When set, this takes precedence over isAttentionList when updateTitle picks the title.
     */
    private boolean isSerialFollowers;

    @Override
    protected void findViewById() {
        layoutView = findViewById(R.id.attention_fans_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention_fans_list;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof AttentionFansListFragment) {
            attentionFragment = (AttentionFansListFragment) fragment;
        }
    }

    @Override
    protected void initCenterTitle(TextView centerTitleView) {
        titleView = centerTitleView;
        // Both this method and initData call updateTitle, so whichever runs second sets the text
        // once the view and the flags are both known.
        updateTitle();
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        mToolbar.setTitle("");
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // Theme 1 gets the dark background; any other value gets white.
        if(theme != 1)
            layoutView.setBackgroundColor(0xffffffff);
        else layoutView.setBackgroundColor(0xff191919);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // On first creation the values come from intent extras. After recreation they come from
        // the bundle written by onSaveInstanceState, which uses the same keys and defaults
        // (attention list true, serial false).
        if(savedInstanceState == null) {
            blogUid = getIntent().getStringExtra("blog_uid");
            isAttentionList = getIntent().getBooleanExtra("is_attention_list", true);
            isSerialFollowers = getIntent().getBooleanExtra("is_serial_followers_list", false);
        } else {
            blogUid = savedInstanceState.getString("blog_uid");
            isAttentionList = savedInstanceState.getBoolean("is_attention_list", true);
            isSerialFollowers = savedInstanceState.getBoolean("is_serial_followers_list", false);
        }
        attentionFragment.setUserId(blogUid);
        if (attentionFragment.getRecyclerAdapter() != null && (attentionFragment.getRecyclerAdapter() instanceof AttentionListAdapter)) {
             attentionFragment.getRecyclerAdapter().setSerialHome(isSerialFollowers);
        }
        updateTitle();
    }

    private void updateTitle() {
        if (titleView != null) {
            if (isSerialFollowers) {
                titleView.setText(R.string.serial_followers);
            } else if (isAttentionList) {   // 是否是关注列表
                titleView.setText(R.string.all_attention);
            } else {
                titleView.setText(R.string.all_fans);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The manage item appears only on a fans list whose blogUid equals the current user name.
        // It is enabled once a page has loaded: by the fragment, or here when the menu is made after it.
        if(!isAttentionList && BlogApplication.getInstance().getLoginUid().equals(blogUid)) {
            getMenuInflater().inflate(R.menu.menu_moduel_editor, menu);
            // Item 0 of the inflated menu is reused as the manage toggle; onOptionsItemSelected
            // recognises it by the id menu_item_public.
            menu.getItem(0).setTitle(R.string.common_manage);
            menuItem = menu.getItem(0);
            menuItem.setEnabled(attentionFragment != null && attentionFragment.getRecyclerAdapter() != null
                    && attentionFragment.getRecyclerAdapter().getDataSize() > 0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The step depends only on the title. If it reads "manage", the title becomes "delete" and
        // every row goes to state 0. Otherwise the step is delete: with, say, two uids selected,
        // the confirm dialog opens; with none, a toast asks for a selection. Nothing happens while
        // the list is empty.
        if(item.getItemId() == R.id.menu_item_public) {
            if(attentionFragment != null && attentionFragment.getRecyclerAdapter() != null
                    && attentionFragment.getRecyclerAdapter().getData() != null
                    && attentionFragment.getRecyclerAdapter().getData().size() > 0) {
                menuItem = item;
                manageMode = true;
                if (item.getTitle().equals(getString(R.string.common_manage))) {
                    item.setTitle(R.string.delete);
                    updateManageState(0);
                } else {
                    if (selectedUids.size() > 0)
                        showConfirmDialog();
                    else
                        ToastUtils.makeShortToastRes(this, R.string.please_select_fans);

                }
            }
        }
        // The superclass result is returned in every case, including when the manage item was
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys and values match what initData reads back after recreation.
        outState.putBoolean("is_attention_list", isAttentionList);
        outState.putString("blog_uid", blogUid);
        outState.putBoolean("is_serial_followers_list", isSerialFollowers);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // 如果在管理模式
        if (manageMode) {
            manageMode = false;
            if (menuItem != null) {
                menuItem.setTitle(R.string.common_manage);
            }
            selectedUids = new ArrayList<>();
            updateManageState(-1);
        } else {
            // The caller gets RESULT_OK only when the fragment's adapter reports that it is
            // editable.
            setResult(attentionFragment != null && attentionFragment.isEditable() ? RESULT_OK : RESULT_CANCELED);
            super.finish();
        }
    }

    /**
     * 更新勾选状态
     */
    private void updateManageState(int state) {
        if (attentionFragment != null && attentionFragment.getRecyclerAdapter() != null
                && attentionFragment.getRecyclerAdapter().getData() != null
                && attentionFragment.getRecyclerAdapter().getData().size() >= 0) {
            for(Object obj : attentionFragment.getRecyclerAdapter().getData()){
                if (obj instanceof AttentionFans)
                    ((AttentionFans)obj).setFansManageState(state);
            }
            attentionFragment.getRecyclerAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Produces a comma-separated string, e.g. ["11","22","33"] gives "11,22,33"; an empty list
     * gives "".
     */
    private String joinUids(List<String> uids){
        String strUids = "";
        if (uids.size() > 0) {
            strUids = uids.get(0);
            for(int i=1;i<uids.size();i++){
                strUids += "," + uids.get(i);
            }
        }
        return strUids;
    }

    private void removeSelectedFans(){
        // The API object is created on the first removal and reused afterwards.
        if (removeFanApi == null) {
            removeFanApi = new RemoveFanApi();
        }
        removeFanApi.removeFan(new RemoveFanApi.RemoveFanTask(TAG){
            @Override
            public void onRequestFail(ResponseResult<DataString> result) {
                ToastUtils.makeShortToast(AttentionFansListActivity.this, result.getTag());
            }

            @Override
            public void onRequestSucc(Object data) {
                ToastUtils.makeShortToastRes(AttentionFansListActivity.this, R.string.remove_fans_succ);
                // The event carries the number of removed uids, read here before selectedUids is
                // replaced below.
                EventBus.getDefault().post(new FansRemoveEvent(selectedUids.size()));
                manageMode = false;

                // 退出管理模式，菜单恢复为“管理”
                if (menuItem != null) {
                    menuItem.setTitle(R.string.common_manage);
                }

                // 从adapter中删除移除了的用户
                for(int i=0;i<attentionFragment.getRecyclerAdapter().getData().size();i++) {
                    // The cast assumes every row in the adapter is an AttentionFans.
                    AttentionFans fans = (AttentionFans) attentionFragment.getRecyclerAdapter().getData().get(i);
                    if (selectedUids.contains(fans.getBlog_uid())) {
                        attentionFragment.getRecyclerAdapter().getData().remove(fans);
                        i--;
                    }
                }
                selectedUids = new ArrayList<>();
                // The state -1 pass ends with notifyDataSetChanged, which also makes the removed
                // rows disappear from the screen.
                updateManageState(-1);
            }
        }, joinUids(selectedUids));
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(this, themeMode);
            confirmDialog.setMessage(R.string.sure_to_delete_fans);
            confirmDialog.setLeftButtonText(R.string.common_cancel);
            confirmDialog.setRightButtonText(R.string.common_ok);
        }
        // The dialog and its texts are built once; showing it again while it is already visible is
        // skipped.
        if (confirmDialog.isShowing()) return;

        // The listener is attached again on every show. Confirming dismisses the dialog before the
        // removal request is sent.
        confirmDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                removeSelectedFans();
            }
        });
        confirmDialog.show();
    }
}
