/*
 * Grid adapter for picking photos, backed by the hosting PhotoActivity's selectedPaths list, whose
 * order gives the number shown on each picked image. Tapping a cell toggles its path in that list
 * and mirrors the adapter position in selectedPositions, so both lists stay in selection order. A
 * full bind loads the thumbnail with Glide and masks unpicked cells once the limit is reached; a
 * UNSELECT_PAYLOAD bind only redraws the number and the select icon. setMaxSelectCount must be
 * called first, since maxSelectCount starts at 0.
 */
package com.sina.sinablog.ui.editor;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.media.photo.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseRecyclerAdapter<BaseViewHolder, ImageItem>
        implements BaseViewHolder.ViewHolderClickListener<PhotoGridAdapter.PhotoViewHolder>, View.OnClickListener {

    private static final int MAX_SELECT_COUNT = 9;

    /**
     * Set only by setMaxSelectCount and capped at MAX_SELECT_COUNT; while it is 0, every unpicked
     * cell is masked and no tap can add a photo.
     */
    private int maxSelectCount;

    private RequestManager glideManager;

    private static final String UNSELECT_PAYLOAD = "unselect";

    private OnSelectCountListener selectCountListener;

    /**
     * Null when the adapter is built for another Activity type; binding and clicks then do
     * nothing.
     */
    private PhotoActivity activity;

    /**
     * Holds adapter positions as strings, in the same order as selectedPaths; used to find which
     * cells need renumbering after a removal.
     */
    private ArrayList<String> selectedPositions = new ArrayList<>();

    /**
     * A value of 0 picks the day-mode icons and mask colour; any other value picks the night-mode
     * ones.
     */
    private int theme;

    public PhotoGridAdapter(Activity activity, int theme) {
        super(activity, theme);
        glideManager = Glide.with(activity);
        this.theme = theme;
        if (activity instanceof PhotoActivity) {
            this.activity = (PhotoActivity) activity;
        }
    }


    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.media_photo_item;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        return new PhotoViewHolder(view, this);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        ImageItem imageItem = getItem(position);
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (imageItem == null || activity == null || activity.isFinishing()) {
                return;
            }
            String imgPath = imageItem.get_data();

            // A one-shot flag, set by the click handler before a full refresh, so the select
            // animation plays again on the rebound cell; clearing it stops it repeating on later
            // binds.
            if (imageItem.needAnimation) {
                photoViewHolder.selectLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.img_select_scale));
                imageItem.needAnimation = false;
            }

            if (activity.selectedPaths.contains(imgPath)) {
                // The shown number is 1-based; e.g. the third path in selectedPaths shows "3".
                String positionStr = "" + (activity.selectedPaths.indexOf(imgPath) + 1);
                photoViewHolder.numberText.setText(positionStr);
                photoViewHolder.maskView.setVisibility(View.GONE);
                photoViewHolder.selectButton.setImageResource(theme == 0 ? R.mipmap.icon_picture_select : R.mipmap.icon_picture_select_night);
            } else {

                // Once the limit is reached, unpicked cells get a translucent mask, since they can
                // no longer be added.
                if (activity.selectedPaths.size() >= maxSelectCount) {
                    photoViewHolder.maskView.setVisibility(View.VISIBLE);
                    photoViewHolder.maskView.setBackgroundResource(theme == 0 ? R.color.translucent_mask_day : R.color.translucent_mask_night);
                } else {
                    photoViewHolder.maskView.setVisibility(View.GONE);
                }

                photoViewHolder.numberText.setText("");
                photoViewHolder.selectButton.setImageResource(theme == 0 ? R.mipmap.icon_picture_unselect : R.mipmap.icon_picture_unselect_night);
            }

            // An OutOfMemoryError from the load is caught and printed instead of ending the bind.
            try {
                glideManager.load(new File(imgPath)).thumbnail(0.4f).placeholder(R.mipmap.picture_default).into(photoViewHolder.imageView);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List payloads) {
        // With no payload this is a full bind; otherwise only the first payload is read, and it
        // must be a String.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = (String) payloads.get(0);
            if (holder instanceof PhotoViewHolder) {
                ImageItem imageItem = getItem(position);
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                // Only the number and the icon change, so the thumbnail and the mask are not
                // reloaded.
                if (imageItem != null && payload.equals(UNSELECT_PAYLOAD)) {

                    String imgPath = imageItem.get_data();
                    if (activity != null && activity.selectedPaths.contains(imgPath)) {
                        String positionStr = "" + (activity.selectedPaths.indexOf(imgPath) + 1);
                        photoViewHolder.numberText.setText(positionStr);
                        photoViewHolder.selectButton.setImageResource(theme == 0 ? R.mipmap.icon_picture_select : R.mipmap.icon_picture_select_night);
                    } else {

                        photoViewHolder.numberText.setText("");
                        photoViewHolder.selectButton.setImageResource(theme == 0 ? R.mipmap.icon_picture_unselect : R.mipmap.icon_picture_unselect_night);
                    }
                }
            }
        }
    }

    @Override
    public void holderOnClickListener(View view, PhotoViewHolder holder, int position) {
        ImageItem imageItem = getItem(position);

        if (imageItem == null || activity == null || activity.isFinishing()) {
            return;
        }
        String imgPath = imageItem.get_data();
        // The scale animation plays on every handled tap, including taps that cannot add because
        // the limit is reached.
        holder.selectLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.img_select_scale));

        if (activity.selectedPaths.contains(imgPath)) {

            activity.selectedPaths.remove(imgPath);
            holder.selectButton.setImageResource(theme == 0 ? R.mipmap.icon_picture_unselect : R.mipmap.icon_picture_unselect_night);
            holder.numberText.setText("");
            String currentPosition = String.valueOf(position);
            if (selectedPositions != null && selectedPositions.contains(currentPosition)) {
                int index = selectedPositions.indexOf(currentPosition);
                selectedPositions.remove(currentPosition);
                // Removing from a full selection has to clear the masks, so that case needs a full
                // refresh; otherwise only the cells picked after the removed one are renumbered.
                // E.g. with a limit of 9 and 5 picked, removing the second leaves 4, and the
                // entries from index 1 on (the old 3rd to 5th) are redrawn to show 2 to 4.
                if (activity.selectedPaths.size() < maxSelectCount - 1) {
                    // renumber the items selected after the removed one
                    for (int i = index; i < selectedPositions.size(); i++) {
                        notifyItemChanged(Integer.valueOf(selectedPositions.get(i)), UNSELECT_PAYLOAD);
                    }
                } else {
                    // With 9 of 9 picked, removing one leaves 8, which fails the test above and
                    // lands here.
                    imageItem.needAnimation = true;
                    notifyDataSetChanged();
                }
            }

        } else {
            // A tap beyond the limit does nothing apart from the animation.
            if (activity.selectedPaths.size() < maxSelectCount) {
                activity.selectedPaths.add(imgPath);
                selectedPositions.add(position + "");
                holder.selectButton.setImageResource(theme == 0 ? R.mipmap.icon_picture_select : R.mipmap.icon_picture_select_night);
                holder.numberText.setText("" + (activity.selectedPaths.indexOf(imgPath) + 1));
                // Reaching the limit rebinds every cell so the remaining ones get masked.
                if (activity.selectedPaths.size() == maxSelectCount) {
                    imageItem.needAnimation = true;
                    notifyDataSetChanged();
                }
            }
        }

        // Reports the new count after every handled tap, whether it added or removed.
        if (selectCountListener != null && activity.selectedPaths != null) {
            selectCountListener.onSelectCount(activity.selectedPaths.size());
        }
    }

    @Override
    public void holderOnLongClickListener(View view, PhotoViewHolder holder, int position) {
    }

    @Override
    public void onClick(View v) {

    }

    static class PhotoViewHolder extends BaseViewHolder {

        View selectLayout;
        ImageView imageView;
        ImageButton selectButton;
        TextView numberText;
        ImageView maskView;

        public PhotoViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            selectLayout = itemView.findViewById(R.id.layout_select);
            imageView = (ImageView) itemView.findViewById(R.id.id_item_image);
            selectButton = (ImageButton) itemView.findViewById(R.id.id_item_select);
            numberText = (TextView) itemView.findViewById(R.id.id_item_num);
            maskView = (ImageView) itemView.findViewById(R.id.iv_mask);
        }
    }

    public void setMaxSelectCount(int max, OnSelectCountListener listener) {
        // Any max above 9 is cut to 9; smaller values, including 0 or negatives, are kept as they
        // are.
        this.maxSelectCount = max > MAX_SELECT_COUNT ? 9 : max;
        this.selectCountListener = listener;
    }

    public void destroy() {

        this.selectCountListener = null;
        // Drops the listener and clears the adapter's items through clearData.
        this.clearData();
    }

    public interface OnSelectCountListener {

        void onSelectCount(int count);
    }
}
