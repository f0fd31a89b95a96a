/*
 * Holds a growing list of image thumbnails for a RecyclerView, each drawn in one grid cell layout.
 * Callers add batches with addImages, remove single entries with removeImage, or empty the list
 * with clearImages. Each change calls notifyDataSetChanged so every cell is rebound. A tap on a
 * thumbnail reports the holder's current layout position to the registered
 * OnShowItemClickListener.
 */
package com.tencent.gallerymanager.ui.main.timeline.magicbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MagicBoxShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private GlideImageLoader imageLoader;
    private OnShowItemClickListener listener = null;

    ArrayList<AbsImageInfo> images;

    public MagicBoxShowAdapter(Context context, List<AbsImageInfo> imgs, GlideImageLoader loader) {
        this.context = context;
        // The list always starts empty, and content arrives only through addImages.
        this.images = new ArrayList<>();
        this.imageLoader = loader;
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(images)) {
            return 0;
        }
        return images.size();
    }

    public void addImages(List<AbsImageInfo> imagesNew) {
        // Null or empty batches are ignored, so no rebind happens for them.
        if (!CollectionUtils.isCollectionEmpty(imagesNew)) {
            images.addAll(imagesNew);
            notifyDataSetChanged();
        }
    }

    class ShowHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        public ShowHolder(View itemView) {
            super(itemView);

            photo = (ImageView) itemView.findViewById(R.id.iv_photo_item);
            ImageView deleteBtn = (ImageView) itemView.findViewById(R.id.iv_photo_delete);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ShowHolder mHolder = (ShowHolder) holder;
        mHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the cell was bound.
                // setOnItemClickListener has to be called before the first tap, because the
                // listener is called here without a null check.
                listener.onItemClick(v, holder.getLayoutPosition());
            }
        });
        if (!CollectionUtils.isCollectionEmpty(images)) {
            AbsImageInfo image = images.get(position);
            imageLoader.displayThumbnail(mHolder.photo, image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_magic_box_show, parent, false);
        return new ShowHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so onCreateViewHolder always inflates the same layout and
        // ignores viewType.
        return 2;
    }

    public void clearImages() {
        if (CollectionUtils.isCollectionNotEmpty(images)) {
            images.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<AbsImageInfo> getImages() {
        // Returns the live internal list, so a caller's edits change the adapter's data. Returns
        // null rather than an empty list when nothing is loaded.
        if (CollectionUtils.isCollectionNotEmpty(images)) {
            return images;
        }
        return null;
    }

    public void removeImage(AbsImageInfo imageInfo) {
        if (CollectionUtils.isCollectionNotEmpty(images)) {
            // Removes the first element that equals the argument, using AbsImageInfo's equals. If
            // nothing matches, the list is unchanged but the rows are still rebound.
            images.remove(imageInfo);
            notifyDataSetChanged();
        }
    }


    public interface OnShowItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnShowItemClickListener listener) {
        this.listener = listener;
    }
}
