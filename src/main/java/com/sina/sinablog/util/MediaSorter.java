package com.sina.sinablog.util;

import com.sina.sinablog.models.jsonui.media.MediaInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description : 多媒体列表的不同属性比较策略
 */
public class MediaSorter {

    public static final int SORT_DESCENDING = 1; // 降序
    public static final int SORT_ASCENDING = 2;  // 升序

    /**
     * Sorts the list in place. Collections.sort is stable, so items with equal times keep their
     * order.
     */
    public static void sortByDateTime(List<MediaInfo> list, final int sortOrder) {
        Collections.sort(list, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo lhs, MediaInfo rhs) {
                long diff;
                // Any other sortOrder makes every comparison 0, which leaves the list unchanged.
                switch (sortOrder) {
                    case SORT_ASCENDING:
                        // Only the sign of the difference is used, so the result is always -1, 0
                        // or 1.
                        diff = lhs.getDateTime() - rhs.getDateTime();
                        if (diff < 0) {
                            return -1;
                        } else if (diff > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    case SORT_DESCENDING:
                        // Gives the same comparison as the ascending case with its sign reversed.
                        diff = lhs.getDateTime() - rhs.getDateTime();
                        if (diff < 0) {
                            return 1;
                        } else if (diff > 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                }
                return 0;
            }
        });
    }
}
