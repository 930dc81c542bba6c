/*
 * Lists the user's article classes for picking, with a fixed head item of id 0 ahead of the
 * classes stored in ArticleClassTable. A refresh first shows the stored list with the current
 * selection, then requests the list from the server. A successful response replaces the table, and
 * getData rebuilds the list from the table rather than from the response. Each row gets a swipe
 * menu with edit and delete items. The adapter handles the menu clicks and keeps the selection,
 * which getSelectedClassId reads back for the hosting activity.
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
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleClassListApi;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.utils.DensityUtils;

import java.util.List;

public class ArticleClassPickerFragment extends BaseRefreshListFragment<ClassListAdapter, DataUserClassList> {

    /**
     * Same key serves the fragment arguments, saved state and the hosting activity's result extra.
     */
    public static final String KEY_SELECTED_CLASS_ID = "PARAM_SELECTED_CLASS_ID";
    private static final String TAG = ArticleClassPickerFragment.class.getSimpleName();

    /**
     * Built in initOtherData, so buildClassList must not run before that.
     */
    private ArticleClass allClassItem; // First item in list, the default class with id 0

    private ArticleClassListApi listApi;

    // Current selected class
    private int selectedClassId = 0;

    private String userName;

    private SwipeMenuRecyclerView recyclerView;

    /**
     * Stores the starting id in the fragment arguments under KEY_SELECTED_CLASS_ID.
     */
    public static ArticleClassPickerFragment newInstance(int selectedClassId) {
        ArticleClassPickerFragment fragment = new ArticleClassPickerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_CLASS_ID, selectedClassId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetch the stored class list and insert the default class item at the head
     */
    private List<ArticleClass> buildClassList() {
        // The head item is inserted into whatever list getAll returns, so an empty table still
        // yields a one-item list holding only the default class.
        List<ArticleClass> databaseClassList = ArticleClassTable.getAll();
        databaseClassList.add(0, allClassItem);
        return databaseClassList;
    }

    private void setupSwipeMenu(SwipeMenuRecyclerView recyclerView) {
        // The adapter serves as both the swipe item click callback and the menu item click
        // listener, so row and menu actions all reach it.
        recyclerView.setAdapter(getRecyclerAdapter());
        // onSwipeMenuItemClick callback
        recyclerView.setOnSwipeMenuItemClick(getRecyclerAdapter());

        // Swipe menu creator
        recyclerView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Items are added in order, edit first and delete second, each 92dp wide with the
                // same light background.
                SwipeMenuItem editItem = new SwipeMenuItem(getActivity());
                editItem.setBackground(new ColorDrawable(getResources().getColor(R.color.c_f7f7f7)));
                editItem.setWidth(DensityUtils.dp2px(getActivity(), 92));
                editItem.setIcon(R.mipmap.icon_edit_red);
                menu.addMenuItem(editItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.c_f7f7f7)));
                deleteItem.setWidth(DensityUtils.dp2px(getActivity(), 92));
                deleteItem.setIcon(R.mipmap.icon_del_red);
                menu.addMenuItem(deleteItem);
            }
        });

        // Swipe menu item click listener
        recyclerView.setOnMenuItemClickListener(getRecyclerAdapter());

        // Swipe menu listener
        recyclerView.setOnSwipeListener(new SwipeMenuRecyclerView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // The bounce interpolator applies when an open swipe menu closes.
        recyclerView.setCloseInterpolator(new BounceInterpolator());
    }


    private void requestClassList() {
        listApi.getArticleClassList(new ArticleClassListApi.ArticleClassListTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataUserClassList> error) {
                mainThread(error);
            }

            @Override
            public void onRequestSucc(Object response) {
                // If the UI can no longer be updated, the response is dropped entirely, including
                // the table write below.
                if (!canUpdateUI()) {
                    return;
                }

                if (response instanceof DataUserClassList) {
                    DataUserClassList data = (DataUserClassList) response;

                    // Only a successful response with a non-null list overwrites the table. A
                    // failed response is still passed on, and getData then rebuilds from the
                    // unchanged table.
                    if (data.isSucc() && data.data != null) {
                        // Store the article classes locally
                        ArticleClassTable.replaceAll(data.data);
                    }

                    // Hands the response to the base list class; its getData override below
                    // ignores the payload and reads the table.
                    mainThread(data);
                }
            }
        }, userName, userName);
    }

    @Override
    protected ClassListAdapter obtainRecyclerAdapter() {
        // Casts the base view, so the layout must supply a SwipeMenuRecyclerView or this throws
        // ClassCastException.
        return new ClassListAdapter(getActivity(), (SwipeMenuRecyclerView) getRecyclerView(), themeMode);
    }

    @Override
    protected void initRecyclerView(RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A plain RecyclerView gets the layout manager but no adapter or swipe menu here.
        if (view instanceof SwipeMenuRecyclerView) {
            recyclerView = (SwipeMenuRecyclerView)view;
            setupSwipeMenu(recyclerView);
        }
    }

    @Override
    protected List<ArticleClass> getData(DataUserClassList refreshData) {
        // Server data reaches the list only through ArticleClassTable, which requestClassList
        // updates before this runs.
        return buildClassList();
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataUserClassList refreshData) {
    }

    @Override
    protected void refresh(boolean isRefresh) {
        // Only a full refresh redraws from local data first; in both cases the server request
        // follows.
        if (isRefresh) {
            // Show the locally stored class list first
            ClassListAdapter adapter = getRecyclerAdapter();
            adapter.setSelectedClassId(selectedClassId);
            adapter.setData(buildClassList());
        }

        // Request the class list from the server
        requestClassList();
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // On a fresh start the field keeps 0, the default class.
            selectedClassId = savedInstanceState.getInt(KEY_SELECTED_CLASS_ID, 0);
        }

        listApi = new ArticleClassListApi();
        userName = BlogApplication.getInstance().getLoginUid();

        // Head item with id 0 and the R.string.class_default name, placed first by buildClassList.
        allClassItem = new ArticleClass();
        allClassItem.setClass_id(0);
        allClassItem.setClass_name(getResources().getString(R.string.class_default));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_class_list;
    }

    public int getSelectedClassId() {
        // Reads the adapter rather than the field, so it returns the user's current choice.
        return getRecyclerAdapter().getSelectedClassId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the field, which initOtherData reads back on recreation.
        outState.putInt(KEY_SELECTED_CLASS_ID, selectedClassId);
        super.onSaveInstanceState(outState);
    }
}
