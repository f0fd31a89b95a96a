/*
 * Mutable bean for one task detail entry: an id, name, description, count, status, sort order, URL
 * and local icon resource, each set and read through its own accessor with no checks.
 */
package app.gold.model;

public class TaskDetail {
    /**
     * Unset fields keep Java defaults, 0 for the ints and null for the strings, so callers reading
     * name, description or url must allow null.
     */
    private int detailId;
    private String name;
    private String description;
    private int count;
    private int status;
    private int sortOrder;
    private String url;
    
    public int getDetailId() {
        return detailId;
    }

    public int getCount() {
        return count;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stays 0 when setIconRes was never called, a value no Android resource id takes.
     */
    private int iconRes;

    /** Local icon of an offline placeholder item (ShopDataLoader.createOfflineItem). */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setVersion(int version) {
    }
}
