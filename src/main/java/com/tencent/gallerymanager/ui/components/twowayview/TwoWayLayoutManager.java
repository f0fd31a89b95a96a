package com.tencent.gallerymanager.ui.components.twowayview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the layout managers used by {@link TwoWayView}: an orientation and the first/last
 * visible adapter positions. Children are kept attached in adapter order.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private Orientation orientation = Orientation.VERTICAL;

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }

    public boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    /**
     * @return adapter position of the first attached child, or RecyclerView.NO_POSITION when empty
     */
    public int findFirstVisiblePosition() {
        int first = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getPosition(getChildAt(i));
            if (first == RecyclerView.NO_POSITION || position < first) {
                first = position;
            }
        }
        return first;
    }

    /**
     * @return adapter position of the last attached child, or RecyclerView.NO_POSITION when empty
     */
    public int findLastVisiblePosition() {
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            last = Math.max(last, getPosition(child));
        }
        return last;
    }
}
