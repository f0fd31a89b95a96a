package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ItemClickListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.feed.list.ItemBinder;

/**
 * Binds one picked image of the community post editor: a square cell, the size of
 * FeedImageAdapter's and AddPhotoAdapter's, with a delete button in its corner. A tap on the cell
 * and a tap on the button go to their own listeners, with the adapter position at tap time.
 */
public final class AddNewImageBinder implements ItemBinder<AddNewImageBinder.ImageHolder, FeedImageBean> {

    private ItemClickListener<FeedImageBean> itemClickListener;
    private ItemClickListener<FeedImageBean> deleteClickListener;

    public void setOnItemClickListener(ItemClickListener<FeedImageBean> listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteClickListener(ItemClickListener<FeedImageBean> listener) {
        this.deleteClickListener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_edit_img, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final FeedImageBean data) {
        int size = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(50.0f)) / 3;
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        holder.itemView.setLayoutParams(layoutParams);
        Glide.with(holder.itemView).load(data.getImageInfo().path).into(holder.contentView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getAdapterPosition(), data);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteClickListener != null) {
                    deleteClickListener.onItemClick(view, holder.getAdapterPosition(), data);
                }
            }
        });
    }

    public static final class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView contentView;
        final ImageView deleteView;

        public ImageHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.iv_content);
            deleteView = view.findViewById(R.id.iv_delete);
        }
    }
}
