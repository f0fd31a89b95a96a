/*
 * Holds one page of TaskInfo items with its index and size; items stays null until setItems is
 * called, and the setter stores the list reference it is given, so later changes to that list show
 * here.
 */
package app.gold.model;

import java.util.ArrayList;

public class TaskPage {

    private ArrayList<TaskInfo> items;
    private int pageIndex;
    private int pageSize;

    public ArrayList<TaskInfo> getItems() {
        return items;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setItems(ArrayList<TaskInfo> items) {
        this.items = items;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
