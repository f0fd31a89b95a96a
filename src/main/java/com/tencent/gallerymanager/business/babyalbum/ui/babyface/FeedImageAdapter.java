/*
 * Shows a feed's images as a grid of at most nine thumbnails, where the ninth cell also carries a
 * label built from the total image count. The adapter keeps its own copy of the image list, set at
 * construction or by setImages. getItemCount caps that list at maxCount, and getItemViewType gives
 * the last capped cell the count type. onCreateViewHolder maps the normal type to VideoItemHolder,
 * which hides the label and mask, and the count type to CountItemHolder, which keeps them.
 * Thumbnails go through the shared GlideImageLoader, and clicks report the cell's position.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Holder for the count cell; it leaves the description and mask views of the shared layout
     * visible so the total can be shown.
     */
    static class CountItemHolder extends RecyclerView.ViewHolder {
        public final TextView descText;
        public final ImageView imageView;
        public final View videoIcon;

        public CountItemHolder(@NonNull View itemView, int itemSize) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.feed_item_image_image);
            View maskView = itemView.findViewById(R.id.feed_item_image_mask);
            videoIcon = itemView.findViewById(R.id.iv_video);
            // A positive itemSize forces a square cell of that many pixels; zero or less leaves
            // the layout params unset.
            if (itemSize > 0) {
                GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(itemSize, itemSize);
                itemView.setLayoutParams(layoutParams);
            }
            descText = (TextView) itemView.findViewById(R.id.feed_item_image_desc);
        }
    }

    /**
     * Holder for ordinary cells, built from the same layout as the count cell but with its
     * description and mask hidden.
     */
    static class VideoItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View videoIcon;

        public VideoItemHolder(@NonNull View itemView, int itemSize) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.feed_item_image_image);
            if (itemSize > 0) {
                GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(itemSize, itemSize);
                itemView.setLayoutParams(layoutParams);
            }
            View descView = itemView.findViewById(R.id.feed_item_image_desc);
            View maskView = itemView.findViewById(R.id.feed_item_image_mask);
            videoIcon = itemView.findViewById(R.id.iv_video);
            descView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    private GlideImageLoader<FeedInfo> imageLoader;
    private ArrayList<AbsImageInfo> images = new ArrayList<>();
    /**
     * Cap on cells shown; images past the ninth count toward the total but get no cell.
     */
    private int maxCount = 9;
    /**
     * View type ids; onCreateViewHolder handles only these two.
     */
    private int normalViewType = 1;
    private int countViewType = 2;
    private Context context;
    private int itemSize;

    /**
     * Copies the given list; null leaves it empty.
     */
    public FeedImageAdapter(Context context, List<AbsImageInfo> images, GlideImageLoader<FeedInfo> imageLoader, int itemSize) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.itemSize = itemSize;
        if (images != null) {
            this.images.clear();
            this.images.addAll(images);
        }
    }

    private int getImageCount() {
        return this.images.size();
    }

    @Override
    public int getItemCount() {
        int size = this.images.size();
        // Example: 12 images give 9 cells, and 5 images give 5.
        return size > maxCount ? maxCount : size;
    }

    @Override
    public int getItemViewType(int position) {
        // With maxCount 9, positions 0 to 7 are normal and 8 is the count cell. Fewer than 9
        // images never reach position 8, so no count cell appears.
        if (position < maxCount - 1) {
            return normalViewType;
        }
        return countViewType;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show only after a notify
     * call.
     */
    public ArrayList<AbsImageInfo> getImages() {
        return images;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            // Positions stay below the capped count, so indexing the full list is in range. A null
            // entry leaves the recycled cell as it was and sets no click listener.
            AbsImageInfo absImageInfo = images.get(position);
            if (absImageInfo != null) {
                if (viewHolder instanceof FeedImageAdapter.CountItemHolder) {
                    CountItemHolder holder = (CountItemHolder) viewHolder;
                    imageLoader.displayThumbnail(holder.imageView, absImageInfo);
                    if (ImageInfoUtils.isVideo(absImageInfo)) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                    // The label uses the full list size, not the capped count: with 12 images,
                    // cell 8 shows 12.
                    holder.descText.setText("共" + getImageCount() + "张");
                } else if (viewHolder instanceof VideoItemHolder) {
                    VideoItemHolder holder = (VideoItemHolder) viewHolder;
                    imageLoader.displayThumbnail(holder.imageView, absImageInfo);
                    if (ImageInfoUtils.isVideo(absImageInfo)) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // The parent view is null, and the position is passed as both position
                            // and id.
                            itemClickListener.onItemClick(null, view, position, position);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == normalViewType) {
            // No parent is given, so the XML root's layout_ attributes are not applied; the
            // holder's itemSize params size the cell instead.
            View view = LayoutInflater.from(context).inflate(R.layout.baby_album_feed_image_item, null);
            return new VideoItemHolder(view, itemSize);
        }
        if (viewType == countViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.baby_album_feed_image_item, null);
            return new CountItemHolder(view, itemSize);
        }
        return null;
    }

    public AbsImageInfo getImage(int position) {
        return this.images.get(position);
    }

    /**
     * A null list keeps the current images but still redraws every cell.
     */
    public void setImages(List<AbsImageInfo> feedInfo) {
        if (feedInfo != null) {
            this.images.clear();
            this.images.addAll(feedInfo);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
