package com.tencent.gallerymanager.module.search.match;

/**
 * A keyword found in a query, with its place in the query (start inclusive, end exclusive).
 */
public class KeywordMatch {
    public final String keyword;
    public final int start;
    public final int end;

    public KeywordMatch(String keyword, int start, int end) {
        this.keyword = keyword;
        this.start = start;
        this.end = end;
    }
}
