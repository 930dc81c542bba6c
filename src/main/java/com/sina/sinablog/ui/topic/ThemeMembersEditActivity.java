/*
 * Shows a theme's members in a ThemeMembersFragment and keeps the theme's admin list on the server
 * in step with changes made on the add and edit admin screens. onActivityResult takes the returned
 * lists, refreshes the fragment's adapter and calls submitTheme, which sends the comma-joined ids
 * through ThemeEditApi. finish() returns the current lists to the caller under the same keys
 * ThemeAddAdminFragment uses.
 */
package com.sina.sinablog.ui.topic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataThemeEdit;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeHeaderInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeEditApi;
import com.sina.sinablog.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemeMembersEditActivity extends BaseActivity {
    public static final int REQUEST_ADD_ADMIN = 0;
    public static final int REQUEST_EDIT_ADMIN = 1;
    private View contentView;

    private ArrayList<AdminInfo> admins = new ArrayList<>();
    private ArrayList<String> adminIds = new ArrayList<>();

    private ThemeHeaderInfo headerInfo;
    private ThemeMembersFragment membersFragment;
    /**
     * The id string sent last; it starts as null, so the first submit always sends, even an empty
     * list.
     */
    private String lastSubmittedIds;

    private static final String TAG = ThemeMembersEditActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_activity;
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        if(theme != 1) {
            contentView.setBackgroundColor(Color.WHITE);
        } else {
            contentView.setBackgroundColor(0xff191919);
        }
    }

    @Override
    protected void findViewById() {
        contentView = findViewById(R.id.common_list_content);
    }

    @Override
    public void finish() {
        // The ids in the result leave out status "4" entries, while the full admins list is sent
        // as it stands.
        Intent intent = new Intent(this, ThemeCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ADMINID_LIST", adminIdsOf(admins));
        bundle.putSerializable("ADMININFO_LIST", admins);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.theme_members);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // The theme header info is read from the given Bundle under "theme_header_info", and
        // submitTheme needs it for every edit request.
        headerInfo = (ThemeHeaderInfo) saveInstanceState.getSerializable("theme_header_info");
        membersFragment = new ThemeMembersFragment();
        replaceFragment(R.id.common_list_content, membersFragment);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    /**
     * Returns a new list of the user ids whose status is not "4". Example: entries with statuses
     * "1", "4" and "2" give the first and third ids.
     */
    public ArrayList<String> adminIdsOf(List<AdminInfo> admins) {
        ArrayList<String> adminIds;
        if (admins.size() > 0) {
            adminIds = new ArrayList<>();
        } else {
            return new ArrayList<>();
        }
        for (AdminInfo admin : admins) {
            if (!TextUtils.equals(admin.getStatus(), "4")) {
                adminIds.add(admin.getUser_id());
            }
        }
        return adminIds;
    }

    /**
     * Joins the ids with commas and no trailing comma; an empty list gives "". Example: ["7", "9"]
     * gives "7,9".
     */
    public String joinIds(List<String> adminIds) {
        if (adminIds.size() == 0) {
            return "";
        }
        String ids = "";
        for (int i = 0; i < adminIds.size() - 1; i++) {
            ids += adminIds.get(i) + ",";
        }
        ids += adminIds.get(adminIds.size() - 1);
        return ids;
    }

    public void submitTheme() {
        String adminIdsString = joinIds(adminIds);
        // The ids are recorded before the request is made, so the same string is not sent again
        // even if this request fails.
        if (TextUtils.equals(adminIdsString, lastSubmittedIds)) {
            return;
        } else {
            lastSubmittedIds = adminIdsString;
        }
        // The other theme fields are sent unchanged from headerInfo, and the tougao and audit
        // values must be numeric strings because Integer.parseInt throws on anything else.
        new ThemeEditApi().editTheme(new ThemeEditApi.ThemeEditCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeEdit> result) {
            }

            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataThemeEdit) {
                    DataThemeEdit dataThemeEdit = (DataThemeEdit) response;
                    dataThemeEdit.isSucc();
                }
            }
        }, headerInfo.getChannel_id(),
                headerInfo.getDescription(),
                headerInfo.getChannel_name(),
                headerInfo.getChannel_pid(),
                adminIdsString,
                headerInfo.getChannel_uid(),
                headerInfo.getThemeClass(),
                Integer.parseInt(headerInfo.getIs_tougao()), Integer.parseInt(headerInfo.getIs_audit()));
    }

    /**
     * Both request codes are handled the same way. submitTheme() runs only for a RESULT_OK result
     * that carries the lists, and its duplicate check stops an unchanged list from being sent twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_ADD_ADMIN || requestCode == REQUEST_EDIT_ADMIN) {
            if (intent != null && resultCode == RESULT_OK) {
                // The admins field now points to the returned list, so a later finish() sends back
                // exactly what the add or edit screen returned.
                admins= (ArrayList<AdminInfo>) intent.getExtras().getSerializable("ADMININFO_LIST");
                adminIds = adminIdsOf(admins);
                if (admins != null) {
                    // The display list starts with the fragment's own admin info and then adds
                    // only entries whose status is not "4". The adapter still gets the full list
                    // and the filtered ids as well.
                    ArrayList<AdminInfo> admins1 = new ArrayList<>();
                    admins1.add(membersFragment.getAdminInfo());
                    for (AdminInfo admin : admins) {
                        if (!TextUtils.equals(admin.getStatus(), "4")) {
                            admins1.add(admin);
                        }
                    }
                    membersFragment.getRecyclerAdapter().setAdminList(admins1);
                    membersFragment.getRecyclerAdapter().setAdminInfoList(admins);
                    membersFragment.getRecyclerAdapter().setAdminIds(adminIds);
                }
                submitTheme();
            }
        }
    }
}
