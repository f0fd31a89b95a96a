/*
 * Feeds a RecyclerView from a list of CloudPhotoClassifyItem rows. Each row's itemType picks both
 * the holder made in onCreateViewHolder and the branch taken in onBindViewHolder. Type 3 rows
 * become section titles, type 14 rows album cells, and types 15 and 16 share one layout; album
 * cells are sized from ThumbLayoutConfig each time they are bound. The lookup helpers scan the
 * same list linearly, so a caller can find an album, or the index to refresh, by album id or by an
 * item's position field.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.n;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.CloudAlbumViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.AlbumViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.SectionViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class CloudPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Read by every count, type and bind call; it starts empty and is replaced by reference in
     * setItems.
     */
    private ArrayList<CloudPhotoClassifyItem> items;

    /**
     * Handed to each album holder when it is created, so setPhotoListener must run before the
     * first holders are made; holders that already exist keep the value they were given.
     */
    private ViewClickCallback photoListener;
    private ViewLongClickCallback itemListener;

    public CloudPhotoAdapter(Activity act) {
        this.activity = act;
        new GlideImageLoader<>(activity);
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not refresh the view, so the caller
     * must notify the adapter; a null list makes getItemCount report 0.
     */
    public void setItems(ArrayList<CloudPhotoClassifyItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the base adapter's default type instead of
        // indexing past the end.
        if (position >= 0 && position < items.size()) {
            return items.get(position).itemType;
        }
        return super.getItemViewType(position);
    }

    /**
     * This and notifyHeaderChanged both refresh only adapter position 0, so whichever row sits
     * first is rebound.
     */
    public void notifyFirstItemChanged() {
        notifyItemChanged(0);
    }

    public void notifyHeaderChanged() {
        notifyItemChanged(0);
    }

    /**
     * Matches by album id, not by object identity, and returns the adapter's stored instance,
     * which can be a different object from the argument. Rows without an album are skipped, null
     * comes back when none match, and the argument must not be null.
     */
    public CloudAlbum findAlbum(CloudAlbum cloudAlbum) {
        for (int i = 0; i < items.size(); i++) {
            CloudAlbum child = items.get(i).albumItem;
            if (child != null && child.getAlbumId() == cloudAlbum.getAlbumId()) {
                return items.get(i).albumItem;
            }
        }
        return null;
    }

    public CloudAlbum findAlbumById(int albumId) {
        for (int i = 0; i < items.size(); i++) {
            CloudAlbum child = items.get(i).albumItem;
            if (child != null && child.getAlbumId() == albumId) {
                return items.get(i).albumItem;
            }
        }
        return null;
    }

    /**
     * Uses the same id match as findAlbum but yields the list index, for example to pass to
     * notifyItemChanged; -1 means no row holds that album.
     */
    public int indexOfAlbum(CloudAlbum cloudAlbum) {
        for (int i = 0; i < items.size(); i++) {
            CloudAlbum child = items.get(i).albumItem;
            if (child != null && child.getAlbumId() == cloudAlbum.getAlbumId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares each item's own position field with itemId, so the returned list index need not
     * equal itemId; null rows are skipped and -1 means no match.
     */
    public int indexOfItemById(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            CloudPhotoClassifyItem child = items.get(i);
            if (child != null && child.position == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }
        // Branches on the holder's type rather than re-reading the item, so each cast below
        // matches the holder class onCreateViewHolder built for that type.
        int viewType = viewHolder.getItemViewType();
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        CloudPhotoClassifyItem item = items.get(position);
        switch (viewType) {
            case 3: // section title
                ((SectionViewHolder) viewHolder).bind(item);
                break;
            case 14:
                // Types 14, 15 and 16 share one size. Width comes from getThumbWidthLarge, and
                // height is that thumbnail width plus 60dp.
                lp.width = (ThumbLayoutConfig.getInstance(activity).getThumbWidthLarge());
                lp.height = (ThumbLayoutConfig.getInstance(activity).getThumbWidthLarge() + GalleryActionUtils.dpToPxNoActivity(60.0F));
                viewHolder.itemView.setLayoutParams(lp);
                ((CloudAlbumViewHolder) viewHolder).bindAlbum(activity, item.albumItem);
                break;
            case 15:
            case 16:
                lp.width = (ThumbLayoutConfig.getInstance(activity).getThumbWidthLarge());
                lp.height = (ThumbLayoutConfig.getInstance(activity).getThumbWidthLarge() + GalleryActionUtils.dpToPxNoActivity(60.0F));
                viewHolder.itemView.setLayoutParams(lp);
                ((AlbumViewHolder) viewHolder).bind(activity, item.albumItem);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rHolder;
        View view;
        switch (viewType) {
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
            // Only types 3, 14, 15 and 16 get a holder; any other type returns null here.
            default:
                rHolder = null;
                break;
        }
        return rHolder;
    }

    public void setPhotoListener(ViewClickCallback photoListener) {
        this.photoListener = photoListener;
    }

}
