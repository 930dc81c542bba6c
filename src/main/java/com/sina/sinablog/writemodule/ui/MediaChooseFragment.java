/*
 * Lists device photos or videos in a four-column grid grouped under date headers. initData builds
 * the adapter and grid and starts a background thread running MediaLoader with this fragment.
 * loadMedia queries and sorts media, interleaves a DateHeader before each new day, swaps in the
 * new list and posts MSG_REFRESH. refreshAdapter is then expected to push the list into the
 * adapter. The hosting activity becomes the item listener when it implements
 * MediaAdapter.ItemListener.
 */
package com.sina.sinablog.writemodule.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.sina.sinablog.utils.DensityUtils;
import com.sina.sinablog.writemodule.R;
import com.sina.sinablog.writemodule.utils.MediaQuery;
import com.sina.sinablog.writemodule.utils.MediaSorter;
import com.sina.sinablog.writemodule.models.DateHeader;
import com.sina.sinablog.writemodule.models.MediaInfo;
import com.sina.sinablog.writemodule.views.divider.DividerDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaChooseFragment extends BaseFragment {
    public static final String BUNDLE_KEY_MODE = "bundle_key_mode";

    public static final int MODE_PHOTO = 1;
    public static final int MODE_VIDEO = 2;

    private static final int SPAN_COUNT = 4;

    MediaAdapter adapter;
    private RecyclerView recyclerView;
    private List<Object> items;
    private Context appContext;
    /**
     * Zero, or any value other than MODE_PHOTO and MODE_VIDEO, is treated as photo mode in
     * loadMedia.
     */
    private int mode = 0;
    private static final int MSG_REFRESH = 100;
    /**
     * The handler is built on the thread that creates the fragment, and loadMedia sends
     * MSG_REFRESH through it from the background thread.
     */
    private Handler handler = new RefreshHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_choose;
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.frag_media_choose_list);
    }

    @Override
    protected void initData(Bundle arguments) {
        if(arguments != null){
            mode = arguments.getInt(BUNDLE_KEY_MODE, 0);
        }
        // The application context is kept for the query so that the background thread does not
        // need the activity.
        appContext = getActivity().getApplicationContext();
        items = new ArrayList<>();
        adapter = new MediaAdapter(getActivity(), items);
        adapter.setMode(mode);

        if(getActivity() instanceof MediaAdapter.ItemListener){
            setItemListener((MediaAdapter.ItemListener)getActivity());
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration.Builder(getActivity())
                        .setColor(R.color.transparent)
                        .setSize(DensityUtils.dp2px(getActivity(), 4))
                        .build()
        );
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        // Set after the adapter is attached; SpanLookup gets this fragment and the layout manager.
        gridLayoutManager.setSpanSizeLookup(new SpanLookup(this, gridLayoutManager));

        // Calling start() executes MediaLoader on a separate background thread.
        new Thread(new MediaLoader(this)).start();
    }

    /**
     * Runs off the main thread and touches no views; the adapter update is handed to the handler.
     */
    final void loadMedia(){
        boolean needPhoto = false;
        switch (mode){
            case MODE_PHOTO:
                needPhoto = true;
                break;
            case MODE_VIDEO:
                needPhoto = false;
                break;
            default:
                needPhoto = true;
        }
        // needPhoto is true for MODE_PHOTO and unknown modes and false only for MODE_VIDEO.
        List<MediaInfo> model = MediaQuery.query(appContext, true, false, needPhoto);
        // Sorted first so that items of one day are adjacent; the grouping below only compares
        // neighbors.
        MediaSorter.sort(model, 1);

        // "default" never equals a formatted date, so the first item always gets a header.
        String date, lastDate = "default";
        List<Object> newItems = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        for(MediaInfo mediaInfo : model){
            // getDateTime is treated as seconds; multiplying by 1000L in long keeps large second
            // counts from overflowing int. Example: days D, D, D+1 give header D, a, b, header
            // D+1, c.
            date = format.format(new Date(mediaInfo.getDateTime() * 1000L)); // 毫秒
            if(!lastDate.equals(date)){
                newItems.add(new DateHeader(date));
            }
            newItems.add(mediaInfo);
            lastDate = date;
        }
        // The list reference is replaced whole, not edited in place, before the refresh message is
        // sent.
        items = newItems;
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    final void refreshAdapter(){
        adapter.setItems(items);
    }

    public void setItemListener(MediaAdapter.ItemListener itemListener){
        if(adapter != null){
            adapter.setItemListener(itemListener);
        }
    }

    public List<MediaInfo> getSelectedMedia(){
        // Null before initData has built the adapter.
        return adapter == null ? null : adapter.getSelectedItems();
    }
}
