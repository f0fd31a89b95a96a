package com.tencent.gallerymanager.ui.adapter.counter;

import static org.junit.Assert.assertEquals;

import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;

import org.junit.Test;

import java.util.HashMap;

public class SelectionCounterTest {

    /** A selected photo off the active key is not counted as selected when added, nor uncounted when removed. */
    @Test
    public void removingASelectedItemOffTheKeyKeepsTheSelectedCount() {
        HashMap<OptionType, SelectionMatcher> matchers = new HashMap<>();
        matchers.put(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType key) {
                return false;
            }
        });
        GalleryItem photo = new GalleryItem(1) {
            @Override
            public boolean isHeader() {
                return false;
            }
        };
        photo.selected = true;
        SelectionCounter adapter = new SelectionCounter();
        SelectionCounter section = new SelectionCounter();

        SelectionCounter.addItemToBothHelpers(photo, matchers, adapter, section, OptionType.UPLOAD);
        SelectionCounter.removeItemFromBothHelpers(photo, matchers, adapter, section, OptionType.UPLOAD);

        assertEquals(0, adapter.selectedCount);
        assertEquals(0, section.selectedCount);
    }
}
