/*
 * Shows the device's images in a grid where up to nine can be picked, and returns their paths.
 * findViewById builds the grid and gives the adapter the limit and this activity as its count
 * listener. initData fills the adapter from ImageQuery, which relies on adapter and emptyView
 * being set first, and shows the empty view when loading fails or finds nothing. While picking,
 * the adapter updates selectedPaths and reports the count through onSelectCount. onClick returns
 * the list, and onDestroy releases the adapter.
 */
package com.sina.sinablog.ui.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.media.photo.ImageQuery;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;

/**
 * The editor's image picker (EditorActivity's REQUEST_PICK_IMAGE): a grid of the device's images
 * (PhotoGridAdapter) where up to nine are picked in order. Confirming returns result 102 with the
 * picked paths under PARAM_SELECTED_PATH, in picking order.
 */
public class PhotoActivity extends BaseActivity implements PhotoGridAdapter.OnSelectCountListener, View.OnClickListener {

    /**
     * This is not RESULT_OK, so a caller must test for 102 to find the paths.
     */
    public static final int RESULT_SELECTED_PATHS = 102;
    private static final int MAX_SELECT_COUNT = 9;

    /** The picked paths in picking order; PhotoGridAdapter adds and removes them. */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    private PhotoGridAdapter adapter;
    private TextView countText;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_album;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.photo_album);
    }

    @Override
    protected void findViewById() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The column count comes from an integer resource, so it can differ between
        // configurations.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.picture_num_count)));
        adapter = new PhotoGridAdapter(this, themeMode);
        // The limit and the listener are set before the adapter is attached, so the first
        // selection is already capped and counted.
        adapter.setMaxSelectCount(MAX_SELECT_COUNT, this);
        recyclerView.setAdapter(adapter);
        countText = (TextView) findViewById(R.id.number);
        emptyView = findViewById(R.id.has_no_photo);
        findViewById(R.id.chose).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Any exception from the image query counts as a failure; both a failure and an empty
        // result show emptyView, each with its own text.
        boolean error = false;
        try {
            adapter.setData(ImageQuery.queryImageItems(getApplicationContext(), false));
        } catch (Exception e) {
            error = true;
        }
        if (error || adapter.getItemCount() == 0) {
            ((TextView) findViewById(R.id.has_no_mimi_desc)).setText(error ? R.string.module_media_error : R.string.photo_album_has_nothing);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectCount(int count) {
        countText.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        // Confirming with nothing picked only shows a toast and keeps the screen open.
        if (selectedPaths.isEmpty()) {
            ToastUtils.makeShortToast(this, R.string.please_choose_picture);
            return;
        }
        // The paths are returned in picking order under PARAM_SELECTED_PATH, then the screen
        // closes.
        setResult(RESULT_SELECTED_PATHS, new Intent().putStringArrayListExtra("PARAM_SELECTED_PATH", selectedPaths));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroy();
    }
}
