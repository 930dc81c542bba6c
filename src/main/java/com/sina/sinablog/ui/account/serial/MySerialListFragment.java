/*
 * Loads the serials of one blog into a single-page list backed by MySerialAdapter. refresh sends
 * SerialListRequest with blogUid and classId. A successful response goes to the base class through
 * mainThread, and special response codes are handed to CommentErrorHandler afterwards; getData
 * pulls the serial list out of a response for the base class. blogUid, classId and articleId come
 * from the fragment arguments or updateParams, and classId also follows ArticleSerialChangeEvent
 * posts. When the list is empty, the empty view offers an apply action.
 */
package com.sina.sinablog.ui.account.serial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.ArticleSerialChangeEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialList;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialListRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.reader.ReaderPageActivity;
import com.sina.sinablog.util.CommentErrorHandler;

import java.util.List;

public class MySerialListFragment extends BaseListFragment<MySerialAdapter, DataSerialList> {
    private static final String TAG = MySerialListFragment.class.getSimpleName();
    private String blogUid;
    private String classId;
    private String articleId;

    private SerialListRequest serialRequest;

    /**
     * An empty or null blogUid sends nothing. The call uses the serialRequest created in
     * initOtherData.
     */
    private void requestSerialList() {
        if (TextUtils.isEmpty(blogUid)) {
            return;
        }
        serialRequest.requestSerialList(new SerialListRequest.SerialListCallback(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataSerialList) {
                    DataSerialList dataSerial = (DataSerialList) data;
                    MySerialListFragment.this.mainThread(dataSerial);
                    // The special-code check runs only while the host activity exists and is not
                    // finishing, after the data has already been handed over.
                    if (getActivity() != null && !getActivity().isFinishing() && CommentErrorHandler.isSpecialCode(dataSerial.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, dataSerial.getCode());
                    }
                }
            }

            // Failures are ignored here, and loadDataFail is empty too.
            @Override
            public void onRequestFail(ResponseResult<DataSerialList> response) {
            }
        }, blogUid, classId);
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView emptyView) {
        super.initCommonEmptyView(emptyView);
        emptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
        emptyView.setDefaultTextEmpty(R.string.serial_dialog_empty);
        // A top padding of 30 is added only inside ReaderPageActivity.
        if (getActivity() instanceof ReaderPageActivity) {
            setCommonEmptyViewPaddingTop(30);
        }
        emptyView.setDefaultEmptyDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
                // Same choice as the activity's apply menu: a positive serial count opens the
                // classify screen, otherwise the share screen.
                if (userInfo != null && userInfo.getSerial_count() > 0) {
                    ActivityNavigator.startSerialApplyClassify(getActivity());
                } else {
                    ActivityNavigator.shareSerialApplication(getActivity(), themeMode);
                }
            }
        });

        emptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
            @Override
            public void updateButtonCallback(TextView vTextView) {
                vTextView.setText(R.string.to_apply);
                vTextView.setVisibility(View.VISIBLE);
                if (themeMode == 1) {
                    vTextView.setTextColor(getResources().getColor(R.color.color_accent_night));
                    vTextView.setBackgroundResource(R.drawable.round_text_empty_bg_night);
                } else {
                    vTextView.setTextColor(getResources().getColor(R.color.color_accent));
                    vTextView.setBackgroundResource(R.drawable.round_text_empty_bg);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
                if (userInfo != null && userInfo.getSerial_count() > 0) {
                    ActivityNavigator.startSerialApplyClassify(getActivity());
                } else {
                    ActivityNavigator.shareSerialApplication(getActivity(), themeMode);
                }
            }
        });
    }

    @Override
    protected void initOtherData(Bundle arguments) {
        if (arguments != null) {
            blogUid = arguments.getString(MySerialListActivity.EXTRA_BLOG_UID);
            classId = arguments.getString(MySerialListActivity.EXTRA_CLASS_ID);
            articleId = arguments.getString(MySerialListActivity.EXTRA_ARTICLE_ID);
        }
        // The request object is created even without arguments, so requestSerialList can use it.
        serialRequest = new SerialListRequest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * EventBus delivers the adapter's post here on the main thread. Only a non-empty id replaces
     * classId, which the next request then sends; for example, removing an article posts "0", so
     * the next refresh asks for class "0".
     */
    public void onEventMainThread(ArticleSerialChangeEvent themeEvent) {
        if (!TextUtils.isEmpty(themeEvent.serialId)) {
            classId = themeEvent.serialId;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected List getData(DataSerialList dataSerialList) {
        List serialList = null;
        if (dataSerialList != null) {
            DataSerialList.SerialList list = dataSerialList.data;
            if (list != null) {
                serialList = list.serial_list;
            }
        }
        return serialList;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataSerialList dataSerialList) {

    }

    @Override
    protected void refresh(boolean isCache) {
        super.refresh(isCache);
        requestSerialList();
    }

    @Override
    protected void loadMore() {
    }

    @Override
    protected boolean getCanLoadMore(DataSerialList dataSerialList, boolean isCache) {
        return false;
    }

    @Override
    protected MySerialAdapter obtainLoadMoreAdapter() {
        return new MySerialAdapter(getActivity(), themeMode, classId, articleId);
    }


    /**
     * Converts the int class id to a string; 0 becomes "0", which makes the adapter show the
     * action button on every row. It then pushes the ids to an existing adapter and refreshes with
     * isCache true.
     */
    public void updateParams(String uid, int clsId, String aid) {
        blogUid = uid;
        this.classId = String.valueOf(clsId);
        this.articleId = aid;

        if (getRecyclerAdapter() != null) {
            getRecyclerAdapter().updateParams(this.classId, this.articleId);
        }
        refresh(true);
    }
}
