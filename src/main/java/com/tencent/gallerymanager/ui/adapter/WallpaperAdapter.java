/*
 * Shows wallpaper entries in a grid whose cells keep the screen's aspect ratio. The cell size is
 * computed once from the screen size and the column count. It is given to each holder at creation
 * and set again on every bound view. setItems replaces the data without notifying the adapter, and
 * setListener reaches only holders created afterwards.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.WallpaperGridHolder;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperGridHolder> {
    private List<WallpaperDBItem> items;
    private GlideImageLoader<WallpaperDBItem> imageLoader;
    private Context context;
    private ViewClickCallback listener;
    private int itemWidth;
    private int itemHeight;

    public WallpaperAdapter(Context context, GlideImageLoader<WallpaperDBItem> imageLoader, int column) {
        this.imageLoader = imageLoader;
        items = new ArrayList<>();
        this.context = context;
        computeItemSize(context, column);
    }

    /**
     * The width splits what remains after 10 dp of padding on each side and the spacing on both
     * sides of every column; the height scales it by the screen's height-to-width ratio. For
     * example, a 1080x2340 screen with 30 px padding, 6 px spacing and 3 columns gives (1080 - 60
     * - 36) / 3 = 328 px wide and 328 * 2.1667, truncated, = 710 px tall.
     */
    private void computeItemSize(Context context, int column) {
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        float rate = (float) height / width;
        int padding = GalleryActionUtils.dpToPxNoActivity(10.0F);
        int space = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        itemWidth = (width - padding * 2 - space * column * 2) / column;
        itemHeight = (int) (itemWidth * rate);
    }

    @Override
    public WallpaperGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_wallpaper_item_view,
                parent, false);
        // The listener is captured here, so setListener affects only holders created after it is
        // called.
        return new WallpaperGridHolder(itemView, itemWidth, itemHeight, listener);
    }

    @Override
    public void onBindViewHolder(WallpaperGridHolder holder, int position) {
        // Out-of-range positions are left unbound.
        if (items != null && position > -1 && position < items.size()) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.itemView.setLayoutParams(params);
            holder.bindWallpaperGrid(items.get(position), imageLoader, false, null, null);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setItems(List<WallpaperDBItem> list) {
        // A null list is ignored and the old items stay; this method sends no change notification,
        // so the caller has to notify the adapter.
        if (null == list) {
            return;
        }
        items.clear();
        items.addAll(list);
    }

    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }
}
