/*
 * The singleton table for non-instant events, with the same size cap as the instant table.
 */
package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * Events that wait for wifi (sendtoAllNonInstant), uploaded by NonInstantCacheManager.
 */
public class NonInstantTable extends SIMATable {

    private static final NonInstantTable instance = new NonInstantTable();

    public static NonInstantTable getInstance() {
        return instance;
    }

    /**
     * At maxCount rows the oldest are dropped to make room for the new one.
     */
    @Override
    protected void checkMaxCount() {
        long max = SNLogGlobalPrams.getInstance().maxCount;
        int count = getCount();
        // Example: max 500 with 503 rows deletes 4, leaving 499 before the insert. A max of 0 or
        // less disables the cap.
        if (max > 0 && count >= max) {
            delete((int) (count - max + 1));
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_SIMA_WIFIBEST;
    }
}
