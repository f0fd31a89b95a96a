package com.tencent.gallerymanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.model.GalleryItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ListUtilsTest {

    private static GalleryItem item(final boolean header) {
        return new GalleryItem(header ? 0 : 1) {
            @Override
            public boolean isHeader() {
                return header;
            }
        };
    }

    @Test
    public void arrangeGivesHeadersTheWholeRowAndFillsRowsOfSixColumns() {
        List<GalleryItem> items = new ArrayList<>();
        items.add(item(true));
        for (int i = 0; i < 11; i++) items.add(item(false));
        ListUtils.arrange(items, ListUtils.MODE_MIXED);

        GalleryItem header = items.get(0);
        assertEquals(6, ListUtils.getCategoryCode(header.mediaType));
        assertEquals(1, ListUtils.getSubCategoryCode(header.mediaType));
        // One whole pattern of photos covers whole rows: its cell area is a multiple of 6 columns.
        int area = 0;
        for (GalleryItem it : items.subList(1, items.size())) {
            area += ListUtils.getCategoryCode(it.mediaType) * ListUtils.getSubCategoryCode(it.mediaType);
        }
        assertEquals(0, area % 6);

        ListUtils.arrange(items, ListUtils.MODE_UNIFORM);
        assertEquals(2, ListUtils.getCategoryCode(items.get(5).mediaType));
    }

    @Test
    public void fillSpansAndSelectScale() {
        ArrayList<Integer> spans = new ArrayList<>();
        ListUtils.fillSpans(1, spans);
        assertEquals(1, spans.size());
        assertEquals(6, ListUtils.getCategoryCode(spans.get(0)));
        ListUtils.fillSpans(5, spans);
        assertEquals(5, spans.size());

        GalleryItem photo = item(false);
        assertEquals(1f, ListUtils.getSelectScale(photo, true), 0f);
        photo.selected = true;
        float small = ListUtils.getSelectScale(photo, true);
        assertTrue(small < 1f);
        photo.mediaType = ListUtils.SPAN_LARGE;
        assertTrue(ListUtils.getSelectScale(photo, true) > small);
        assertTrue(ListUtils.isEmpty(null));
    }
}
