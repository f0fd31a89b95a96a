package com.tencent.gallerymanager.ui.components.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

/**
 * Preloads the images of the next items while a list scrolls: the scroll position is handed to
 * Glide's ListPreloader as first visible item, visible count and total count. Grid layouts are
 * followed too, since GridLayoutManager is a LinearLayoutManager.
 */
public class EndlessScrollListener<T> extends RecyclerView.OnScrollListener {

    private final ListPreloader<T> preloader;

    public EndlessScrollListener(RequestManager requestManager, ListPreloader.PreloadModelProvider<T> modelProvider,
                                 ListPreloader.PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        preloader = new ListPreloader<>(requestManager, modelProvider, sizeProvider, maxPreload);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        int first = linear.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int visible = Math.abs(linear.findLastVisibleItemPosition() - first) + 1;
        preloader.onScroll(null, first, visible, layoutManager.getItemCount());
    }
}
