package com.sina.sinablog.ui.media.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one folder (video_path, all folders when empty) from the media store
 * (VideoProvider.filterVideoList), or the paths given under data_list.
 */
public class VideoAlbumActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.video_album);
    }

    @Override
    protected void findViewById() {
        listView = (ListView) findViewById(R.id.video_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        List<String> paths = getIntent().getStringArrayListExtra("data_list");
        if (paths == null) {
            paths = new ArrayList<>();
            for (VideoItem item : VideoProvider.filterVideoList(this, getIntent().getStringExtra("video_path"), false)) {
                paths.add(item.path);
            }
        }
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.empty_view).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
