/*
 * Generic holder for a list of items. setPageLength and setPageOffset accept their values and
 * discard them, so only the items list is kept.
 */
package com.tencent.gallerymanager.model2;

import java.util.ArrayList;

public class ListResult<T> {

    private ArrayList<T> items;

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public void setPageLength(int pageLength) {

    }

    public void setPageOffset(int pageOffset) {

    }
}
