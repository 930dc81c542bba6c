package com.sina.sinablog.customview.wheel;

/**
 * Items wheel adapter
 */
public interface WheelAdapter {

	/**
	 * @return the items count
	 */
    int getItemsCount();
	
	/**
	 * Returns the item
     * @param index items index
	 * @return the item or null
	 */
	String getItem(int index);
	
	 /**
 	 * @return the maximum length of the item
 	 */
 	int getMaximumLength();
 	
}
