/*
 * Loads a user's themes, optionally tied to an article, into one shared ThemeListData that is
 * filled, posted through mainThread and then emptied. With an article and needRecommend, a refresh
 * chains two calls: attention themes (three items) and then article-based recommendations appended
 * after them. Otherwise a single created/managed request builds the whole list. Failures are
 * copied into a fresh ResponseResult instead of the shared model. Paging continues only through
 * recommendation pages keyed by downMark.
 */
package com.sina.sinablog.ui.account.topic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.IncludeRefreshEvent;
import com.sina.sinablog.models.event.ThemeCreateEvent;
import com.sina.sinablog.models.event.ThemeEditEvent;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.models.jsondata.topic.DataMyCreateAdminThemeList;
import com.sina.sinablog.models.jsondata.topic.DataThemeAttentionList;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.topic.AdminThemeInfo;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.MyAdminCreateThemeListApi;
import com.sina.sinablog.network.theme.RecommendThemeListRequest;
import com.sina.sinablog.network.theme.ThemeAttentionDetailApi;
import com.sina.sinablog.ui.article.contribute.ContributeArticleListActivity;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.reader.ReaderPageActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyThemeListFragment extends BaseListFragment<MyThemeAdapter, MyThemeListFragment.ThemeListData> {

    /**
     * Argument keys; the activity also reads KEY_BLOG_UID back from its own bundle.
     */
    public static final String KEY_BLOG_UID = "MyTheme_bloguid";
    public static final String KEY_ARTICLE_ID = "MyTheme_article_id";
    public static final String KEY_THEME_LIST = "MyTheme_theme_list";
    public static final String KEY_NEED_RECOMMEND = "MyTheme_NeedRecommendTheme";
    private static final String TAG = MyThemeListFragment.class.getSimpleName();

    private RecommendThemeListRequest recommendRequest;
    private MyAdminCreateThemeListApi myCreateRequest;
    private ThemeAttentionDetailApi attentionRequest;

    private String articleId;
    private String blogUid;
    private boolean needRecommend;
    /**
     * Page size for recommendation requests and the threshold in getCanLoadMore; the
     * created/managed request passes its own literal 30.
     */
    private int pageSize = 30;
    private ThemeListData dataModel = new ThemeListData();
    /**
     * Stays true when no arguments are given, so a bare fragment shows the viewer's own themes.
     */
    private boolean isSelf = true;

    /**
     * Copies tag, action, code and detail, so loadDataFail receives the server code and message
     * rather than the shared dataModel.
     */
    private void postErrorResult(ResponseResult response) {
        ResponseResult emptyResponse = new ResponseResult();
        emptyResponse.setTag(response.getTag());
        emptyResponse.setAction(response.getAction());
        emptyResponse.setCode(response.getCode());
        emptyResponse.setDetail(response.getDetail());
        mainThread(emptyResponse);
    }

    private void requestMyThemes(long mark, String direction) {
        boolean hasArticleId = !TextUtils.isEmpty(articleId);
        String uid = isSelf ? BlogApplication.getInstance().getLoginUid() : blogUid;
        // Example: own list without article gives types "1,2" and listType 2 for the login uid;
        // another user's list gives "1"; any article id gives "1", listType 1, and the id is sent.
        String types = (hasArticleId || !isSelf) ? "1" : "1,2";
        int listType = hasArticleId ? 1 : 2;
        final String articleId = hasArticleId ? this.articleId : null;
        // This branch needs needRecommend, so recommendRequest, created in initOtherData only
        // under that flag, exists when the chain reaches requestRecommendThemes.
        if(!TextUtils.isEmpty(articleId) && needRecommend) {
            if(attentionRequest == null) {
                attentionRequest = new ThemeAttentionDetailApi();
            }
            // Fixed size 3 in direction "up"; from refresh the mark is upMark, which is 0.
            requestAttentionThemes(uid, mark, 3, "up", articleId);
        } else {
            myCreateRequest.fetchMyAdminCreateThemeList(new MyAdminCreateThemeListApi.MyAdminCreateThemeListCallback(TAG) {

                @Override
                public void onRequestFail(ResponseResult<DataMyCreateAdminThemeList> response) {
                    // A null payload only clears the themes, so the list is empty before the error
                    // is posted.
                    dataModel.setMyCreateData(needRecommend, null, getActivity(), isSelf);
                    postErrorResult(response);
                    dataModel.clearList();
                }

                @Override
                public void onRequestSucc(Object apiResponse) {
                    if (apiResponse instanceof DataMyCreateAdminThemeList) {
                        dataModel.setMyCreateData(needRecommend, (DataMyCreateAdminThemeList) apiResponse, getActivity(), isSelf);
                        mainThread(dataModel);
                        // Emptied after posting so the next response starts from a blank list;
                        // getData has already copied the items.
                        dataModel.clearList();
                    }
                }
            }, types, listType, uid, articleId, mark, 30, direction);
        }
    }

    private void requestAttentionThemes(String uid, long mark, int size, String direction, String articleId) {
        attentionRequest.fetchThemeAttentionDetail(new ThemeAttentionDetailApi.ThemeAttentionDetailCallback(TAG) {

            @Override
            public void onRequestFail(ResponseResult<DataThemeAttentionList> response) {
                dataModel.setAttentionData(null, getActivity(), isSelf);
                postErrorResult(response);
                dataModel.clearList();
            }

            @Override
            public void onRequestSucc(Object apiResponse) {
                if (apiResponse instanceof DataThemeAttentionList) {
                    DataThemeAttentionList respData = (DataThemeAttentionList) apiResponse;
                    dataModel.setAttentionData(respData, getActivity(), isSelf);
                    // Nothing is posted yet: the attention items stay in themes and
                    // setRecommendData appends to them, because it does not clear the list.
                    requestRecommendThemes(direction);
                }
            }
        }, uid, mark, size, direction, articleId);
    }

    private void requestRecommendThemes(String direction) {
        // "up" uses upMark and "down" uses downMark; the refresh chain passes "up" and loadMore
        // passes "down".
        long mark = dataModel.getMark(direction);
        recommendRequest.requestRecommendThemesByArticle(new RecommendThemeListRequest.RecommendThemeListCallback(TAG) {

            @Override
            public void onRequestFail(ResponseResult<DataGetRecommendThemeList> response) {
                // setRecommendData(null) returns at once, and the clear after posting the error
                // drops any attention items already collected.
                dataModel.setRecommendData(null);
                postErrorResult(response);
                dataModel.clearList();
            }

            @Override
            public void onRequestSucc(Object apiResponse) {
                if (apiResponse instanceof DataGetRecommendThemeList) {
                    dataModel.setRecommendData((DataGetRecommendThemeList) apiResponse);
                    mainThread(dataModel);
                    dataModel.clearList();
                }
            }
        }, articleId, mark, pageSize, direction);
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView emptyView) {
        super.initCommonEmptyView(emptyView);
        // Inside the reader page an empty list shows contribution-specific text with 30 of top
        // padding.
        if (getActivity() instanceof ReaderPageActivity) {
            emptyView.setDefaultTextEmpty(R.string.contribute_dialog_empty);
            setCommonEmptyViewPaddingTop(30);
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            blogUid = arguments.getString(KEY_BLOG_UID);
            // Example: no uid or the login uid counts as self; any other uid views someone else's
            // themes.
            isSelf = TextUtils.isEmpty(blogUid) ? true : (BlogApplication.getInstance().getLoginUid().equals(blogUid));//空为自己进的
            articleId = arguments.getString(KEY_ARTICLE_ID);
            needRecommend = arguments.getBoolean(KEY_NEED_RECOMMEND);
            if (needRecommend) {
                recommendRequest = new RecommendThemeListRequest();
            }
        }
        // Created in every case, since refresh always goes through requestMyThemes.
        myCreateRequest = new MyAdminCreateThemeListApi();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void loadMore() {
        // getPlaceholderList returns null, so each load-more fetches the next recommendation page.
        List<? extends IRecommend> list = dataModel.getPlaceholderList(pageSize);
        if (list != null && list.size() > 0) {
            addLocalMoreData(list);
        } else {
            requestRecommendThemes("down");
        }
    }

    @Override
    protected boolean needInitRefreshData() {
        // Inside the reader page no data is loaded on start; a load must be started by other code.
        if (getActivity() instanceof ReaderPageActivity) {
            return false;
        }
        return super.needInitRefreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's tagged requests first, so a late callback does not fill the
        // model that is cleared right after.
        cancelRequestByTag(TAG);
        super.onDestroy();
        dataModel.clearItems();
    }

    //处理创建主题事件
    public void onEventMainThread(ThemeCreateEvent event) {
        // Creating a theme changes only the viewer's own list, so other users' lists are left as
        // they are.
        if (isSelf) refresh();
    }

    @Override
    protected boolean getCanLoadMore(ThemeListData data, boolean canLoadMore) {
        // Without recommendations there are no further pages, because only recommendation requests
        // page.
        if (!needRecommend) return false;
        // When the base class says no, the adapter's current state decides.
        if (!canLoadMore) return getRecyclerAdapter().canLoadMore();
        if (data == null) return false;
        List<IRecommend> themeList = data.themes;
        if (themeList != null) {
            // Example: a page of 30 items keeps load-more on, while 12 items ends it.
            return themeList.size() >= pageSize;
        } else {
            if (data.getAction().equals(RequestAction.REQUEST_REFRESH) && dataModel.upMark > 0) {
                return getRecyclerAdapter().canLoadMore();
            }
        }
        return false;
    }

    @Override
    protected List getData(ThemeListData uiModule) {
        if (uiModule != null) {
            // A copy is returned because the callbacks clear dataModel.themes right after posting
            // it.
            return new ArrayList<IRecommend>(uiModule.themes);
        }
        return null;
    }

    public int getOwnerCount() {
        // Owner count from the last created/managed response that carried an owner block.
        return dataModel.ownerCount;
    }

    @Override
    protected void refresh(boolean showStatus) {
        super.refresh(showStatus);
        // upMark is only ever reset, so every refresh asks for the first page.
        dataModel.resetUpMark();
        requestMyThemes(dataModel.upMark, "up");
    }

    @Override
    protected void loadDataFail(boolean goTop, ThemeListData uiData) {
        String code = uiData.getCode();
        // Special codes get the shared handler; S90001 and S10003 are silent; any other code shows
        // the server message.
        if (CommentErrorHandler.isSpecialCode(code)) {// 特殊状况提示
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
            ToastUtils.makeShortToast(getActivity(), uiData.getMsg());
        }
    }

    @Override
    protected MyThemeAdapter obtainLoadMoreAdapter() {
        return new MyThemeAdapter(getActivity(), articleId, "", themeMode);
    }

    public void updateArticle(Article article) {
        if (article == null) return;
        // The adapter is updated only when the id changes; the new article id goes to setThemeId.
        if (!article.getArticle_id().equals(articleId)) {
            articleId = article.getArticle_id();
            getRecyclerAdapter().setThemeId(articleId);
        }
    }

    public void onEventMainThread(ThemeEditEvent event) {
        if (isSelf) refresh();
    }

    public void onEventMainThread(IncludeRefreshEvent event) {
        // Unlike create and edit events, this refreshes whether or not the list is the viewer's
        // own.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    /**
     * A single mutable instance is reused for every response and is its own UI model. isSucc is
     * always true, because failures travel as separate ResponseResult objects.
     */
    static class ThemeListData extends BaseJsonData<ThemeListData> {
        int ownerCount;
        /**
         * Paging marks: upMark for first-page requests and downMark for the next recommendation
         * page.
         */
        long upMark;
        long downMark;
        List<IRecommend> themes;
        /**
         * Running total of recommendation items; neither clearList nor clearItems resets it.
         */
        private int themeCount = 0;

        ThemeListData() {
            themes = new ArrayList<>();
        }

        boolean isUpMarkEmpty() {
            return upMark == 0;
        }

        void clearItems() {
            themes.clear();
        }

        long getMark(String direction) {
            return "up".equals(direction) ? upMark : downMark;
        }

        int getThemeCount() {
            return themeCount;
        }

        void setAttentionData(DataThemeAttentionList data, Activity activity, boolean isSelf) {
            // Clears first, so a null or empty response leaves an empty list.
            clearList();
            if (data == null) return;
            setAction(data.getAction());
            DataThemeAttentionList.ThemeList themeList = data.getData();
            if (themeList == null) return;
            List<ThemeAttentionInfo> attentionList = themeList.getTheme_info();
            if (attentionList == null) return;
            if (attentionList.size() > 0) {
                AdminThemeInfo header = new AdminThemeInfo();
                header.setTitleResId(R.string.my_attention_theme);
                // Example: a count of 5 with three items returned marks the header with "more"; a
                // count of 3 does not.
                if(themeList.getCount() > 3) {
                    header.setNeedMore(true);
                }
                themes.add(header);
            }
            themes.addAll(attentionList);
        }

        void setMyCreateData(boolean needRecommend, DataMyCreateAdminThemeList data, Activity activity, boolean isSelf) {
            clearList();
            if (data == null) {
                return;
            }
            setAction(data.getAction());
            DataMyCreateAdminThemeList.MyCreateAdminThemeList createThemeList = data.getData();
            if (createThemeList == null) {
                return;
            }
            // In the contribute activity the managed-theme section is skipped; in the reader page
            // the owner header always uses the first title.
            boolean isReader = activity instanceof ReaderPageActivity;
            boolean isContribute = activity instanceof ContributeArticleListActivity;
            DataMyCreateAdminThemeList.MyCreateThemeList owner = createThemeList.getOwner();
            if (owner != null) {
                ownerCount = owner.getCount();
                if (ownerCount > 0) {
                    AdminThemeInfo header = new AdminThemeInfo();
                    int myThemeHeader1 = R.string.my_theme_header1;
                    // Example: viewing another user without recommendations titles the owner
                    // section "user center create"; all other cases use my_theme_header1.
                    if (needRecommend || isReader) {
                        header.setTitleResId(myThemeHeader1);
                    } else {
                        header.setTitleResId(isSelf ? myThemeHeader1 : R.string.user_center_theme_create);
                    }
                    themes.add(header);
                    themes.addAll(owner.theme_info);
                }
            }
            if (!isContribute) {
                DataMyCreateAdminThemeList.MyAdminThemeList admin = createThemeList.getManager();
                if (admin != null) {
                    if (admin.getCount() > 0) {
                        // With recommendations the managed themes follow the owned ones without a
                        // header of their own.
                        if (!needRecommend) {
                            AdminThemeInfo header = new AdminThemeInfo();
                            header.setTitleResId(isSelf ? R.string.my_theme_header2 : R.string.user_center_theme_manager);
                            themes.add(header);
                        }
                        themes.addAll(admin.theme_info);
                    }
                }
            }
        }

        void setRecommendData(DataGetRecommendThemeList data) {
            if (data == null) return;
            setAction(data.getAction());
            DataGetRecommendThemeList.RecommendThemeList recommendThemeList = data.getData();
            if (recommendThemeList == null) {
                return;
            }
            // A refresh replaces downMark outright; a load-more keeps the larger value. Example:
            // stored 100 with end 80 stays 100, end 120 gives 120, and stored 0 takes the end
            // mark.
            if (data.getAction() == RequestAction.REQUEST_REFRESH) {
                downMark = recommendThemeList.getEndMark();
            } else {
                long downMark = recommendThemeList.getEndMark();
                if (this.downMark == 0 || this.downMark < downMark) {
                    this.downMark = downMark;
                }
            }
            List<RecommendTheme> list = recommendThemeList.getTheme_list();
            if (list == null || list.size() < 1) {
                return;
            }
            // The recommendation header is added only on a refresh page, so appended pages
            // continue the same section.
            if (data.getAction() == RequestAction.REQUEST_REFRESH) {
                AdminThemeInfo header = new AdminThemeInfo();
                header.setTitleResId(R.string.contribute_list_header2);
                themes.add(header);
            }
            themeCount += list.size();
            themes.addAll(list);
        }

        private List<? extends IRecommend> getPlaceholderList(int pageSize) {
            return null;
        }

        void clearList() {
            themes.clear();
        }

        void resetUpMark() {
            upMark = 0;
        }

        @Override
        public boolean isSucc() {
            return true;
        }

        @Override
        public ThemeListData obtainUIModel() {
            return this;
        }
    }

}
