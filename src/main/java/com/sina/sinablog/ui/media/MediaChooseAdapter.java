/*
 * Binds a flat list that mixes MediaTime headers with the MediaInfo items that follow them into a
 * RecyclerView, drawing a header row with a select-all button and a thumbnail row with a selection
 * icon. Each header owns the run of MediaInfo entries after it, up to the next non-MediaInfo
 * entry. Tapping a thumbnail goes through toggleItem to setItemSelected, and tapping a header's
 * button goes through selectGroup to setItemSelected for each child that changes. setItemSelected
 * keeps the chosen flag, the mSelected list and the listener in step, then calls refreshTimeHeader
 * so the header's isChoose matches whether any child in its run is chosen. Theme values and the
 * mode set by setMode only change how rows are drawn.
 */
package com.sina.sinablog.ui.media;

import android.content.ContentUris;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.MediaImageView;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.models.jsonui.media.MediaTime;
import com.sina.sinablog.util.MediaQuery;
import com.sina.sinablog.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 说明：媒体文件选择适配器
 */
public class MediaChooseAdapter extends RecyclerView.Adapter {

    private static final String TAG = "b";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_MEDIA = 1;

    private Context mContext;
    private List<Object> mItems;
    /**
     * MediaInfo objects currently chosen, in the order they were chosen; only setItemSelected adds
     * or removes entries, and getSelectedItems hands out this same list.
     */
    private List<MediaInfo> mSelected;
    private RequestManager mGlide;
    private SimpleDateFormat mDateFormat;

    /**
     * Per-theme alpha and text colour, filled in by applyTheme and applied to rows on every bind.
     */
    private float mThumbAlpha;
    private float mOverlayAlpha;
    private int mTextColor;
    /**
     * Localized labels for the header button; its click handler compares the button's current text
     * against these two strings to decide which way to toggle.
     */
    private String mSelectAllText = "";
    private String mCancelText = "";

    private OnItemSelectListener mListener;

    /**
     * When the mode is 2, selection icons and select-all buttons are hidden; any other value shows
     * them.
     */
    private int mMode = 0;//显示模式

    public MediaChooseAdapter(Context context, List<Object> items, int themeMode) {
        mContext = context;
        mItems = items;
        mGlide = Glide.with(context);
        mDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        mSelected = new ArrayList<>();
        mSelectAllText = context.getResources().getString(R.string.text_all_choose);
        mCancelText = context.getResources().getString(R.string.text_all_choose_cancle);
        applyTheme(themeMode);
    }

    /**
     * 获取视频播放时间
     *
     * @param duration 毫秒级时间长度
     * @return 判断到小时的播放时间
     */
    private String getDurationString(long duration) {
        // Works in whole seconds: the milliseconds are truncated, whole hours are taken off, then
        // whole minutes, and the rest is seconds. For 65000 ms this gives 65 s, hour 0, minute 1,
        // second 5, so the result is "1:" plus formatTimeUnit(5).
        duration = duration / 1000;
        int hour = (int) (duration / (60 * 60));
        duration -= hour * 60 * 60;
        int minute = (int) (duration / 60);
        int second = (int) (duration - minute * 60);
        String result = "";
        // The hour part appears only for durations of an hour or more, and only then is the minute
        // passed through formatTimeUnit; without hours the minute is printed as a plain number, or
        // as "0" when it is zero.
        if (hour > 0)
            result = StringUtils.formatTimeUnit(hour) + ":";
        if (minute > 0) {
            result += (hour > 0 ? StringUtils.formatTimeUnit(minute) : minute) + ":";
        } else {
            result += "0:";
        }
        // A seconds value of 0 is passed as 1, so 500 ms (0 s) yields "0:" plus formatTimeUnit(1).
        result += StringUtils.formatTimeUnit(second == 0 ? 1 : second);
        return result;
    }

    /**
     * Only theme modes 0 and 1 assign values; any other mode leaves the three fields as they were.
     */
    private void applyTheme(int themeMode) {
        switch (themeMode) {
            case 0:
                mThumbAlpha = 1f;
                mOverlayAlpha = 1f;
                mTextColor = 0xff2b2b2b;
                break;
            case 1:
                mThumbAlpha = 0.6f;
                mOverlayAlpha = 0.4f;
                mTextColor = 0xff808080;
                break;
        }
    }

