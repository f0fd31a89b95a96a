/*
 * A selectable list entry identified by an int key, with a title, a count or a subtitle, and path,
 * duration and url filled in later through setters beside its selected and downloaded states.
 * Equality and hash use only the key, so items with the same key count as one in sets and maps
 * even when their text or state differ. Because the key is set only by the constructors, changing
 * the state never moves an item within a hashed collection.
 */
package com.tencent.gallerymanager.model;

import java.util.Objects;

/**
 * 可供选择的条目
 */
public class SelectionItem {

    private int key;
    private String title;
    private String subtitle;
    private int count;
    private String path;
    private int duration;
    private String url;
    private boolean selected;
    private boolean downloaded;

    /**
     * Count form: subtitle stays null.
     */
    public SelectionItem(int key, String title, int count) {
        this.key = key;
        this.title = title;
        this.count = count;
    }

    /**
     * Subtitle form: count stays 0.
     */
    public SelectionItem(int key, String title, String subtitle) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SelectionItem)) {
            return false;
        }

        SelectionItem other = (SelectionItem) object;
        // Only the key is compared; text, media fields and states are ignored.
        return key == other.key;
    }

    @Override
    public int hashCode() {
        // Hashes the key alone so it agrees with equals.
        return Objects.hash(key);
    }
}
