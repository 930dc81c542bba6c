/*
 * Fragment that shows the user's article categories as a swipe list, topped by a synthetic "all
 * articles" entry. The list is always rebuilt from the local ArticleClassTable, never straight
 * from a network response: refresh first shows the stored rows, then requests the category list,
 * saves a successful result to the table and hands it to mainThread, after which getData reads the
 * table again. The article count of the synthetic entry comes from the stored user info each time
 * the list is built. The adapter serves as the swipe click and menu item listener, and each row's
 * menu holds an edit and a delete item.
 */
package com.sina.sinablog.ui.blogclass;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.BounceInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuCreator;
import com.sina.sinablog.customview.swipemenu.SwipeMenuItem;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.models.jsondata.DataUserClassList;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ArticleClassListApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客分类列表的UI控制器
 */
public class BlogClassListFragment extends BaseRefreshListFragment<ArticleClassAdapter, DataUserClassList>{

    public static final String KEY_SELECTED_POSITION = "param_selected_position";
    private static final String TAG = BlogClassListFragment.class.getSimpleName();

    private ArticleClassListApi  classApi;
    private String               userId;
    /**
     * Built once in initOtherData and reinserted at index 0 every time the list is rebuilt; class
     * id 0 marks it.
     */
    private ArticleClass         allClassItem;//全部分类
    private SwipeMenuRecyclerView swipeRecyclerView;

    /**
     * Keeps the last known count, so if stored user info is missing the previous value (initially
     * 0) is reused.
     */
    private int articleCount = 0;

    public static BlogClassListFragment newInstance(){
        return new BlogClassListFragment();
    }


    /**
     * 子类初始化数据
     */
    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Runs before any refresh, which relies on allClassItem, classApi and userId being set
        // here.
        classApi = new ArticleClassListApi();
        userId = BlogApplication.getInstance().getLoginUid();

        //全部文章分类比较特殊一些
        allClassItem = new ArticleClass();
        allClassItem.setClass_id(0);
        allClassItem.setClass_name(getString(R.string.article_all));
        UserInfo info = UserInfoSP.getInstance().loadUserInfo();
        if(info != null){
            articleCount = info.getArticlepublic_num();
        }
        allClassItem.setArticle_count(articleCount);
    }


    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The swipe menu, adapter binding and menu listeners are set only for a
        // SwipeMenuRecyclerView; a plain RecyclerView gets just the layout manager.
        if(recyclerView instanceof SwipeMenuRecyclerView){
            swipeRecyclerView = (SwipeMenuRecyclerView) recyclerView;
            // 侧滑
            setupSwipeMenu(swipeRecyclerView);
        }
    }

    /**
     * 子类实现获取数据
     * 不做网络请求，直接读取数据库数据
     */
    @Override
    protected List<ArticleClass> getData(DataUserClassList data) {
        // The response body is ignored; by this point a successful request has already been
        // written to the table, so reading the table picks it up.
        return  buildClassList();
    }

    /**
     * 获取当前列表全部数据，然后拼接 “全部分类” 选项，放在第一项
     * @return  ArticleClass list
     */
    private List<ArticleClass> buildClassList(){
        // Must return a mutable list, since the synthetic entry is inserted into it.
        List<ArticleClass> list = ArticleClassTable.getAll();
        UserInfo info = UserInfoSP.getInstance().loadUserInfo();
        if(info != null){
            articleCount = info.getArticlepublic_num();
        }
        allClassItem.setArticle_count(articleCount);
        // Inserted at the front, so with three stored categories the list holds four items and
        // stored categories start at index 1.
        list.add(0,allClassItem);
        return list;
    }

    /**
     * 获得当前用户设置文章默认选中的分类项
     */
    public int getSelectedPosition(){
       return getRecyclerAdapter().getSelectedPosition();
    }

    private void setupSwipeMenu(final SwipeMenuRecyclerView swipeRecyclerView){
        // The adapter serves as the swipe click listener and, further down, as the menu item
        // listener.
        swipeRecyclerView.setAdapter(getRecyclerAdapter());
        swipeRecyclerView.setOnSwipeMenuItemClick(getRecyclerAdapter());
        swipeRecyclerView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Edit is added first and delete second, so edit is menu index 0 and delete index
                // 1.
                SwipeMenuItem editItem = new SwipeMenuItem(getActivity());
                editItem.setBackground(new ColorDrawable(getResources().getColor(R.color.c_f7f7f7)));
                // Both items get the same 92 dp width, converted to pixels for the current screen
                // density.
                editItem.setWidth(DensityUtils.dip2px(getActivity(), 92));
                editItem.setIcon(R.mipmap.icon_edit_red);
                menu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.c_f7f7f7)));
                // set item width
                deleteItem.setWidth(DensityUtils.dip2px(getActivity(), 92));
                deleteItem.setIcon(R.mipmap.icon_del_red);
                menu.addMenuItem(deleteItem);
            }
        });

        swipeRecyclerView.setOnMenuItemClickListener(getRecyclerAdapter());

        swipeRecyclerView.setOnSwipeListener(new SwipeMenuRecyclerView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // 设置关闭侧滑菜单的动画
        swipeRecyclerView.setCloseInterpolator(new BounceInterpolator());
    }


    private  void requestClassList(){

        classApi.getArticleClassList(new ArticleClassListApi.ArticleClassListTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataUserClassList> responseResult) {
                // Failures skip the database and go straight to the shared response handling.
                mainThread(responseResult);
            }

            @Override
            public void onRequestSucc(Object result) {
                // Drops the result when the fragment can no longer update its views, so nothing is
                // saved in that case either.
                if(!canUpdateUI()){
                    return;
                }

                // Results of any other type are ignored and never reach mainThread.
                if(result instanceof DataUserClassList){
                    DataUserClassList resultData = (DataUserClassList) result;
                    //请求成功之后保存数据（需要在主线程响应前保存数据库数据，不然响应后的列表不会加载出数据）
                    if(resultData.isSucc()){
                        ArrayList<ArticleClass> articleClasses = resultData.data;
                        if(articleClasses != null){
                            // Only done for a successful, non-null list; otherwise the table keeps
                            // its previous rows.
                            ArticleClassTable.saveAll(articleClasses, true);
                        }
                    }
                   mainThread(resultData);
                }
            }
        },userId,userId);
    }


    @Override
    protected void loadDataFail(boolean loadMore, DataUserClassList responseResult) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_class_list;
    }


    @Override
    protected ArticleClassAdapter obtainRecyclerAdapter() {
        // Requires the layout's recycler view to be a SwipeMenuRecyclerView and passes the
        // fragment's current theme to the adapter.
        return new ArticleClassAdapter(getActivity(), (SwipeMenuRecyclerView) getRecyclerView(), themeMode);
    }

    @Override
    protected void refresh(boolean fromTop) {
        // A pull from the top shows the stored categories at once; the network request then
        // updates them in both cases.
        if(fromTop) {
            getRecyclerAdapter().setData(buildClassList());
        }
        requestClassList();
    }


}
