/*
 * Shows the device's media in a four-column grid grouped under date headers and exposes the user's
 * selection. initData reads mode, theme and event type from the bundle, builds the adapter over an
 * initially empty list, wires the grid and starts a background thread. That thread queries and
 * sorts the media, inserts a MediaTime header wherever the day changes and posts the result to a
 * Handler, which appends it to the shared list and refreshes. A SecurityException posts a failure
 * instead, turning the empty view into a link to the app's settings page.
 */
package com.sina.sinablog.ui.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.divider.GridDividerItemDecoration;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.models.jsonui.media.MediaTime;
import com.sina.sinablog.util.MediaQuery;
import com.sina.sinablog.util.MediaSorter;
import com.sina.sinablog.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaChooseFragment extends ThemedFragment implements View.OnClickListener {

    /**
     * Only MODE_MULTIPLE leaves isVideo false in loadMediaFromStorage; MODE_SINGLE and the default
     * 0 both set it true. The mode is also handed to the adapter.
     */
    public static final int MODE_SINGLE = 0x01;
    public static final int MODE_MULTIPLE = 0x02;

    public static final String KEY_MODE = "bundle_key_mode";
    public static final String KEY_THEME_MODE = "BUNDLE_THEMEMODE";
    public static final String KEY_MULTIPLIER = "BUNDLE_MULTIPLIER";
    public static final String KEY_EVENT_TYPE = "BUNDLE_EVENT_TYPE";

    private static final int MSG_LOAD_DONE = 100;
    private static final int MSG_LOAD_FAILED = 101;

    private static final int SPAN_COUNT = 4;

    private int mode = 0;

    private MediaChooseAdapter adapter;

    private String eventType;

    private RecyclerView recyclerView;

    private TextView emptyView;

    private List<Object> mediaItems;

    /**
     * Built with no Looper argument, so messages run on the looper of the thread that constructed
     * the fragment. The loader thread only posts here, and the list and views are changed only in
     * this method.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DONE:
                    mediaItems.addAll((List<Object>) msg.obj);
                    refreshAdapter();
                    break;
                // With no items loaded, updateEmptyView shows the error text and makes the empty
                // view clickable.
                case MSG_LOAD_FAILED:
                    updateEmptyView(true);
                    break;
            }
        }
    };

    /**
     * 刷新适配器,准备填数据
     */
    private void refreshAdapter() {
        adapter.setItems(mediaItems);
        updateEmptyView(false);
    }

    /**
     * 从设备中加载媒体信息,并按日期插入时间标题
     */
    private void loadMediaFromStorage(Context context) {
        boolean isVideo = false;
        if (mode == MODE_SINGLE) {
            isVideo = true;
        } else if (mode != MODE_MULTIPLE) {
            isVideo = true;
        }
        try {
            List<MediaInfo> list = MediaQuery.getMediaList(context, true, false, isVideo);
            MediaSorter.sortByDateTime(list, 1);
            // The sentinel matches no formatted date, so the first item always gets a header.
            // After that, a header is added only when an item's day differs from the previous
            // item's, so equal days must sit together after the sort.
            String reDate = "default";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            List<Object> items = new ArrayList<>();
            for (MediaInfo mediaInfo : list) {
                String date;
                String time = mediaInfo.getDateTime() + "";
                // Values of at most 10 digits are taken as seconds and scaled to milliseconds, so
                // 1500000000 becomes 1500000000000; longer values are formatted as milliseconds
                // directly.
                if (time.length() <= 10) {
                    date = sdf.format(mediaInfo.getDateTime() * 1000L);
                } else {
                    date = sdf.format(mediaInfo.getDateTime());
                }
                if (!reDate.equals(date)) {
                    items.add(new MediaTime(date));
                }
                items.add(mediaInfo);
                reDate = date;
            }
            // The finished list travels in the message, so this worker thread never touches
            // mediaItems or the adapter.
            handler.obtainMessage(MSG_LOAD_DONE, items).sendToTarget();
        } catch (SecurityException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    /**
     * 跳转到应用详情设置页面
     */
    private void openAppSettings() {
        Context context = getContext();
        if (context != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置空View的文字
     * @param hasError 是否加载失败
     */
    private void updateEmptyView(boolean hasError) {
        if (mediaItems != null && mediaItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            emptyView.setOnClickListener(null);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // Only the error state is clickable; a tap reaches onClick, which opens this app's
            // details page in system settings.
            emptyView.setOnClickListener(hasError ? this : null);
            emptyView.setText(hasError ? R.string.module_media_error : R.string.module_media_empty);
        }
    }

    public List<MediaInfo> getSelectedMedia() {
        return adapter == null ? null : adapter.getSelectedItems();
    }

    public void setSelectListener(MediaChooseAdapter.OnItemSelectListener listener) {
        if (adapter != null) {
            adapter.setOnItemSelectListener(listener);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            mode = bundle.getInt(KEY_MODE);
            // Replaces the theme ThemedFragment read from the intent in onCreateView; a missing
            // key gives 0.
            themeMode = bundle.getInt(KEY_THEME_MODE);
            eventType = bundle.getString(KEY_EVENT_TYPE);
        }
        // The adapter holds this same list and the load-done message appends to it, so
        // refreshAdapter hands over the filled list.
        mediaItems = new ArrayList<>();
        adapter = new MediaChooseAdapter(getActivity(), mediaItems, themeMode);
        adapter.setMode(mode);
        if (getActivity() instanceof MediaChooseAdapter.OnItemSelectListener) {
            setSelectListener((MediaChooseAdapter.OnItemSelectListener) getActivity());
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerItemDecoration.Builder(getActivity())
                .color(R.color.transparent)
                .size(DensityUtils.dp2px(getActivity(), 4)).build());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 视图类型0的项占满整行
                if (adapter.getItemViewType(position) == 0) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        // The application context is taken here on the calling thread, so the worker never needs
        // getActivity.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMediaFromStorage(context);
            }
        }).start();
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.frag_media_choose_list);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onClick(View view) {
        openAppSettings();
    }

    @Override
    public void onDestroy() {
        // Dropping pending messages keeps a load that finishes after destruction from updating the
        // list and views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_choose;
    }

    @Override
    protected void applyTheme(int mode) {

    }
}