    /**
     * 刷新时间栏选择状态以及注释文字
     *
     * @param position 某个选择时间项的位置
     */
    private void refreshTimeHeader(int position) {
        Object item;
        int count = position;
        boolean isChoose = false;
        boolean goforward = true;
        int headPosition = -1;
        // First pass walks backward from position, including it, through MediaInfo entries and
        // notes whether any of them is chosen. The first non-MediaInfo entry it reaches is taken
        // as this group's header and ends the walk.
        while (goforward && count >= 0) {
            item = mItems.get(count);
            if (item instanceof MediaInfo) {
                if (((MediaInfo) item).isChoosed())
                    isChoose = true;
            } else {
                goforward = false;
                headPosition = count;
            }
            count--;
        }
        // Only when nothing chosen was found behind does the second pass run; it walks forward
        // from position to the next non-MediaInfo entry or the end, and it leaves headPosition
        // alone.
        if (!isChoose) {
            count = position;
            goforward = true;
            while (goforward && count < getItemCount()) {
                item = mItems.get(count);
                if (item instanceof MediaInfo) {
                    if (((MediaInfo) item).isChoosed())
                        isChoose = true;
                } else {
                    goforward = false;
                }
                count++;
            }
        }
        // If no header lies before position, headPosition stays -1 and no row is updated. Example:
        // for [header, A, B(chosen), header2], refreshing position 1 finds nothing chosen at A and
        // stops at the header at 0. The forward pass then sees B chosen, so the header's isChoose
        // becomes true.
        if (headPosition > -1) {
            item = mItems.get(headPosition);
            if (item instanceof MediaTime) {
                ((MediaTime) item).isChoose = isChoose;
                notifyItemChanged(headPosition);
            }
        }
    }

    /**
     * 选择／反选同一组的子项
     *
     * @param isChoosed 全选/全反选
     * @param group     时间栏所在的位置
     */
    private void selectGroup(boolean isChoosed, int group) {
        // Starts right after the header and stops at the next non-MediaInfo entry or the list end.
        // Only children whose state differs are passed to setItemSelected, so mSelected gets no
        // duplicates and the listener fires only for real changes.
        int childPosition = group + 1;
        Object item;
        MediaInfo mediaChild;
        while (childPosition < mItems.size()) {
            item = mItems.get(childPosition);
            if (item instanceof MediaInfo) {
                mediaChild = (MediaInfo) item;
                if (isChoosed) {
                    if (!mediaChild.isChoosed())
                        setItemSelected(childPosition, true);
                } else {
                    if (mediaChild.isChoosed())
                        setItemSelected(childPosition, false);
                }
            } else {
                break;
            }
            childPosition++;
        }
    }

