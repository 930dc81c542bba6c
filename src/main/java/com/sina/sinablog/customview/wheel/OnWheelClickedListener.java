package com.sina.sinablog.customview.wheel;

/**
 * Wheel item click listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is click
 * it is centered. Items are numbers from 0 to count of items minus 1.
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);

}
