/*
 * Holds one list entry's title and subtitle, a checked flag and four untyped slots for attached
 * data; the one-argument constructor leaves subtitle as an empty string.
 */
package com.tencent.gallerymanager.ui.adapter.counter;

public class ItemTag {
    public String title = "";
    public String subtitle = "";
    public boolean checked;
    public Object tag;
    public Object extra;

    public Object owner;
    public Object payload;

    public ItemTag(String title) {
        this.title = title;
    }

    public ItemTag(String title, String subTitle) {
        this.title = title;
        this.subtitle = subTitle;
    }
}
