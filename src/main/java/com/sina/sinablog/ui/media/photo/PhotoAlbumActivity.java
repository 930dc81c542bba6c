/*
 * Shows the device's images in a grid and lets the user pick several, up to a limit reduced by the
 * count the caller passes in. findViewById shows a progress dialog and queries images on a worker
 * thread into a new PhotoAdapter. The worker then posts success or failure to mHandler, which on
 * the main thread dismisses the dialog and either attaches the adapter through data2View or shows
 * the error state. The adapter reports back through SelectCallback to update the counter and the
 * finish control. The finish control returns RESULT_CODE_PHOTO when SelectionManager.selectedPaths
 * is not empty.
 */
package com.sina.sinablog.ui.media.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.divider.GridDividerItemDecoration;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.utils.DensityUtils;
import com.sina.sinablog.utils.ToastUtils;

/**
 * 说明：多图选择
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, PhotoAdapter.SelectCallback {

    /**
     * Result code set when the user finishes choosing. The same code is also accepted from a child
     * screen started with REQUEST_CODE_PHOTO and passed on.
     */
    public static final int RESULT_CODE_PHOTO = 0x65;
    protected static final int REQUEST_CODE_PHOTO = 0x64;
    private static final int MSG_LOAD_SUCCESS = 100;
    private static final int MSG_LOAD_FAILED = 101;
    private PhotoAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private int mColumnCount;
    private View mChoseView;
    private TextView mCountText;
    private RelativeLayout mBottomLayout;
    private FrameLayout mGridContainer;
    private TextView mFinishButton;
    /**
     * Passed both to the PhotoAdapter and to ImageQuery.queryImageItems; it is false here, and
     * nothing in this class changes it.
     */
    private boolean mMediaType = false;

    private ProgressDialog mProgressDialog;
    /** 已选择图片数量 */
    private int mImageCount;
    private static final String EXTRA_IMAGE_COUNT = "image_count";

    /**
     * Created on the main thread during construction, so it handles messages there. Both cases act
     * only while mProgressDialog is non-null, and onDestroy clears the dialog and drops pending
     * messages, so a result arriving after destroy touches no views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                        data2View();
                    }
                    break;
                case MSG_LOAD_FAILED:
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                        showEmptyState(true);
                    }
                    break;
            }
        }

    };

    private void data2View() {
        // The limit is the remaining room: if getMaxCount returns 9 and the caller already has 3
        // images, at most 6 can be picked here. An empty result shows the no-photo message rather
        // than the error text.
        mAdapter.setSelectLimitAndCallback(SelectionManager.getMaxCount() - mImageCount, this);
        mRecyclerView.setAdapter(mAdapter);
        if (mAdapter.getDataSize() <= 0) {
            showEmptyState(false);
        }
    }

    /**
     * 从Activity跳转到相册
     * 
     * @param imageCount
     *            已选图片数量
     */
    public static void launchFromActivity(Activity activity, int requestCode, int imageCount) {
        // The count the caller has already chosen travels as an extra and is read back in
        // initData.
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_IMAGE_COUNT, imageCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从fragment跳转到相册
     * 
     * @param imageCount
     *            已选图片数量
     */
    public static void launchFromFragment(Fragment fragment, int requestCode, int imageCount) {
        Intent intent = new Intent(fragment.getActivity(), PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_IMAGE_COUNT, imageCount);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * With error true the message becomes tappable and opens the app settings through onClick;
     * otherwise it is not tappable. In both cases the finish control stops responding to clicks.
     */
    private void showEmptyState(boolean error) {
        ViewGroup emptyView = (ViewGroup) findViewById(R.id.has_no_photo);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.has_no_mimi_desc);
        emptyText.setText(error ? R.string.module_media_error : R.string.photo_album_has_nothing);
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setOnClickListener(error ? this : null);
        findViewById(R.id.chose).setOnClickListener(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_album;

    }

    @Override
    protected void initData(Bundle bundle) {
        // When no bundle is given, mImageCount stays 0 and the full limit applies.
        if (bundle != null) {
            mImageCount = bundle.getInt(EXTRA_IMAGE_COUNT, 0);
        }
    }

    @Override
    protected void findViewById() {
        // The column count comes from a resource, so it can differ by configuration.
        mColumnCount = getResources().getInteger(R.integer.picture_num_count);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(this, mColumnCount);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration.Builder(this).color(Color.TRANSPARENT)
                .margin(0, 0, 0, 0).size(DensityUtils.dp2px(this, 4)).build());
        mChoseView = findViewById(R.id.chose);
        mChoseView.setOnClickListener(this);
        mCountText = (TextView) findViewById(R.id.number);
        mCountText.setText("0");
        mBottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        mGridContainer = (FrameLayout) findViewById(R.id.photo_grid_container);
        mFinishButton = (TextView) findViewById(R.id.tv_photo_finish);
        // The dialog is shown before the worker thread starts, so the handler finds it non-null
        // when the load result arrives.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading_photo_album));
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The adapter is built and filled on the worker thread and is only attached to the
                // RecyclerView later, on the main thread, in data2View. Any exception from the
                // query is reported as MSG_LOAD_FAILED.
                mAdapter = new PhotoAdapter(PhotoAlbumActivity.this, mMediaType, themeMode);
                try {
                    mAdapter.setData(ImageQuery.queryImageItems(getApplicationContext(), mMediaType));
                    mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }

            }
        }).start();
    }

    @Override
    protected void initCenterTitle(TextView tvTitle) {
        tvTitle.setText(R.string.photo_album);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_CODE_PHOTO) {
            setResult(RESULT_CODE_PHOTO);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chose:
            // A null or empty selectedPaths shows a prompt instead of finishing.
            if (null != SelectionManager.selectedPaths) {
                if (SelectionManager.selectedPaths.size() < 1) {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.please_choose_picture);
                } else {
                    setResult(RESULT_CODE_PHOTO);
                    finish();
                }
            } else {
                ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.please_choose_picture);
            }
            break;
        // This click is wired only when showEmptyState was called with error true.
        case R.id.has_no_mimi_desc:
            openAppSettings();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending load messages and releases the dialog and the adapter; the worker thread
        // itself is not stopped.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
    }

    @Override
    public void onExceedLimit(int maxCount) {
        ToastUtils.makeShortToast(BlogApplication.getInstance(), getString(R.string.max_choose_photo, String.valueOf(maxCount)));
    }

    @Override
    public void onSelectCount(int count) {
        mCountText.setText(String.valueOf(count));
        // The finish control is enabled only while at least one image is chosen.
        SelectionManager.setSelectableView(this, mChoseView, count > 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the grid each time the screen becomes visible again; before loading finishes,
        // mAdapter may still be null.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openAppSettings() {
        try {
            // Opens this app's system details screen; any failure to start it is caught and
            // printed.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses views looked up in findViewById, so those fields must be set first. Unknown modes fall
     * through to the day colours of case 0.
     */
    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        switch (themeMode) {
            default:
            case 0:
                mBottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
                mGridContainer.setBackgroundColor(getResources().getColor(R.color.white));
                mFinishButton.setTextColor(getResources().getColor(R.color.photo_finish_txt_selector));
                mCountText.setAlpha(1.0f);
                break;
            case 1:
                mBottomLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
                mGridContainer.setBackgroundColor(getResources().getColor(R.color.white_night));
                mFinishButton.setTextColor(getResources().getColor(R.color.photo_finish_txt_selector_night));
                mCountText.setAlpha(0.6f);
                break;
        }
    }

}
