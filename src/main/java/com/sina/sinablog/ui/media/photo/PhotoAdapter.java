/*
 * Grid adapter for the photo picker, fed the flat list from ImageQuery in which header items split
 * the photos into date sections. Selection lives in the shared SelectionManager.selectedPaths
 * list, not in the items: tapping a photo adds or removes its path, and binding reads from that
 * list. The only flag stored on an item is each header's selectedAll. Tapping a header's select
 * text toggles its whole section, and in multi-select mode tapping a photo recomputes its header's
 * flag. setSelectLimitAndCallback should run before any selection, since selectLimit starts at 0
 * and then every add is refused as over the limit.
 */
package com.sina.sinablog.ui.media.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseGridAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;

import java.io.File;

public class PhotoAdapter extends BaseGridAdapter<BaseViewHolder, ImageItem> implements
        BaseViewHolder.ViewHolderClickListener<PhotoAdapter.ImageViewHolder>, View.OnClickListener {

    private int selectLimit;
    private boolean multiSelect;
    /**
     * 0 means the day icons; any other value switches only the selected icon to its night variant.
     */
    private int nightMode;
    /**
     * View type for header rows; photo rows use whatever type the base class returns.
     */
    private final static int TYPE_HEADER = 1;
    private SelectCallback listener;
    private RequestManager requestManager;

    public PhotoAdapter(Context context, boolean multiSelct, int night) {
        requestManager = Glide.with(context);
        this.multiSelect = multiSelct;
        this.nightMode = night;
    }

    public interface SelectCallback {
        void onSelectCount(int count);

        void onExceedLimit(int limit);
    }

    @Override
    public void holderOnClickListener(View view, final ImageViewHolder holder, final int position) {
        final String path = getItem(position).get_data();

        if (SelectionManager.selectedPaths.contains(path)) {
            SelectionManager.selectedPaths.remove(path);
            holder.selectButton.setImageResource(R.mipmap.picture_unselected);
            handleClickItem(position, false);
        } else {
            if (SelectionManager.selectedPaths != null &&
                    SelectionManager.selectedPaths.size() < selectLimit) {
                SelectionManager.selectedPaths.add(path);
                holder.selectButton.setImageResource(R.mipmap.picture_selected);
                handleClickItem(position, true);
            } else {
                if (listener != null) {
                    listener.onExceedLimit(selectLimit);
                }
                return;
            }
        }
        if (listener != null && SelectionManager.selectedPaths != null) {
            listener.onSelectCount(SelectionManager.selectedPaths.size());
        }
    }

    /**
     * Drops the callback and the data but leaves the selected paths, which live in
     * SelectionManager.
     */
    public void destroy() {
        listener = null;
        setData(null);
    }

    @Override
    public void holderOnLongClickListener(View view, ImageViewHolder holder, int position) {

    }

    public void setSelectLimitAndCallback(int limit, SelectCallback callback) {
        this.selectLimit = limit;
        this.listener = callback;
    }

    @Override
    public int getItemViewType(int position) {
        if (needJoinCell(position)) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean needJoinCell(int position) {
        ImageItem info = getItem(position);
        return info != null && info.isHeader();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == TYPE_HEADER ? R.layout.media_header_item : R.layout.media_photo_grid_item;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        return viewType == TYPE_HEADER ? new HeaderViewHolder(view, this)
                : new ImageViewHolder(view, this);
    }

    @Override
    public void onClick(View v) {
        HeaderViewHolder holder = (HeaderViewHolder) v.getTag();
        if (holder == null) return;
        int position = holder.getAdapterPosition();
        ImageItem item = getItem(position);
        int total = getDataSize();
        int end = total;//下一个headerPosition
        boolean selectedAll = item.isSelectedAll();
        for (int i = position + 1; i < total; i++) {
            ImageItem info = getItem(i);
            if (info.isHeader()) {
                end = i;
                // The header flag flips when another header or the end of the list closes the section.
                item.setSelectedAll(!selectedAll);
                break;
            }
            String path = info.get_data();
            //全部取消
            if (selectedAll) {
                SelectionManager.selectedPaths.remove(path);
                item.setSelectedAll(false);
                continue;
            }
            if (SelectionManager.selectedPaths.contains(path)) {
                continue;
            }
            if (SelectionManager.selectedPaths != null &&
                    SelectionManager.selectedPaths.size() < selectLimit) {
                SelectionManager.selectedPaths.add(path);
            } else {
                if (listener != null) {
                    listener.onExceedLimit(selectLimit);
                }
                end = i;
                break;
            }
        }
        // end reaches total only when the last section was walked to the list's end with no limit
        // stop, so that case flips the flag here; a limit stop leaves it unchanged.
        if (end == total) {
            item.setSelectedAll(!selectedAll);
        }
        if (listener != null && SelectionManager.selectedPaths != null) {
            listener.onSelectCount(SelectionManager.selectedPaths.size());
        }
        // Refreshes the header and the rows before end. end is the next header, the end of the
        // list, or the row where the limit stopped selection.
        notifyItemRangeChanged(position, end - position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Selection state is read from the shared list on every bind, so recycled views show the
        // right icon.
        ImageItem info = getItem(position);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            String path = info.get_data();
            if (SelectionManager.selectedPaths.contains(path)) {
                if (nightMode == 0) {
                    imageViewHolder.selectButton.setImageResource(R.mipmap.picture_selected);
                } else {
                    imageViewHolder.selectButton.setImageResource(R.mipmap.picture_selected_night);
                }
            } else {
                imageViewHolder.selectButton.setImageResource(R.mipmap.picture_unselected);
            }
            try {
                // 使用glide加载图片
                requestManager.load(new
                        File(path)).thumbnail(0.4f).placeholder(R.mipmap.picture_default).into(imageViewHolder.imageView);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(info.getFormatDate());
            headerViewHolder.selectView.setText(info.isSelectedAll() ? R.string.media_choose_clean : R.string.media_choose_all);
        }
    }


    /**
     * Does nothing in single-select mode. After a select, it checks the rows after the tapped
     * photo up to the next header, then scans backward to its header, clearing the flag at the
     * first unselected row; the header gets selectedAll only if every row of the section is
     * selected. After an unselect, it simply clears the previous header's flag and refreshes that
     * header.
     */
    private void handleClickItem(int position, boolean isSelect) {
        if (!multiSelect) {
            return;
        }
        if (isSelect) { //check if header position or not
            // 只有遇到下一个标题才算后面全部选中
            boolean selectedAll = false;
            //跳到下一个标题位置
            int total = getDataSize();
            int next = position + 1;
            for (int i = next; i < total; i++) {
                ImageItem info = getItem(i);
                if (info.isHeader()) {
                    selectedAll = true;
                    break;
                }
                String path = info.get_data();
                if (!SelectionManager.selectedPaths.contains(path)) {
                    selectedAll = false;
                    break;
                }
            }

            for (int i = position - 1; i >= 0; i--) { //找到上一个header 位置
                ImageItem info = getItem(i);
                if (info.isHeader()) {
                    info.setSelectedAll(selectedAll);
                    //更新header
                    notifyItemChanged(i);
                    break;
                } else if (selectedAll) {
                    String path = info.get_data();
                    if (!SelectionManager.selectedPaths.contains(path)) {
                        selectedAll = false;
                    }
                }
            }
        } else { //uncheck //寻找上一个header，改变状态
            for (int i = position - 1; i >= 0; i--) {
                ImageItem info = getItem(i);
                if (info.isHeader()) {
                    info.setSelectedAll(false);
                    //更新header
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    /**
     * Passes the adapter's click listener to the base holder, which leads photo taps to
     * holderOnClickListener.
     */
    static class ImageViewHolder extends BaseViewHolder {
        ImageView imageView;
        ImageButton selectButton;

        public ImageViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            imageView = (ImageView) view.findViewById(R.id.id_item_image);
            selectButton = (ImageButton) view.findViewById(R.id.id_item_select);
        }
    }

    /**
     * Passes no click listener to the base holder and wires only the select text instead, tagging
     * it with this holder so onClick can recover the adapter position.
     */
    static class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView selectView;

        public HeaderViewHolder(View view, View.OnClickListener listener) {
            super(view, null);
            titleView = (TextView) view.findViewById(R.id.title);
            selectView = (TextView) view.findViewById(R.id.select);
            selectView.setTag(this);
            selectView.setOnClickListener(listener);
        }
    }

}
