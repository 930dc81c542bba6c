/*
 * Shows the channel-sorting popup over an anchor view and saves the new order when the popup
 * closes. show loads every tag from ChannelTagDao, moves the one with id "11" into pinnedTag,
 * numbers the rest, remembers their joined ids, and hands them to a three-column
 * ChannelDragAdapter. Every way of closing goes through dismissWith, which joins the ids again. An
 * unchanged order only reports a chosen channel, while a changed order is rebuilt with the pinned
 * tag in front, stored, and announced through the listener and EventBus.
 */
package com.sina.sinablog.ui.home.channel.drag;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.sina.sinablog.R;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.models.event.HomeChannelSequenceChanged;
import com.sina.sinablog.models.event.ProgramTabChange;
import com.sina.sinablog.models.event.ProgramTabClick;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.ui.home.channel.drag.touch.DragSortCallback;

import java.util.List;

public class ChannelSortPopup {

    private PopupWindow popupWindow;

    private ChannelDragAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Comma-joined ids of the sortable tags at the last show; compared on dismissal to detect a
     * reorder.
     */
    private String originalIds = "";

    private View contentView;

    /**
     * Kept out of sorting and put back in front when a changed order is saved; when no tag
     * matches, it keeps its earlier value.
     */
    private ChannelTag pinnedTag;

    public interface SequenceChangeListener {
        /**
         * changed tells whether the order differs; chosen is the tapped data index, or -1 when
         * none was tapped.
         */
        void onSequenceChanged(boolean changed, int chosen);
    }

    private SequenceChangeListener listener;

    /**
     * Inserts into the given list itself, so the caller checks pinnedTag for null first.
     */
    private List<ChannelTag> prependPinnedTag(List<ChannelTag> channelTagList) {
        channelTagList.add(0, pinnedTag);
        return channelTagList;
    }

    /**
     * With assignIds, each tag's is_subscribe becomes its list index counting from 0, so the
     * stored order follows the list. Ids a, b and c give "a,b,c"; an empty list gives an empty
     * string.
     */
    private String joinTagIds(List<ChannelTag> tags, boolean assignIds) {
        StringBuilder ids = new StringBuilder();
        int i = 0;
        for (ChannelTag tag : tags) {
            if (assignIds) {
                tag.setIs_subscribe(i++);
            }
            ids.append(tag.getTag_id() + ",");
        }
        int index = ids.length();
        String idsFormat = index > 0 ? ids.substring(0, index - 1) : "";
        ids.delete(0, index);
        return idsFormat;
    }

    private void setupRecycler(Context context, View view, final int nightMode) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        DragSortCallback sortCallback = new DragSortCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(sortCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        //初始化adapter
        adapter = new ChannelDragAdapter(context, touchHelper, nightMode) {
            @Override
            public void onPopupDismiss() {
                dismissWith(-1);
            }

            @Override
            public RecyclerView getRecyclerView() {
                return recyclerView;
            }
        };

        // Channels take one of the three cells and the header takes all three, so it sits on a
        // line of its own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return (type == ChannelDragAdapter.TYPE_ITEM || type == ChannelDragAdapter.TYPE_EXTRA) ? 1 : 3;
            }
        });

        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ChannelDragAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos is already a data index, so it is reported as the chosen channel.
                dismissWith(pos);
            }
        });
    }

    private List<ChannelTag> extractPinnedTag(List<ChannelTag> channelTags) {
        for (ChannelTag tag : channelTags) {
            if (TextUtils.equals("11", tag.getTag_id())) {
                pinnedTag = tag;
                // The break right after the removal stops the loop before it iterates the changed
                // list.
                channelTags.remove(tag);
                break;
            }
        }
        return channelTags;
    }

    /**
     * Renumbers the current order and compares it with the order at show time. When unchanged, it
     * reports a tapped channel and posts ProgramTabClick, or does nothing when chosen is -1. When
     * changed, the adapter's own list gets the pinned tag in front and the extra channels
     * appended, is stored with updateTags, and both events carry the new ids and that full list.
     */
    private void updateChannelStatus(int chosen) {
        List<ChannelTag> myChannels = adapter.getData();
        String currentIds = joinTagIds(myChannels, true);
        System.out.println("updateDataStatue beforeIsd = " + originalIds + " , afterIds = " + currentIds);
        if (originalIds.equals(currentIds)) {
            if (chosen > -1) {
                if (listener != null) {
                    listener.onSequenceChanged(false, chosen);
                }
                de.greenrobot.event.EventBus.getDefault().post(new ProgramTabClick(chosen));
            }
            return;
        }
        if (pinnedTag != null) {
            prependPinnedTag(myChannels);
        }
        List<ChannelTag> subscribedTags = adapter.getMyChannels();
        if (subscribedTags != null) {
            myChannels.addAll(subscribedTags);
        }
        ChannelTagDao.updateTags(myChannels);

        if (listener != null) {
            listener.onSequenceChanged(true, chosen);
        }

        de.greenrobot.event.EventBus.getDefault().post(new ProgramTabChange(currentIds, chosen));
        de.greenrobot.event.EventBus.getDefault().post(new HomeChannelSequenceChanged(myChannels));
    }

    /**
     * Saving and reporting run before the window closes.
     */
    private void dismissWith(int chosen) {
        updateChannelStatus(chosen);
        popupWindow.dismiss();
    }

    public void dismiss() {
        dismissWith(-1);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Valid only after show has created the window.
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setListener(SequenceChangeListener l) {
        listener = l;
    }

    /**
     * The window and adapter are built on the first call only; later calls just pass the new night
     * mode on. Tags are reloaded from ChannelTagDao on every call. A y offset of minus the
     * anchor's height moves the popup from below the anchor up to the anchor's top edge.
     */
    public void show(Context context, View parent, final int nightMode) {
        if (popupWindow == null) {
            contentView = View.inflate(context, R.layout.layout_channel_drag, null);
            setupRecycler(context, contentView, nightMode);

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else if (adapter != null) {
            adapter.setNightMode(nightMode);
        }
        if (nightMode == 0) {
            contentView.setBackgroundColor(0xFFFFFFFF);
        } else {
            contentView.setBackgroundColor(0xFF191919);
        }

        List<ChannelTag> tags = extractPinnedTag(ChannelTagDao.getAllTags());
        originalIds = joinTagIds(tags, true);
        adapter.setChannels(tags);

        popupWindow.setAnimationStyle(R.style.ChannelSortWindowAnimation);
        popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
    }

    /**
     * A back press in drag mode only leaves drag mode; outside it, the popup saves and closes.
     * Before the first show the adapter is null and nothing happens.
     */
    public void onBackPressed() {
        if (adapter != null && !adapter.endDragIfActive(recyclerView)) {
            dismissWith(-1);
        }
    }
}
