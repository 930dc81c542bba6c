/*
 * Rebuilds its labels on each setString call and keeps the chosen index in selected, which both
 * the label states and the listener callback read.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of size labels (small to extra large); tapping one selects it and reports its index.
 */
public class FontSizeSelectView extends LinearLayout implements View.OnClickListener {

    public interface onSelectListener {
        void onSelect(int size);
    }

    private onSelectListener listener;
    /**
     * An index into the labels; a value outside them leaves no label selected.
     */
    private int selected;

    public FontSizeSelectView(Context context) {
        this(context, null);
    }

    public FontSizeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the labels with the one at index selected. */
    public void setString(String[] labels, int selectedIndex) {
        removeAllViews();
        selected = selectedIndex;
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setGravity(Gravity.CENTER);
            // The tag carries the index back to onClick, which casts it to Integer.
            label.setTag(i);
            label.setSelected(i == selected);
            label.setOnClickListener(this);
            // A width of 0 with weight 1 gives every label an equal share of the row.
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void onClick(View v) {
        selected = (Integer) v.getTag();
        for (int i = 0; i < getChildCount(); i++) {
            // Every label is updated, so only the tapped one stays selected.
            getChildAt(i).setSelected(i == selected);
        }
        if (listener != null) {
            // Called on every tap, including a tap on the label already selected.
            listener.onSelect(selected);
        }
    }
}
