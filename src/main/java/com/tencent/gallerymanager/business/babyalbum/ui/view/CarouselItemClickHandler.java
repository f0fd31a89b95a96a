/*
 * A concrete carousel click handler: tapping a side item smooth-scrolls the list to that item, and
 * tapping the center item is passed to an ItemClickCallback. The factory builds it, and the base
 * constructor attaches it to the RecyclerView immediately.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselItemClickHandler extends CarouselClickHandler {

    @NonNull
    private final ItemClickCallback callback;

    protected CarouselItemClickHandler(@NonNull final ItemClickCallback callback, @NonNull final RecyclerView recyclerView,
                                         @NonNull final CarouselLayoutManager layoutManager) {

        super(recyclerView, layoutManager);
        this.callback = callback;
    }

    /**
     * Creating the handler is enough to install it, because the RecyclerView's attach listener
     * keeps a reference to it; the returned object does not need to be stored.
     */
    public static CarouselItemClickHandler create(@NonNull final ItemClickCallback callback,
                                                    @NonNull final RecyclerView recyclerView,
                                                    @NonNull final CarouselLayoutManager layoutManager) {

        return new CarouselItemClickHandler(callback, recyclerView, layoutManager);
    }

    @Override
    protected void onSideItemClick(@NonNull RecyclerView parent, @NonNull CarouselLayoutManager lm, @NonNull View itemView) {
        // Scrolls to the view's layout position, so a side item moves instead of triggering the
        // callback.
        parent.smoothScrollToPosition(lm.getPosition(itemView));
    }

    @Override
    protected void onCenterItemClick(@NonNull RecyclerView parent, @NonNull CarouselLayoutManager lm, @NonNull View itemView) {
        // Only taps on the center item reach the callback.
        callback.onItemClick(parent, lm, itemView);
    }

    /**
     * Receives the carousel, its layout manager and the tapped child view.
     */
    public interface ItemClickCallback {
        void onItemClick(@NonNull RecyclerView parent, @NonNull CarouselLayoutManager lm, @NonNull View child);
    }
}
