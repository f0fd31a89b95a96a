/*
 * Shows wallpaper images in a grid whose cells keep the screen's aspect ratio. The cell size is
 * computed once in the constructor from the screen size and span count, then applied to each row
 * on bind and passed to each holder when it is created. setImages copies the given images into the
 * adapter's own list.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.ImageHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter2 extends RecyclerView.Adapter<ImageHolder> {

    /**
     * Created empty in the constructor; setImages replaces its contents rather than the reference.
     */
    private List<ImageInfo> images;
    private GlideImageLoader<ImageInfo> imageLoader;
    private int itemWidth;
    private int itemHeight;
    private ViewClickCallback clickListener;
    private Context context;

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public WallpaperAdapter2(Context context2, GlideImageLoader<ImageInfo> imageLoader2, int spanCount) {
        this.imageLoader = imageLoader2;
        images = new ArrayList<>();
        // Must be assigned before computeItemSize, which reads resources through this field rather
        // than through its parameter.
        this.context = context2;
        computeItemSize(context2, spanCount);
    }

    /**
     * 计算卡片宽高
     *
     * @param context
     */
    private void computeItemSize(Context context, int spanCount) {
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);

        // Height-to-width ratio of the screen, for example 2340 / 1080 ≈ 2.167.
        float ratio = (float) height / (float) width;
        int space = this.context.getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        // Removes a 10 dp margin on each side and two spacings per column, then splits the rest by
        // span count; for example 1080 px wide, 10 dp = 30 px, spacing 6 px and 3 spans give (1080
        // − 60 − 36) / 3 = 328, and height 2.167 × 328 truncates to 710.
        itemWidth = (width - GalleryActionUtils.dpToPxNoActivity(10.0F) * 2 - space * spanCount * 2) / spanCount;
        itemHeight = (int) (ratio * itemWidth);
    }


    public void setImages(List<ImageInfo> cloudImages2) {
        // A null list is ignored and the current images stay.
        if (cloudImages2 == null) {
            return;
        }
        this.images.clear();
        this.images.addAll(cloudImages2);
    }


    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        if (images == null || position <= -1 || position >= images.size()) {
            return;
        }
        // The size is reapplied on every bind, so recycled views keep the computed cell size.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.itemView.setLayoutParams(params);
        holder.bindImage(images.get(position), imageLoader, false, null, null);

    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_wallpaper_item_view, parent, false);
        // The click listener is read here, so setListener has to be called before holders are
        // created.
        return new ImageHolder(itemView, itemWidth, itemHeight, clickListener);
    }

    public void setListener(ViewClickCallback listener) {
        clickListener = listener;
    }

}
