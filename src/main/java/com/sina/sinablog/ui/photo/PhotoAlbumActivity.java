/*
 * Lets the user pick photos from the device's albums and returns RESULT_PHOTOS_CHOSEN to the
 * caller once at least one is selected. findViewById reads how many images the caller already has,
 * configures the grid, starts album loading on a background thread behind a progress dialog and
 * creates the item listener. setupAdapter then builds the grid adapter from albumLoader. The
 * chosen photos live in PhotoSelector's shared state, which the confirm button checks, and
 * onDestroy clears the handler, the dialog and the adapter.
 */
package com.sina.sinablog.ui.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.utils.ToastUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

    public static final int MAX_PICK_COUNT = 10;

    private static final String EXTRA_IMAGE_COUNT = "image_count";

    private static final int MIN_IMAGE_SIZE = 1024;

    public static final String[] MIME_TYPES = {
            "image/jpeg",
            "image/png",
    };

    // MediaStore selection: allowed mime types and a minimum file size
    public static final String SELECTION = "(mime_type =?  or mime_type =?  or mime_type =? )  and _size>=1024"
            + getSizeFilter();

    // Width/height condition, only added on API 16 and above
    public static final String getSizeFilter() {
        // This runs while the static SELECTION field is being initialised, so the device's SDK
        // level is fixed into the query string for the whole process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return " and width>=10 and height>=10";
        } else {
            return "";
        }
    }

    /**
     * Result code used both when this screen confirms and when a child started with
     * REQUEST_CODE_ALBUM confirms; either way this activity finishes with it.
     */
    public static final int RESULT_PHOTOS_CHOSEN = 101;

    protected static final int REQUEST_CODE_ALBUM = 100;

    TextView numberView;

    View choseView;

    Handler handler = new PhotoAlbumHandler(this);

    AlbumLoader albumLoader;

    private PhotoAlbumAdapter adapter;

    /**
     * Number of images the caller already holds, read from the intent extra and 0 when it is
     * absent, which leaves the full PhotoSelector.getMaxCount() available.
     */
    private int imageCountLimit;

    private int columnCount;

    private GridView gridView;

    private int spacing;

    private PhotoAlbumAdapter.AlbumItemListener itemListener;

    ProgressDialog progressDialog;

    /**
     * Needs albumLoader and itemListener to be set and the grid to be measured before it runs.
     */
    final void setupAdapter() {
        adapter = new PhotoAlbumAdapter(getApplicationContext(),
                albumLoader.getAlbums());
        // For example, if getMaxCount() returned 10 and the caller already had 3 images, the
        // adapter would allow 7 more picks.
        int currentLimit = PhotoSelector.getMaxCount() - imageCountLimit;
        adapter.setSelectLimit(currentLimit, itemListener);

        final int columnCount = this.columnCount;
        final int spacing = this.spacing;
        final int paddingLeft = gridView.getPaddingLeft();
        final int paddingRight = gridView.getPaddingRight();
        // The width left after padding and the gaps between columns is split evenly: a 1080px grid
        // with no padding, 3 columns and 6px spacing gives (1080 - 2 * 6) / 3 = 356px per item.
        final int itemWidth = (gridView.getMeasuredWidth() - paddingLeft - paddingRight - spacing
                * (columnCount - 1)) / columnCount;
        adapter.setItemWidth(itemWidth);
        gridView.setAdapter(adapter);
    }

    private PhotoAlbumAdapter.AlbumItemListener createItemListener() {

        AlbumItemClickListener listener = new AlbumItemClickListener(this);
        return listener;
    }

    private void loadAlbums() {
        // The dialog is kept in a field so onDestroy can dismiss it if it is still showing when
        // the activity goes away.
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.loading_photo_album));
        new Thread(new AlbumLoadTask(this)).start();
    }

    final void showEmptyView() {
        final ViewGroup emptyView = (ViewGroup) findViewById(R.id.has_no_photo);
        TextView desc = (TextView) emptyView.findViewById(R.id.has_no_mimi_desc);
        desc.setText(R.string.photo_album_has_nothing);
        emptyView.setVisibility(View.VISIBLE);
        View choseView = findViewById(R.id.chose);
        // Removing the listener leaves the confirm button inert while there is nothing to pick.
        choseView.setOnClickListener(null);
    }

    private void initViews() {
        Resources res = getResources();

        columnCount = res.getInteger(R.integer.picture_num_count);
        spacing = (int) res.getDimension(R.dimen.image_thumbnail_spacing);
        gridView = (GridView) findViewById(R.id.id_gridView);
        gridView.setNumColumns(columnCount);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        choseView = findViewById(R.id.chose);
        choseView.setOnClickListener(this);
        numberView = (TextView) findViewById(R.id.number);
        numberView.setText("0");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the items each time the screen becomes visible again, such as on returning from
        // a child screen. Before setupAdapter has run there is nothing to refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and callback, so none is handled after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            // Dismissing here keeps the dialog's window from outliving the activity.
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public static void startPhotoAlbum(Activity act, int requestCode,
                                       int imageCountLimit) {
        Intent intent = new Intent(act, PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_IMAGE_COUNT, imageCountLimit);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * In this variant the result is delivered to that fragment's onActivityResult rather than to
     * the host activity's.
     */
    public static void startPhotoAlbum(Fragment fragment, int requestCode,
                                       int imageCountLimit) {
        Intent intent = new Intent(fragment.getActivity(), PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_IMAGE_COUNT, imageCountLimit);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose:
                // Confirming with no selection only shows a toast and keeps the screen open.
                if (PhotoSelector.selectedPhotos == null || PhotoSelector.selectedPhotos.size() < 1) {
                    ToastUtils.show(BlogApplication.getInstance(), R.string.please_choose_picture);
                } else {
                    setResult(RESULT_PHOTOS_CHOSEN);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen started with REQUEST_CODE_ALBUM that confirmed a selection closes this
        // one too, passing the same code up so the original caller gets a single result.
        if (requestCode == REQUEST_CODE_ALBUM
                && resultCode == RESULT_PHOTOS_CHOSEN) {
            setResult(RESULT_PHOTOS_CHOSEN);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_album;
    }

    @Override
    protected void findViewById() {
        if (getIntent() != null) {
            imageCountLimit = getIntent()
                    .getIntExtra(EXTRA_IMAGE_COUNT, 0);
        }
        initViews();
        loadAlbums();
        // setupAdapter hands this listener to the adapter, so it must be assigned before that
        // method runs.
        itemListener = createItemListener();
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initCenterTitle(TextView centerTitleTv) {
        centerTitleTv.setText(R.string.photo_album);
    }
}
