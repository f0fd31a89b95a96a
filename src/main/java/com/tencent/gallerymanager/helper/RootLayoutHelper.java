package com.tencent.gallerymanager.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a full-screen root layout above the soft keyboard. A full-screen window is not resized
 * when the keyboard opens, so the root is shrunk to the visible frame while the keyboard covers
 * more than a quarter of the screen, and goes back to match_parent once it closes. Created once
 * per screen; it lives as long as the root's view tree.
 */
public class RootLayoutHelper {
    private final View rootLayout;
    private int lastVisibleHeight;

    public RootLayoutHelper(View rootLayout) {
        this.rootLayout = rootLayout;
        if (rootLayout == null) {
            return;
        }
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect frame = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.bottom;
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params == null) {
            return;
        }
        int fullHeight = rootLayout.getRootView().getHeight();
        // A covered part above a quarter of the screen is taken as the keyboard; smaller ones
        // (navigation bar) are left to the screen's own padding.
        if (fullHeight - visibleHeight > fullHeight / 4) {
            params.height = visibleHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rootLayout.requestLayout();
    }
}
