package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.model.GalleryItem;

import java.util.Collection;
import java.util.List;

/**
 * Layout helpers for the spannable photo grids (ui.components.twowayview.SpannableGridLayoutManager,
 * 6 columns wide). Every list row (GalleryItem) carries a span code in its mediaType; adapters
 * turn it into cells with setRowCol(getSubCategoryCode(code), getCategoryCode(code)).
 *
 * Span codes:
 * <ul>
 * <li>{@link #SPAN_SMALL} 0: 2 x 2 cells, three in a row.</li>
 * <li>{@link #SPAN_HALF} 1: 3 x 3 cells, two in a row.</li>
 * <li>{@link #SPAN_LARGE} 2: 4 x 4 cells, with two small tiles stacked beside it.</li>
 * <li>{@link #SPAN_WIDE} 4: 6 x 4 cells, one photo across the whole row.</li>
 * <li>{@link #SPAN_FULL_ROW} 5: one row across the whole width (headers, banners; their height is
 * forced by the adapter).</li>
 * </ul>
 * Codes 1, 2 and 4 are the big tiles: holders load a preview rather than a thumbnail for them.
 */
public final class ListUtils {

    public static final int NUM_COLUMNS = 6;

    public static final int SPAN_SMALL = 0;
    public static final int SPAN_HALF = 1;
    public static final int SPAN_LARGE = 2;
    public static final int SPAN_WIDE = 4;
    public static final int SPAN_FULL_ROW = 5;

    /** {@link #arrange} mode: every photo is a small tile. */
    public static final int MODE_UNIFORM = 1;
    /** {@link #arrange} mode: photos follow the mixed pattern of {@link #fillSpans}. */
    public static final int MODE_MIXED = 2;

    /**
     * Mixed pattern, repeated: one large tile with two small ones beside it, a row of three small
     * tiles, a row of two half tiles, a row of three small tiles. Each block fills whole rows, so
     * the grid has no holes whatever block the list stops in (the last block is only cut short).
     */
    private static final int[] MIXED_PATTERN = {
            SPAN_LARGE, SPAN_SMALL, SPAN_SMALL,
            SPAN_SMALL, SPAN_SMALL, SPAN_SMALL,
            SPAN_HALF, SPAN_HALF,
            SPAN_SMALL, SPAN_SMALL, SPAN_SMALL
    };

    private static final float SELECTED_SCALE_SMALL = 0.85f;

    private ListUtils() {
    }

    /** Columns covered by a span code (colSpan). */
    public static int getCategoryCode(int spanCode) {
        switch (spanCode) {
            case SPAN_HALF:
                return 3;
            case SPAN_LARGE:
                return 4;
            case SPAN_WIDE:
            case SPAN_FULL_ROW:
                return NUM_COLUMNS;
            default:
                return 2;
        }
    }

    /** Rows covered by a span code (rowSpan). */
    public static int getSubCategoryCode(int spanCode) {
        switch (spanCode) {
            case SPAN_HALF:
                return 3;
            case SPAN_LARGE:
            case SPAN_WIDE:
                return 4;
            case SPAN_FULL_ROW:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Gives every row of the list its span code: headers and banners take a full row; photos take
     * small tiles ({@link #MODE_UNIFORM}) or the mixed pattern ({@link #MODE_MIXED}), which starts
     * again after each header. Null entries are skipped. The order of the list is not changed.
     */
    public static void arrange(List<? extends GalleryItem> items, int mode) {
        if (items == null) {
            return;
        }
        int index = 0;
        for (GalleryItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.isHeader() || item.isBanner()) {
                item.mediaType = SPAN_FULL_ROW;
                index = 0;
            } else if (mode == MODE_MIXED) {
                item.mediaType = MIXED_PATTERN[index % MIXED_PATTERN.length];
                index++;
            } else {
                item.mediaType = SPAN_SMALL;
            }
        }
    }

    /**
     * Clears out and fills it with the span codes of count photos laid out in the mixed pattern.
     * A single photo takes the whole row; two photos take half a row each.
     */
    public static void fillSpans(int count, List<Integer> out) {
        if (out == null) {
            return;
        }
        out.clear();
        if (count <= 0) {
            return;
        }
        if (count == 1) {
            out.add(SPAN_WIDE);
            return;
        }
        if (count == 2) {
            out.add(SPAN_HALF);
            out.add(SPAN_HALF);
            return;
        }
        for (int i = 0; i < count; i++) {
            out.add(MIXED_PATTERN[i % MIXED_PATTERN.length]);
        }
    }

    /**
     * Scale of a thumbnail along x (horizontal true) or y: 1 when the item is not selected; when
     * selected, shrunk so that the gap round it is as wide as round a selected small tile.
     */
    public static float getSelectScale(GalleryItem item, boolean horizontal) {
        if (item == null || !item.selected) {
            return 1f;
        }
        int small = getCategoryCode(SPAN_SMALL);
        int span = horizontal ? getCategoryCode(item.mediaType) : getSubCategoryCode(item.mediaType);
        if (span <= 0) {
            return SELECTED_SCALE_SMALL;
        }
        return 1f - (1f - SELECTED_SCALE_SMALL) * small / span;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
