package com.sina.sinablog.customview.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    /**
     * @return the items count
     */
    int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, Wheel, TimeWheel etc.) will apply layout parameters defined in
     * attrs.xml file.
     *
     * @param position index
     * @param convertView the old view to reuse, if possible. Note: You should check that this view
     *            is non-null and of an appropriate type before using. If it is not possible to
     *            convert this view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     */
    View getItem(int position, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel item placed before the first or after the last item.
     *
     * @return the empty item
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Registers an observer that is told when the adapter's items change, so a view showing them
     * can refresh.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Removes an observer added through registerDataSetObserver. Pass the same instance that was
     * registered.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
