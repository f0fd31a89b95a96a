package com.tencent.gallerymanager.event;

/**
 * A screen telling the others, on the de.greenrobot bus, that a page was opened: which page,
 * an argument, and a flag.
 */
public class PageEvent {
    public int page;
    public int arg;
    public boolean flag;

    public PageEvent(int page, int arg, boolean flag) {
        this.page = page;
        this.arg = arg;
        this.flag = flag;
    }
}
