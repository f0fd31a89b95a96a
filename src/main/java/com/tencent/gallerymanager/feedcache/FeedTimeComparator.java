/*
 * Casts both arguments to ShareFeedInfo and compares their creation dates in descending order.
 */
package com.tencent.gallerymanager.feedcache;

import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// 按创建时间倒序
public final class FeedTimeComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T o1, T o2) {
        // The arguments are swapped: for dates 5 and 9, compareValues(9, 5) > 0, so the feed dated
        // 9 sorts first.
        ShareFeedInfo first = (ShareFeedInfo) o2;
        ShareFeedInfo second = (ShareFeedInfo) o1;
        return ComparisonsKt.compareValues(first.getCreateDate(), second.getCreateDate());
    }
}
