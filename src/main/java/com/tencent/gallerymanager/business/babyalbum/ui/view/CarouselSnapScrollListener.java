/*
 * Snaps a carousel to its center item when a drag or fling comes to rest, by smooth-scrolling the
 * offset the layout manager reports. allowSnap stays false while motion is in progress. Under any
 * other layout manager, the listener resets the flag and does nothing else.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselSnapScrollListener extends RecyclerView.OnScrollListener {

    private boolean allowSnap = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof CarouselLayoutManager)) {
            allowSnap = true;
            return;
        }

        CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) layoutManager;

        // The snap fires only on the IDLE state that follows DRAGGING or SETTLING, not on an IDLE
        // state alone.
        if (!allowSnap && newState == RecyclerView.SCROLL_STATE_IDLE) {
            int scrollDistance = carouselLayoutManager.getCenterScrollOffset();

            if (carouselLayoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                // The snap's own smooth scroll passes through SETTLING, which clears allowSnap
                // again, so when it ends another snap runs with whatever offset then remains.
                recyclerView.smoothScrollBy(scrollDistance, 0);
            } else {
                recyclerView.smoothScrollBy(0, scrollDistance);
            }

            allowSnap = true;
        }

        // This check runs after the idle branch; both branches never apply in the same call,
        // because the states differ.
        if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
            allowSnap = false;
        }
    }
}
