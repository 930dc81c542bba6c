/*
 * A subclass supplies the item count and getItemText. getItem inflates or reuses an item layout
 * and fills its text view with that text. The size and color of the text depend on whether the
 * index equals the currentItem fixed at construction. Each distinct text view is recorded in
 * testViews. Indexes outside the count return null, which lets the wheel fall back to
 * getEmptyItem.
 */
package com.sina.sinablog.customview.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are texts in an item layout. The item at currentItem is drawn at
 * maxsize in selectedColor, the others at minsize in defaultColor. Every text view it made is kept
 * (getTestViews) so that callers can restyle them as the wheel turns.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context context;
    private final int itemResource;
    private final int itemTextResource;
    /**
     * Fixed when the adapter is built, so getItem keeps highlighting this index even after the
     * wheel's current item moves.
     */
    private final int currentItem;
    private final int maxsize;
    private final int minsize;
    private final int selectedColor;
    private final int defaultColor;
    /**
     * Receives each text view the first time getItem fills it. The contains check stops a reused
     * view from being listed twice.
     */
    private final ArrayList<View> testViews = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize, int selectedColor, int defaultColor) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
        this.selectedColor = selectedColor;
        this.defaultColor = defaultColor;
    }

    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getTestViews() {
        return testViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Null marks a slot beyond the data, such as the padding rows above the first item.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // itemTextResource must name a TextView inside itemResource, or the cast fails.
        TextView textView = (TextView) view.findViewById(itemTextResource);
        if (!testViews.contains(textView)) {
            testViews.add(textView);
        }
        textView.setText(getItemText(index));
        boolean selected = index == currentItem;
        // TextView.setTextSize(float) reads the value as scaled pixels, so maxsize and minsize are
        // sp values.
        textView.setTextSize(selected ? maxsize : minsize);
        textView.setTextColor(selected ? selectedColor : defaultColor);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A blank View with no text, used to fill rows outside the data.
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
