/*
 * The singleton table for instant events. SIMATable does the storage; this class names the table
 * and caps its size.
 */
package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * Events sent at once (sendtoAll), uploaded by InstantCacheManager.
 */
public class InstantTable extends SIMATable {

    private static final InstantTable instance = new InstantTable();

    public static InstantTable getInstance() {
        return instance;
    }

    /**
     * At maxCount rows the oldest are dropped to make room for the new one.
     */
    @Override
    protected void checkMaxCount() {
        long max = SNLogGlobalPrams.getInstance().maxCount;
        int count = getCount();
        // Example: max 1000 with 1000 rows deletes 1. A max of 0 or less means no cap.
        if (max > 0 && count >= max) {
            delete((int) (count - max + 1));
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_SIMA_INSTANT;
    }
}
