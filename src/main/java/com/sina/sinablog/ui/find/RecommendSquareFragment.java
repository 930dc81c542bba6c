/*
 * Shows a recommendation page with three horizontal lists (users, themes and serials), lets the
 * reader pick items, and follows all picks in one tap before closing. A refresh starts a chain:
 * loadUsers, on success, starts loadThemes, which on success starts loadSerialHot. Each step does
 * its UI work on the UI thread and preselects up to three items of its list. The nested
 * SquareAdapter flips isSelected on item objects shared with the fragment's lists, and the
 * fragment reads those flags back to count selections and build comma-joined id lists. The bottom
 * button sends one batch follow request per kind that has selections, posts refresh events and
 * finishes the activity.
 */
package com.sina.sinablog.ui.find;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.AttentionRefreshEvent;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.serial.DataSerialHotList;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotTheme;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotUser;
import com.sina.sinablog.models.jsonui.serial.SerialHot;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.models.jsonui.topic.IFind;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.AttentionMultiService;
import com.sina.sinablog.network.serial.RecommendSquareRequest;
import com.sina.sinablog.network.theme.FindHotThemeRequest;
import com.sina.sinablog.network.theme.FindHotUserRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 功能:推荐广场
 */
public class RecommendSquareFragment extends BaseRefreshListFragment<BaseRecyclerAdapter,DataSerialHotList> implements View.OnClickListener {
    /**
     * Passed as the tag to every request callback this fragment creates.
     */
    private static final String TAG = RecommendSquareFragment.class.getSimpleName();
    /**
     * Item count requested for each of the three sections; every reload passes it to users, themes
     * and serials alike.
     */
    private static final int LOAD_COUNT = 15;
    /**
     * Kind codes for getSelectedIds, getSelectedCount and updateCountTexts; a value other than
     * these three matches no list and selects nothing.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_THEME = 1;
    private static final int TYPE_SERIAL = 2;
    private View ptrLayout;
    private View topTopBar;
    private View dividerLine;
    private ImageView closeButton;
    private TextView recommendSquareTitle;
    private TextView changeOtherButton;
    private TextView bottomButton;
    private TextView userTitle;
    private TextView themeTitle;
    private TextView serialTitle;
    public TextView userNum;
    public TextView themeNum;
    public TextView serialNum;

    private RecyclerView userRecycler;
    private RecyclerView themeRecycler;
    private RecyclerView serialRecycler;

    private View userLayout;
    private View themeLayout;
    private View serialLayout;

    private ImageView userRefreshButton;
    private ImageView themeRefreshButton;
    private ImageView serialRefreshButton;

    private LinearLayoutManager userLayoutManager;
    private LinearLayoutManager themeLayoutManager;
    private LinearLayoutManager serialLayoutManager;
    /**
     * Colors and the refresh icon chosen by applyTheme; they are kept as fields so applyTheme can
     * apply them after its switch.
     */
    private int textColor;
    private int sectionBgColor;
    private int topBarColor;
    private int bottomBgColor;
    private int bottomTextColor;
    /**
     * Selection check icons. They are assigned by every SquareAdapter constructor from that
     * adapter's theme, not by applyTheme, so the most recently built adapter decides them for all
     * three lists.
     */
    private int selectedIconRes;
    private int unselectedIconRes;
    private int refreshIconRes;

    private FindHotUserRequest userRequest;
    private RecommendSquareRequest serialRequest;
    private FindHotThemeRequest themeRequest;
    private AttentionMultiService attentionRequest;

    /**
     * Backing lists for the three sections. Each adapter gets its own list but holds the same item
     * objects, so a selection toggle in any list changes isSelected here, which is where
     * getSelectedIds and getSelectedCount read it.
     */
    private List<FindTheme> themes;
    private List<SerialHot> serialList;
    private List<FindUser> users;
    /**
     * Format string resource for the selected-count labels, picked per theme in applyTheme, filled
     * with a count and then parsed as HTML.
     */
    private int selectNumTextRes;