    /**
     * Bounds-checked flip of one MediaInfo entry's chosen state; positions holding anything else
     * are ignored.
     */
    private void toggleItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            Object item = mItems.get(position);
            if (item instanceof MediaInfo) {
                boolean oldSelect = ((MediaInfo) item).isChoosed();
                setItemSelected(position, !oldSelect);
            }
        }
    }

    /**
     * Central selection update. Callers pass only a state that differs from the current one,
     * because selecting twice would add the same MediaInfo to mSelected twice. The row is redrawn,
     * mSelected and the listener are updated, and then the owning header is refreshed.
     */
    private void setItemSelected(int position, boolean select) {
        if (position >= 0 && position < mItems.size()) {
            Object item = mItems.get(position);
            if (item instanceof MediaInfo) {
                MediaInfo media = (MediaInfo) item;
                media.setChoosed(select);
                notifyItemChanged(position);
                if (select) {
                    mSelected.add(media);
                } else {
                    mSelected.remove(media);
                }
                if (mListener != null)
                    mListener.onItemSelected(select, position, media);
            }
            //refresh time selected
            refreshTimeHeader(position);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a MediaTime is reported as a media row, and onBindViewHolder then
        // casts it to MediaInfo.
        Object item = mItems.get(position);
        if (item instanceof MediaTime)
            return TYPE_TIME;
        return TYPE_MEDIA;
    }

    public List<Object> getItems() {
        return mItems;
    }

    /**
     * Returns the live selection list rather than a copy, so later changes made through the
     * adapter show up in it.
     */
    public List<MediaInfo> getSelectedItems() {
        return mSelected;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        final Object item = mItems.get(position);
        switch (viewType) {
            case TYPE_MEDIA:
                if (holder instanceof MediaViewHolder) {
                    MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                    // Theme alpha and colour are set again on every bind because holders are
                    // recycled between rows.
                    mediaHolder.thumbView.setAlpha(mThumbAlpha);
                    mediaHolder.selectIcon.setAlpha(mOverlayAlpha);
                    mediaHolder.videoLayout.setAlpha(mOverlayAlpha);
                    mediaHolder.videoTimeText.setTextColor(mTextColor);
                    MediaInfo info = (MediaInfo) item;
                    if (mMode == 2) {
                        mediaHolder.selectIcon.setVisibility(View.GONE);
                    } else {
                        mediaHolder.selectIcon.setVisibility(View.VISIBLE);
                        if (info.isChoosed())
                            mediaHolder.selectIcon.setBackgroundResource(R.mipmap.ico_selected);
                        else
                            mediaHolder.selectIcon.setBackgroundResource(R.mipmap.ico_unselected);
                    }
                    // Type 1 is loaded from its file path with the duration overlay hidden. Type 3
                    // is loaded through a content URI built from the external video URI and the
                    // item id, with its duration shown. Other types enter neither branch.
                    if (info.getType() == 1) {
                        mediaHolder.videoTimeText.setText("");
                        mediaHolder.videoLayout.setVisibility(View.GONE);
                        // thumbnail(0.4f) has Glide show a copy at 40% of the size first while the
                        // full image loads.
                        mGlide.load(new File(info.getFilePath()))
                                .thumbnail
                                        (0.4f)
                                .placeholder(R.mipmap.ico_default)
                                .dontAnimate()
                                .into(mediaHolder.thumbView);
                    } else if (info.getType() == 3) {
                        mediaHolder.videoTimeText.setText(getDurationString(info.getDuration()));
                        mediaHolder.videoLayout.setVisibility(View.VISIBLE);
                        mGlide.load(ContentUris.withAppendedId(MediaQuery.videoExternalUri, info.getId()))
                                .thumbnail
                                        (0.4f)
                                .dontAnimate()
                                .placeholder(R.mipmap.ico_default)
                                .into(mediaHolder.thumbView);
                    }
                    // The listener captures the position passed to this bind, so a click toggles
                    // whatever item was at that position when the row was last bound.
                    mediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleItem(position);
                        }
                    });
                }
                break;
            case TYPE_TIME:
                if (holder instanceof TimeViewHolder) {
                    final TimeViewHolder timeHolder = (TimeViewHolder) holder;
                    final MediaTime timeItem = (MediaTime) item;
                    if (timeItem != null) {
                        timeHolder.timeText.setText(timeItem.time);
                        timeHolder.timeText.setTextColor(mTextColor);
                        timeHolder.allButton.setTextColor(mTextColor);
                        if (mMode == 2) {
                            timeHolder.allButton.setVisibility(View.GONE);
                        } else {
                            timeHolder.allButton.setVisibility(View.VISIBLE);
                            // The label follows the header's isChoose flag, which
                            // refreshTimeHeader keeps in step with the children.
                            if (timeItem.isChoose)
                                timeHolder.allButton.setText(mCancelText);
                            else
                                timeHolder.allButton.setText(mSelectAllText);
                            timeHolder.allButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The direction is chosen from the label currently shown: the
                                    // select-all label selects every child of this header and the
                                    // cancel label clears them, while any other text does nothing.
                                    // The header's own position is passed so that selectGroup
                                    // starts at the next row.
                                    String currentText = timeHolder.allButton.getText().toString();
                                    if (mSelectAllText.equals(currentText)) {
                                        timeItem.isChoose = true;
                                        timeHolder.allButton.setText(mCancelText);
                                        selectGroup(true, position);
                                    } else if (mCancelText.equals(currentText)) {
                                        timeItem.isChoose = false;
                                        timeHolder.allButton.setText(mSelectAllText);
                                        selectGroup(false, position);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_TIME:
                view = inflater.inflate(R.layout.item_media_choose_top, parent, false);
                holder = new TimeViewHolder(view);
                break;
            case TYPE_MEDIA:
                view = inflater.inflate(R.layout.item_media_choose_bottom, parent, false);
                holder = new MediaViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Called by setItemSelected after each change, with the new state, the item's adapter position
     * and the item itself.
     */
    public interface OnItemSelectListener {
        /**
         * @param isSelect true 选择／false不选择
         * @param position 子项位置
         * @param info     子项实体Bean
         */
        void onItemSelected(boolean isSelect, int position, MediaInfo info);
    }

    /**
     * 刷新数据
     *
     * @param items 数据列表
     */
    public void setItems(List<Object> items) {
        // Replaces the whole list and redraws it; mSelected and the chosen flags on the items are
        // left as they are.
        mItems = items;
        notifyDataSetChanged();
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        MediaImageView thumbView;
        TextView videoTimeText;
        ImageView selectIcon;
        View videoLayout;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbView = (MediaImageView) itemView.findViewById(R.id.item_mediachoose_thumb);
            selectIcon = (ImageView) itemView.findViewById(R.id.item_mediachoose_select);
            videoLayout = itemView.findViewById(R.id.item_mediachoose_video_layout);
            videoTimeText = (TextView) itemView.findViewById(R.id.item_mediachoose_video_time);
        }
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView allButton;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.item_mediachoose_time);
            allButton = (TextView) itemView.findViewById(R.id.item_mediachoose_all);
        }
    }

    /**
     * 设置显示的模式
     */
    public void setMode(int mode) {
        // Takes effect on the next bind; no refresh is triggered here.
        mMode = mode;
    }
}
