package com.tencent.gallerymanager.ui.fragment.base;

import android.view.View;

import com.tencent.gallerymanager.ui.base.BaseFragment2;

/**
 * Base of the pages the older hosting screens (MainActivity, PhotoTimelineActivity,
 * BackupPhotoActivity) keep in a pager or container. The host hands each page its key presses
 * (onKeyDown, from BaseFragment2), the clicks on its own bars and its paging moves; a page
 * overrides what it uses.
 */
public class BaseFragment extends BaseFragment2 {

    /**
     * Whether the page has an edit mode; the host shows its edit button only then.
     */
    public boolean canEdit() {
        return false;
    }

    /**
     * A click on a view of the host's bars, passed on to the page.
     */
    public void onClick(View v) {
    }

    /**
     * The pager has moved onto this page.
     */
    public void onScrollIn() {
    }

    /**
     * The pager has moved off this page.
     */
    public void onScrollLeave() {
    }

    /**
     * The host selected this page.
     */
    public void onPageSelected() {
    }
}
