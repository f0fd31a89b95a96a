/*
 * Feeds a RecyclerView of cloud-space rows from CloudPhotoClassifyItem entries, letting each row's
 * itemType choose both the holder to inflate and the branch that binds it. Type 3 rows are section
 * titles, type 4 square image cells bound from imageInfo, type 14 album cells, and types 15 and 16
 * share one layout bound from albumItem. Every sized cell takes its width from computeColumnWidth,
 * so changing that one method resizes every grid cell. setItems replaces the list without
 * refreshing, and holders keep the listeners that were set when they were created.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.n;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.CloudAlbumGridHolder;
import com.tencent.gallerymanager.ui.holder.CloudAlbumViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.AlbumViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.SectionViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class CloudSpaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Replaced by reference in setItems; getItemCount treats null as empty.
     */
    private ArrayList<CloudPhotoClassifyItem> items;

    private ViewClickCallback photoListener;
    private ViewLongClickCallback itemListener;

    public CloudSpaceAdapter(Activity act) {
        this.activity = act;
        new GlideImageLoader<>(activity);
        this.items = new ArrayList<>();
    }

    public void setItems(ArrayList<CloudPhotoClassifyItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).itemType;
        }
        // Out-of-range positions get the base adapter's default type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }
        // The holder's type decides the branch, so each cast matches the class created for that
        // type in onCreateViewHolder.
        int viewType = viewHolder.getItemViewType();
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        CloudPhotoClassifyItem item = items.get(position);
        switch (viewType) {
            case 3: // section title
                ((SectionViewHolder) viewHolder).bind(item);
                break;
            case 4: // all-section grid cell
                // Square cell: width and height are both the column width.
                lp.width = computeColumnWidth();
                lp.height = computeColumnWidth();
                viewHolder.itemView.setLayoutParams(lp);
                ((CloudAlbumGridHolder) viewHolder).bindView(activity, item.imageInfo, position);
                break;
            case 15:
            case 16:
                // Only the width is set here; the height stays whatever the holder's layout params
                // already hold.
                lp.width = computeColumnWidth();
                viewHolder.itemView.setLayoutParams(lp);
                ((AlbumViewHolder) viewHolder).bind(activity, item.albumItem);
                break;
            case 14:
                lp.width = computeColumnWidth();
                // The cell is 40dp taller than it is wide; a 297px column where 1dp is 3px gives
                // 297 by 417 px.
                lp.height = computeColumnWidth() + GalleryActionUtils.dpToPxNoActivity(40.0F);
                viewHolder.itemView.setLayoutParams(lp);
                ((CloudAlbumViewHolder) viewHolder).bindAlbum(activity, item.albumItem);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rHolder;
        View view;
        switch (viewType) {
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_space_all_grid_item, parent,
                    false);
                rHolder = new CloudAlbumGridHolder(view, photoListener, itemListener);
                break;
            case 14:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_all_photo_grid_item, parent,
                    false);
                rHolder = new CloudAlbumViewHolder(view, photoListener, itemListener);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_section_view, parent,
                    false);
                rHolder = new SectionViewHolder(view);
                break;
            case 15:
            case 16:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_all_photo_video_gif_item, parent,
                    false);
                rHolder = new AlbumViewHolder(view, photoListener, itemListener);
                break;
            // Types other than 3, 4, 14, 15 and 16 get no holder, and null is returned.
            default:
                rHolder = null;
                break;
        }
        return rHolder;
    }

    /**
     * Only holders created after this call receive the new listener.
     */
    public void setPhotoListener(ViewClickCallback photoListener) {
        this.photoListener = photoListener;
    }

    /**
     * Column width is the small side padding from ThumbLayoutConfig minus 1dp; if that padding
     * were 300px on a screen where 1dp is 3px, each cell would be 297px wide. It is recomputed on
     * each call, and a single bind calls it up to twice.
     */
    private int computeColumnWidth() {
        return ThumbLayoutConfig.getInstance(activity).getSidePaddingSmall() - GalleryActionUtils.dpToPxNoActivity(1.0F);
    }
}