    @Override
    protected boolean needInitRefreshData() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_square;
    }

    /**
     * Together with the null adapter below, this means the page builds no single base-class list;
     * instead it builds a fresh SquareAdapter for each of its three horizontal RecyclerViews on
     * every load.
     */
    @Override
    protected boolean needRecyclerView() {
        return false;
    }

    @Override
    protected BaseRecyclerAdapter obtainRecyclerAdapter() {
        return null;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Creates the three request objects and the batch follow service, and gives each section
     * RecyclerView its own horizontal LinearLayoutManager. It reads userRecycler, themeRecycler
     * and serialRecycler, so it must run after initView has looked them up; otherwise
     * setLayoutManager would be called on null.
     */
    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        themeRequest = new FindHotThemeRequest();
        serialRequest = new RecommendSquareRequest();
        userRequest = new FindHotUserRequest();
        attentionRequest = new AttentionMultiService();

        userLayoutManager = new LinearLayoutManager(getContext());
        themeLayoutManager = new LinearLayoutManager(getContext());
        serialLayoutManager = new LinearLayoutManager(getContext());

        userLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        themeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        serialLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        userRecycler.setLayoutManager(userLayoutManager);
        themeRecycler.setLayoutManager(themeLayoutManager);
        serialRecycler.setLayoutManager(serialLayoutManager);

        // Records the page-open event.
        BlogApplication.sinaLogger.logEvent("tjgc", "Page", "Bg", null);
    }

    /**
     * Looks up every view this fragment uses and routes all six clickable controls to onClick;
     * super.initView runs last, after these fields are set.
     */
    @Override
    protected void initView(View view) {
        ptrLayout = view.findViewById(R.id.ptr_layout);
        topTopBar = view.findViewById(R.id.top_tab);
        dividerLine = view.findViewById(R.id.divider_line);

        closeButton = (ImageView) view.findViewById(R.id.iv_activity_close);
        recommendSquareTitle = (TextView) view.findViewById(R.id.recommend_square_title);
        changeOtherButton = (TextView) view.findViewById(R.id.tv_change_other);
        bottomButton = (TextView) view.findViewById(R.id.tv_bottom);
        userTitle = (TextView) view.findViewById(R.id.tv_user_title);
        themeTitle = (TextView) view.findViewById(R.id.tv_theme_title);
        serialTitle = (TextView) view.findViewById(R.id.tv_serial_title);
        userNum = (TextView) view.findViewById(R.id.tv_user_num);
        themeNum = (TextView) view.findViewById(R.id.tv_theme_num);
        serialNum = (TextView) view.findViewById(R.id.tv_serial_num);

        userRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_user);
        themeRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_theme);
        serialRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_serial);

        userLayout = view.findViewById(R.id.layout_user);
        themeLayout = view.findViewById(R.id.layout_theme);
        serialLayout = view.findViewById(R.id.layout_serial);

        userRefreshButton = (ImageView) view.findViewById(R.id.iv_user_refresh);
        themeRefreshButton = (ImageView) view.findViewById(R.id.iv_theme_refresh);
        serialRefreshButton = (ImageView) view.findViewById(R.id.iv_serial_refresh);

        closeButton.setOnClickListener(this);
        changeOtherButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        userRefreshButton.setOnClickListener(this);
        themeRefreshButton.setOnClickListener(this);
        serialRefreshButton.setOnClickListener(this);

        super.initView(view);
    }

    /**
     * Converts dp to pixels with the display density and truncates the fraction: at density 2.0,
     * 15dp gives 30px and 8dp gives 16px; at 1.5, 15dp gives 22.5, cast to 22.
     */
    private int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Theme 0 (day) and theme 1 (night) set the colors, refresh icon, close icon, divider color
     * and count-label format; any other value keeps the fields as they were. After the switch, the
     * chosen values are applied to the top bar, the buttons, the titles, the section backgrounds
     * and the refresh icons.
     */
    @Override
    protected void applyTheme(int theme){
        super.applyTheme(theme);
        switch (theme) {
            case 0:
                textColor = 0xff333333;
                sectionBgColor = getResources().getColor(R.color.c_f7f7f7);
                topBarColor = 0xffffffff;
                bottomBgColor = 0xffff7043;
                bottomTextColor = 0xffffffff;

                refreshIconRes = R.mipmap.item_default_refresh;
                closeButton.setImageResource(R.mipmap.icon_activity_close);
                dividerLine.setBackgroundColor(0xfff7f7f7);
                selectNumTextRes = R.string.square_select_num;
                break;

            case 1:
                textColor = 0xff808080;
                sectionBgColor = getResources().getColor(R.color.c_1D1D1D);
                bottomBgColor = 0xffa34424;
                bottomTextColor = 0xff999999;

                refreshIconRes = R.mipmap.item_default_refresh_night;
                closeButton.setImageResource(R.mipmap.icon_activity_close_night);
                dividerLine.setBackgroundColor(0xff1d1d1d);
                selectNumTextRes = R.string.square_select_num_night;
                break;
        }

        topTopBar.setBackgroundColor(topBarColor);
        changeOtherButton.setTextColor(bottomBgColor);
        bottomButton.setBackgroundColor(bottomBgColor);
        bottomButton.setTextColor(bottomTextColor);
        recommendSquareTitle.setTextColor(textColor);
        userTitle.setTextColor(textColor);
        themeTitle.setTextColor(textColor);
        serialTitle.setTextColor(textColor);

        userLayout.setBackgroundColor(sectionBgColor);
        themeLayout.setBackgroundColor(sectionBgColor);
        serialLayout.setBackgroundColor(sectionBgColor);

        userRefreshButton.setImageResource(refreshIconRes);
        themeRefreshButton.setImageResource(refreshIconRes);
        serialRefreshButton.setImageResource(refreshIconRes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_activity_close:
                BlogApplication.sinaLogger.logEvent("tjgc", "Close", "C", null);
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
                break;
            // No break after logging: the change-other control falls through to the refresh cases.
            // It and each section's refresh icon all reload the whole chain starting with users,
            // not just one section.
            case R.id.tv_change_other:
                BlogApplication.sinaLogger.logEvent("tjgc", "Change", "C", null);
            case R.id.iv_theme_refresh:
            case R.id.iv_serial_refresh:
            case R.id.iv_user_refresh:
                loadUsers(LOAD_COUNT);
                break;
            // Does nothing if the host activity is gone. Otherwise it collects comma-joined ids
            // per kind and logs a follow event if anything is selected, or an ignore event if not.
            // It then sends one batch follow request per non-empty kind and finishes the activity.
            case R.id.tv_bottom:
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                String userIds = getSelectedIds(TYPE_USER);
                String themeIds = getSelectedIds(TYPE_THEME);
                String serialIds = getSelectedIds(TYPE_SERIAL);
                if (!TextUtils.isEmpty(userIds) || !TextUtils.isEmpty(themeIds) || !TextUtils.isEmpty(serialIds)){
                    BlogApplication.sinaLogger.logEvent("tjgc", "Yjgz", "C", null);
                } else {
                    BlogApplication.sinaLogger.logEvent("tjgc", "Ignore", "C", null);
                }

                // Users go with kind argument 1. Both callbacks are empty, so the result is
                // neither awaited nor reported, and refresh events 0 and 1 are posted right after
                // the request is issued, before any response.
                if (!TextUtils.isEmpty(userIds)){
                    AttentionMultiService.AttentionMultiRequest attentionMultiRequest = new AttentionMultiService.AttentionMultiRequest(TAG) {
                        @Override
                        public void onRequestSucc(Object response) {

                        }

                        @Override
                        public void onRequestFail(ResponseResult<DataString> errorResponse) {
                        }
                    };

                    attentionRequest.updateAttention(attentionMultiRequest, userIds, 1);
                    EventBus.getDefault().post(new AttentionRefreshEvent(0));
                    EventBus.getDefault().post(new AttentionRefreshEvent(1));

                }

                // Themes use kind argument 2 and post refresh event 2, also without waiting for
                // the reply.
                if (!TextUtils.isEmpty(themeIds)){
                    AttentionMultiService.AttentionMultiRequest attentionMultiRequest = new AttentionMultiService.AttentionMultiRequest(TAG) {
                        @Override
                        public void onRequestSucc(Object response) {

                        }

                        @Override
                        public void onRequestFail(ResponseResult<DataString> errorResponse) {
                        }
                    };

                    attentionRequest.updateAttention(attentionMultiRequest, themeIds, 2);
                    EventBus.getDefault().post(new AttentionRefreshEvent(2));
                }

                // Serials use kind argument 3 and post refresh event 3.
                if (!TextUtils.isEmpty(serialIds)){
                    AttentionMultiService.AttentionMultiRequest attentionMultiRequest = new AttentionMultiService.AttentionMultiRequest(TAG) {
                        @Override
                        public void onRequestSucc(Object response) {

                        }

                        @Override
                        public void onRequestFail(ResponseResult<DataString> errorResponse) {
                        }
                    };

                    attentionRequest.updateAttention(attentionMultiRequest, serialIds, 3);
                    EventBus.getDefault().post(new AttentionRefreshEvent(3));
                }

                // Reached whether or not anything was selected, so with nothing chosen the button
                // only closes the page.
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void loadDataFail(boolean refresh, DataSerialHotList response) {

    }

    /**
     * Ignores isFirst; every refresh restarts the sequential chain users, then themes, then
     * serials.
     */
    @Override
    protected void refresh(boolean isFirst) {
        loadUsers(LOAD_COUNT);
    }

    /**
     * Picks the backing list for the kind and joins getIds() of the selected IFind entries with
     * commas in list order, skipping null and unselected items. Example: items with ids "12", "34"
     * and "56", where only the first and third are selected, give "12,56". A null list, an empty
     * list, no selection or an unknown kind gives "". If the first selected id is empty, the next
     * one starts the string with no leading comma, because ids is still empty.
     */
    private String getSelectedIds(int type){
        List list = new ArrayList();
        switch (type) {
            case TYPE_USER:
                list = users;
                break;
            case TYPE_THEME:
                list = themes;
                break;
            case TYPE_SERIAL:
                list = serialList;
                break;
        }

        String ids = "";
        if (list != null && list.size() > 0){
            for (int i = 0 ; i < list.size() ; i++){
                if (list.get(i) != null && list.get(i) instanceof IFind && ((IFind) list.get(i)).getIsSelected()){
                    String id = ((IFind)list.get(i)).getIds();
                    if (TextUtils.isEmpty(ids)){
                        ids = id;
                    } else {
                        ids = ids + "," + id;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Uses the same list choice and filter as getSelectedIds but counts the matches instead of
     * joining them. It returns 0 for a list not yet loaded, so it is safe to call before any
     * section arrives.
     */
    private int getSelectedCount(int type){
        List list = new ArrayList();
        switch (type) {
            case TYPE_USER:
                list = users;
                break;
            case TYPE_THEME:
                list = themes;
                break;
            case TYPE_SERIAL:
                list = serialList;
                break;
        }

        int num = 0;
        if (list != null && list.size() > 0){
            for (int i = 0 ; i < list.size() ; i++){
                if (list.get(i) != null && list.get(i) instanceof IFind && ((IFind) list.get(i)).getIsSelected()){
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Last step of the chain, started by loadThemes. On success, while the activity is alive, it
     * swaps in the new serial list on the UI thread, preselects up to three items and shows them.
     * It then sets the bottom button to the total selection count across all three kinds.
     */
    public void loadSerialHot(int size) {
        serialRequest.requestRecommendSquare(new RecommendSquareRequest.RecommendSquareCallback(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataSerialHotList) {
                    final DataSerialHotList result = (DataSerialHotList) response;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getData() != null) {
                                    serialList = result.getData();
                                    SquareAdapter adapter = new SquareAdapter(getContext(), false, themeMode);
                                    // Preselects the first min(3, size) items: with 2 items both
                                    // are selected, with 10 only indexes 0 to 2.
                                    for (int i = 0 ; i < 3 && i < serialList.size(); i++){
                                        serialList.get(i).isSelected = true;
                                    }
                                    // The adapter gets a separate list holding the same item
                                    // objects, so toggles made in the adapter change the items in
                                    // serialList.
                                    List datas = new ArrayList();
                                    datas.addAll(serialList);
                                    adapter.setData(datas);
                                    serialRecycler.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    // Once data arrives, the refresh icon is hidden and the
                                    // section background switches from the loading color to white,
                                    // or to its night variant.
                                    serialRefreshButton.setVisibility(View.GONE);
                                    serialLayout.setBackgroundColor(themeMode == 0 ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.white_night));

                                    // The label shows the number just preselected, min(size, 3):
                                    // 10 items give 3, 2 items give 2.
                                    serialNum.setText(Html.fromHtml(getContext().getString(selectNumTextRes, serialList.size() < 3 ? serialList.size() : 3)));

                                    // Here the button always uses the follow-all text, even for a
                                    // total of 0; only updateCountTexts switches to the skip text
                                    // for 0.
                                    bottomButton.setText(getContext().getString(R.string.attention_all_once, getSelectedCount(TYPE_USER) + getSelectedCount(TYPE_THEME) + getSelectedCount(TYPE_SERIAL)));
                                }
                            }
                        });
                    }
                    // Hands the result to the inherited mainThread whenever the response has the
                    // expected type, even if the activity is already finishing.
                    mainThread(result);
                }
            }

            // On failure, the error goes to the inherited mainThread, and the button shows the
            // count from whatever lists are currently loaded.
            @Override
            public void onRequestFail(ResponseResult<DataSerialHotList> errorResponse) {
                if (getActivity() != null && !getActivity().isFinishing()){
                    mainThread(errorResponse);
                    bottomButton.setText(getContext().getString(R.string.attention_all_once, getSelectedCount(TYPE_USER) + getSelectedCount(TYPE_THEME) + getSelectedCount(TYPE_SERIAL)));
                }
            }
        }, size);
    }

    /**
     * Second step, started by loadUsers. On success it fills themes the way loadSerialHot fills
     * serials, without touching the bottom button, and then starts loadSerialHot. That serial load
     * starts even when the response holds no theme list, but only while the activity is alive.
     */
    public void loadThemes(int size) {
        themeRequest.requestHotThemeWithSize(new FindHotThemeRequest.FindHotThemeCallback(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataGetFindHotTheme) {
                    final DataGetFindHotTheme result = (DataGetFindHotTheme) response;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getData() != null && result.getData().getTheme_list() != null) {
                                    themes = result.getData().getTheme_list();
                                    SquareAdapter adapter = new SquareAdapter(getContext(), false, themeMode);
                                    for (int i = 0 ; i < 3 && i < themes.size(); i++){
                                        themes.get(i).isSelected = true;
                                    }
                                    List datas = new ArrayList();
                                    datas.addAll(themes);
                                    adapter.setData(datas);
                                    themeRecycler.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    themeRefreshButton.setVisibility(View.GONE);
                                    themeLayout.setBackgroundColor(themeMode == 0 ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.white_night));

                                    themeNum.setText(Html.fromHtml(getContext().getString(selectNumTextRes, themes.size() < 3 ? themes.size() : 3)));

                                }
                                loadSerialHot(LOAD_COUNT);
                            }
                        });
                    }
                }
            }

            // A failed theme request shows a toast and ends the chain, so serials are not
            // requested and their section keeps its refresh icon. Tapping any refresh icon
            // restarts the chain from users.
            @Override
            public void onRequestFail(ResponseResult<DataGetFindHotTheme> errorResponse) {
                if (getActivity() != null && !getActivity().isFinishing()){
                    ToastUtils.makeShortToast(getContext(), errorResponse.getMessage());
                }
            }
        }, size);
    }

    /**
     * First step of the chain. On success it replaces users, builds a user-style adapter with the
     * first three items preselected, and then starts loadThemes. A failure shows a toast, and
     * nothing further loads.
     */
    public void loadUsers(int size) {
        userRequest.requestHotUserWithSize(new FindHotUserRequest.FindHotUserCallback(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataGetFindHotUser) {
                    final DataGetFindHotUser result = (DataGetFindHotUser) response;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getData() != null && result.getData().getUser() != null) {
                                    users = result.getData().getUser();
                                    // true marks this adapter as showing users, which selects the
                                    // circle crop and the user avatar placeholder.
                                    SquareAdapter adapter = new SquareAdapter(getContext(), true, themeMode);
                                    for (int i = 0 ; i < 3 && i < users.size(); i++){
                                        users.get(i).isSelected = true;
                                    }
                                    List datas = new ArrayList();
                                    datas.addAll(users);
                                    adapter.setData(datas);
                                    userRecycler.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    userRefreshButton.setVisibility(View.GONE);
                                    userLayout.setBackgroundColor(themeMode == 0 ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.white_night));

                                    userNum.setText(Html.fromHtml(getContext().getString(selectNumTextRes, users.size() < 3 ? users.size() : 3)));

                                }
                                loadThemes(LOAD_COUNT);
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataGetFindHotUser> errorResponse) {
                if (getActivity() != null && !getActivity().isFinishing()){
                    ToastUtils.makeShortToast(getContext(), errorResponse.getMessage());
                }
            }
        }, size);
    }


    /**
     * Called by the adapter after each toggle. It rewrites only the label of the changed kind,
     * from the live count rather than the preselected three, then sets the bottom button. Example:
     * 3 users plus 2 themes plus 0 serials shows the follow-all text with 5; a total of 0 shows
     * the skip text instead.
     */
    public void updateCountTexts(int type){
        if (getActivity() != null && !getActivity().isFinishing()){
            switch (type) {
                case TYPE_USER:
                    userNum.setText(Html.fromHtml(getString(selectNumTextRes, getSelectedCount(type))));
                    break;
                case TYPE_THEME:
                    themeNum.setText(Html.fromHtml(getString(selectNumTextRes, getSelectedCount(type))));
                    break;
                case TYPE_SERIAL:
                    serialNum.setText(Html.fromHtml(getString(selectNumTextRes, getSelectedCount(type))));
                    break;
            }
            int selectedNum = getSelectedCount(TYPE_USER) + getSelectedCount(TYPE_THEME) + getSelectedCount(TYPE_SERIAL);

            if (selectedNum > 0){
                bottomButton.setText(getString(R.string.attention_all_once, selectedNum));
            } else {
                bottomButton.setText(getString(R.string.skip));
            }
        }

    }

    @Override
    protected boolean checkData(List list) {
        return false;
    }

    @Override
    protected List getData(DataSerialHotList response) {
        return null;
    }

    /**
     * Binds FindUser, FindTheme and SerialHot items to horizontal cards and turns card taps into
     * selection toggles or navigation. It writes the fragment's selectedIconRes and
     * unselectedIconRes, and calls updateCountTexts after each toggle.
     */
    class SquareAdapter extends BaseRecyclerAdapter<SquareViewHolder, IFind> implements BaseViewHolder.ViewHolderClickListener<SquareViewHolder> {

        /**
         * View type for serial cards, which use their own layout; every other item uses the base
         * type and the common layout.
         */
        private static final int TYPE_SERIAL_VIEW = 2;
        private int defaultAvatarRes;
        private Context context;
        private RequestManager glideManager;
        private Resources resources;
        private Transformation imageTransformation;


        /**
         * isUser chooses the user placeholder and the circle crop; otherwise the article
         * placeholder and rounded corners are used. Theme 0 picks day resources and any other
         * value picks night ones, except the article placeholder, which is the same for both.
         */
        public SquareAdapter(Context context, boolean isUser, int theme) {
            super(context, theme);
            this.context = context;
            glideManager = Glide.with(context);
            resources = context.getResources();
            int bigGap = resources.getDimensionPixelSize(R.dimen.default_line_indicator_gap_width);
            int chipStroke = resources.getDimensionPixelSize(R.dimen.feed_theme_chip_stroke);

            switch (theme) {
                case 0:
                    defaultAvatarRes = isUser ? R.mipmap.default_icon_for_user_avatar_big : R.mipmap.default_icon_for_article;
                    break;
                default:
                    defaultAvatarRes = isUser ? R.mipmap.default_icon_for_user_avatar_big_night : R.mipmap.default_icon_for_article;
                    break;
            }

            // User items get CropCircleTransformation. Themes and serials get rounded corners with radius bigGap and
            // margin chipStroke on all corners.
            imageTransformation = isUser ?
                    new CropCircleTransformation(Glide.get(context).getBitmapPool()) :
                    new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), bigGap, chipStroke,
                            RoundedCornersTransformation.CornerType.ALL);

            // Each adapter built replaces the fragment's shared icon fields with the icons for its
            // own theme.
            selectedIconRes = theme == 0 ? R.mipmap.icon_square_select : R.mipmap.icon_square_select_night;
            unselectedIconRes = theme == 0 ? R.mipmap.icon_square_unselect : R.mipmap.icon_square_unselect_night;
        }

        @Override
        public SquareViewHolder obtainViewHolder(View itemView, int viewType) {
            return new SquareViewHolder(itemView, this);
        }

        /**
         * SerialHot items map to TYPE_SERIAL_VIEW; null items and other types keep the base
         * class's view type.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) != null) {
                if (getItem(position) instanceof SerialHot) {
                    return TYPE_SERIAL_VIEW;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            int layoutId = 0;
            switch (viewType) {
                case TYPE_SERIAL_VIEW: {
                    layoutId = R.layout.item_recommend_square_serial;
                    break;
                }

                default: {
                    layoutId = R.layout.item_recommend_square;
                }
            }
            return layoutId;
        }

        @Override
        protected int getMoreViewLayoutId() {
            return R.layout.layout_load_more_foot_horizontal;
        }

        /**
         * Binds the title, the text colors, the image (loaded by Glide with the placeholder and
         * this adapter's transformation), the description and the check icon from the item's
         * isSelected. It then sets the outer margins for the ends of the row.
         */
        @Override
        public void handlerViewHolder(SquareViewHolder holder, int pos) {
            IFind data = getItem(pos);
            if (data == null)
                return;

            holder.titleView.setText(data.getTitle());
            holder.titleView.setTextColor(textColor1);
            holder.descView.setTextColor(textColor5);
            // 图片
            glideManager
                    .load(data.getPic())
                    .placeholder(defaultAvatarRes)
                    .bitmapTransform(imageTransformation)
                    .dontAnimate()
                    .dontAnimate()
                    .into(holder.avatarView);

            holder.avatarView.setAlpha(imgAlpha);

            // 描述
            if (data instanceof FindUser) {
                // For users, the description prefers getWresume, then getBresume; only when both
                // are empty does it fall back to two lines, the formatted article count and the
                // formatted follower count.
                String descText;
                FindUser findUser = (FindUser)data;
                if (!TextUtils.isEmpty(findUser.getWresume())){
                    descText = findUser.getWresume();
                    holder.descView.setText(descText);
                } else if (!TextUtils.isEmpty(findUser.getBresume())){
                    descText = findUser.getBresume();
                    holder.descView.setText(descText);
                } else {
                    descText = TimeFormatUtils.formatCount(findUser.getArticle_count()) + "篇文章" + '\n' + TimeFormatUtils.formatCount(findUser.getFansNum()) + "人关注";
                    holder.descView.setText(descText);
                }

                holder.selectorIcon.setImageResource(findUser.isSelected ? selectedIconRes : unselectedIconRes);

            } else if (data instanceof FindTheme) {
                // Theme and serial descriptions are set only when non-empty; an empty one leaves
                // descView as it was.
                FindTheme findTheme = (FindTheme)data;
                if (!TextUtils.isEmpty(findTheme.getTheme_desc()))
                    holder.descView.setText(findTheme.getTheme_desc());

                holder.selectorIcon.setImageResource(findTheme.isSelected ? selectedIconRes : unselectedIconRes);
            } else if (data instanceof SerialHot){
                SerialHot serialHot = (SerialHot)data;
                if (!TextUtils.isEmpty(serialHot.getSerial_description()))
                    holder.descView.setText(serialHot.getSerial_description());

                holder.selectorIcon.setImageResource(serialHot.isSelected ? selectedIconRes : unselectedIconRes);
            }

            // The first card gets a 15dp left and 8dp right margin, and the last gets 8dp left and
            // 15dp right, giving the row wider outer edges. Other positions are not changed here,
            // and a single item gets only the first-card margins.
            if (pos == 0){
                ((RecyclerView.LayoutParams)holder.container.getLayoutParams()).leftMargin = dpToPx(15);
                ((RecyclerView.LayoutParams)holder.container.getLayoutParams()).rightMargin = dpToPx(8);
            } else if (pos == getItemCount() - 1) {
                ((RecyclerView.LayoutParams)holder.container.getLayoutParams()).leftMargin = dpToPx(8);
                ((RecyclerView.LayoutParams)holder.container.getLayoutParams()).rightMargin = dpToPx(15);
            }

        }

        @Override
        public void holderOnLongClickListener(View view, SquareViewHolder holder, int position) {

        }

        /**
         * A tap on the select area flips isSelected on the item, logs an event only when an item
         * is being deselected, shows the icon for the new value and refreshes that kind's counts.
         * A tap on any other view id logs an event and opens the item's detail page.
         */
        @Override
        public void holderOnClickListener(View view, SquareViewHolder holder, int position) {
            IFind data = getItem(position);
            if (data == null)
                return;
            switch (view.getId()) {
                case R.id.layout_select:
                    if (context != null) {
                        if (data instanceof FindUser) {
                            FindUser user = (FindUser)data;

                            if (user.isSelected) {
                                BlogApplication.sinaLogger.logEvent("tjgc", "Qgbz", "C", null);
                            }
                            // The assignment inside the condition flips the flag and yields the
                            // new value: a selected user becomes unselected and gets
                            // unselectedIconRes.
                            holder.selectorIcon.setImageResource((user.isSelected = !user.isSelected) ? selectedIconRes : unselectedIconRes);
                            updateCountTexts(TYPE_USER);
                        } else if (data instanceof FindTheme) {
                            FindTheme theme = (FindTheme) data;

                            if (theme.isSelected){
                                BlogApplication.sinaLogger.logEvent("tjgc", "Qgzt", "C", null);
                            }

                            holder.selectorIcon.setImageResource((theme.isSelected = !theme.isSelected) ? selectedIconRes : unselectedIconRes);
                            updateCountTexts(TYPE_THEME);
                        } else if (data instanceof SerialHot) {
                            SerialHot serial = (SerialHot)data;
                            if (serial.isSelected) {
                                BlogApplication.sinaLogger.logEvent("tjgc", "Qglz", "C", null);
                            }

                            holder.selectorIcon.setImageResource((serial.isSelected = !serial.isSelected) ? selectedIconRes : unselectedIconRes);
                            updateCountTexts(TYPE_SERIAL);
                        }
                    }
                    break;

                // Themes open their info page by attention option id and title, users open their
                // user center by the same id, and serials open their detail page by blog uid and
                // class id.
                default:
                    if (data instanceof FindTheme) {
                        BlogApplication.sinaLogger.logEvent("tjgc", "Rmzt", "C", null);
                        ActivityNavigator.startThemeInfoWithOptions(view.getContext(), data.getAttentionOptionId(), data.getTitle(), null, false, 3);
                    } else if (data instanceof FindUser) {
                        BlogApplication.sinaLogger.logEvent("tjgc", "Yzbz", "C", null);
                        ActivityNavigator.startUserCenter(view.getContext(), data.getAttentionOptionId());
                    } else if (data instanceof SerialHot) {
                        BlogApplication.sinaLogger.logEvent("tjgc", "Jxlz", "C", null);
                        SerialHot serial = (SerialHot)data;
                        ActivityNavigator.startSerialDetail(view.getContext(), serial.getBlog_uid(), serial.getClass_id());
                    }
                    break;
            }
        }

    }

    /**
     * Used for both card layouts, so each layout must contain a layout_select view; its click
     * listener is set without a null check.
     */
    static class SquareViewHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView titleView;
        TextView descView;
        View selectLayout;
        ImageView selectorIcon;
        LinearLayout container;

        SquareViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            container = (LinearLayout)itemView.findViewById(R.id.container);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            selectLayout = itemView.findViewById(R.id.layout_select);
            selectorIcon = (ImageView) itemView.findViewById(R.id.iv_selector);

            // The holder itself listens to the select area, and holderOnClickListener tells this
            // tap apart from others by the id layout_select.
            selectLayout.setOnClickListener(this);

        }
    }

}
