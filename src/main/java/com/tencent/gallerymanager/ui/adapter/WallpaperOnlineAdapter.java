/*
 * Lays out online wallpapers in a grid. The constructor computes one cell size from the screen and
 * the column count, and setItems supplies the list. getItemViewType then picks a sized wallpaper
 * cell for type 1 or a full-width loading row for any other type. The click callback is given to
 * each wallpaper holder when that holder is created.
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
import com.tencent.gallerymanager.ui.holder.TrafficLightViewHolder;
import com.tencent.gallerymanager.ui.holder.WallpaperViewHolder;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.List;

/**
 * 壁纸列表适配器
 */

public class WallpaperOnlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WallpaperInfo> items;
    private int itemWidth;
    private int itemHeight;
    private GlideImageLoader<WallpaperInfo> imageLoader;
    private ViewClickCallback listener;
    private Context context;

    /**
     * rowCount is the number of columns and must be positive, because computeItemSize divides by
     * it.
     */
    public WallpaperOnlineAdapter(Context context, GlideImageLoader<WallpaperInfo> loader, int rowCount) {
        imageLoader = loader;
        this.context = context;
        computeItemSize(context, rowCount);
    }

    /**
     * 计算ITEM均分下列表中每张图片的大小
     */
    private void computeItemSize(Context context, int mSpans) {
        //获取屏幕大小
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        //计算比例
        float ratio = (float) screenHeight / screenWidth;
        // 每张缩略图的长宽
        int space = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        // Subtracts 10dp of margin on each side and spacing on both sides of each column, then
        // divides evenly; the height keeps the screen's aspect ratio. Example: on a 1080x1920
        // screen with 30px for 10dp, spacing 6 and 3 columns, (1080 - 60 - 36) / 3 = 328 wide, and
        // 328 * 1.777 truncates to 583 tall.
        itemWidth = (screenWidth - GalleryActionUtils.dpToPxNoActivity(10.0F) * 2 - mSpans * space * 2) / mSpans;
        itemHeight = (int) (itemWidth * ratio);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An invalid position or a null item reports type 1.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            WallpaperInfo item = items.get(position);
            if (item != null) {
                return item.type;
            }
        }
        return 1;
    }

    /**
     * A null list is ignored and the old list is kept. The list is held by reference, and no
     * change notification is sent.
     */
    public void setItems(List<WallpaperInfo> itemList) {
        if (itemList == null) {
            return;
        }
        items = itemList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, items)) {
            // 1 为图片，其余为加载中
            if (holder.getItemViewType() == 1) {
                ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
                itemParams.width = itemWidth;
                itemParams.height = itemHeight;
                holder.itemView.setLayoutParams(itemParams);
                ((WallpaperViewHolder) holder).bind(items.get(position), imageLoader, false, null, null);
            } else {
                // Loading rows span the width at a fixed 60dp height.
                ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
                itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemParams.height = GalleryActionUtils.dpToPxNoActivity(60.0F);
                holder.itemView.setLayoutParams(itemParams);
                ((TrafficLightViewHolder) holder).bind(items.get(position), imageLoader, false, null, null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_wallpaper_online_item_view, parent, false);
            return new WallpaperViewHolder(itemView, itemWidth, itemHeight, listener);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_wallpaper_online_loading_view, parent, false);
            return new TrafficLightViewHolder(itemView);
        }
    }

    /**
     * The listener is passed in when a holder is created, so holders made before this call keep
     * the earlier value.
     */
    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }
}
