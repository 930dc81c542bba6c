/*
 * Wraps a list row and sends its clicks and long clicks to an optional listener, passing the
 * tapped view, this holder and its current adapter position. Which constructor is used decides
 * whether the row itself is clickable.
 */
package com.sina.sinablog.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the app's lists. Clicks and long clicks on the row, and on any child view that a
 * subclass registers with setOnClickListener(this), go to the listener with the holder and its
 * adapter position. A null listener leaves the row without click handling.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    public interface ViewHolderClickListener<VH extends BaseViewHolder> {
        void holderOnClickListener(View view, VH holder, int position);

        void holderOnLongClickListener(View view, VH holder, int position);
    }

    /**
     * Raw type, so the holder passed to the callbacks is not checked against the listener's VH.
     */
    private final ViewHolderClickListener listener;

    public BaseViewHolder(View itemView) {
        this(itemView, null);
    }

    public BaseViewHolder(View itemView, ViewHolderClickListener listener) {
        super(itemView);
        this.listener = listener;
        if (listener != null) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    /** A header row takes no row clicks; its children report their own. */
    public BaseViewHolder(View itemView, ViewHolderClickListener listener, boolean isHeader) {
        super(itemView);
        this.listener = listener;
        // For a header the listener is still kept, so child views that a subclass wires to this
        // holder still report their clicks.
        if (listener != null && !isHeader) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is read when the click happens, not when the row was bound, so it
            // follows inserts and removals; it can be RecyclerView.NO_POSITION (-1) while the
            // row's change is pending.
            listener.holderOnClickListener(v, this, getAdapterPosition());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.holderOnLongClickListener(v, this, getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
        // Returning false leaves the long press unhandled.
        return false;
    }
}
