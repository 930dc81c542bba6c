package com.sina.sinablog.ui.media.video;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders that hold videos (VideoProvider.getDirList), "all videos" first, with their counts;
 * a folder opens the video album on its path. cur_video_size is handed on.
 */
public class VideoDirectoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<VideoDirectoryItem> directories;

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
        tvCenterTitle.setText(R.string.video_directory);
    }

    @Override
    protected void findViewById() {
        listView = (ListView) findViewById(R.id.video_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        directories = VideoProvider.getDirList(this);
        if (directories == null) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            return;
        }
        List<String> names = new ArrayList<>();
        for (VideoDirectoryItem item : directories) {
            String name = item.name.isEmpty() ? getString(R.string.video_directory_all) : item.name;
            names.add(name + " (" + item.count + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityNavigator.startVideoAlbumWithPath(this, directories.get(position).path,
                getIntent().getIntExtra("cur_video_size", 0));
    }
}
