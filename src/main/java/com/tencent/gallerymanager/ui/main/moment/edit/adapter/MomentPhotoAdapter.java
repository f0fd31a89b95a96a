package com.tencent.gallerymanager.ui.main.moment.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the photos of one moment. It shows the list it was given (the screen's own list, so
 * changes the screen makes to it show after notifyDataSetChanged). A photo click and a delete
 * click both report the position; the listener tells them apart by the view id.
 */
public class MomentPhotoAdapter extends RecyclerView.Adapter<MomentPhotoAdapter.MomentPhotoHolder> {

    private final Context context;
    private final List<AbsImageInfo> images;
    private final GlideImageLoader imageLoader;
    /** The editor's moment the photos belong to. */
    private final MomentSession momentData;
    private MomentPhotoClickListener listener;

    @SuppressWarnings("unchecked")
    public MomentPhotoAdapter(Context context, List<? extends AbsImageInfo> images,
                              GlideImageLoader imageLoader, MomentSession momentData) {
        this.context = context;
        this.images = (List<AbsImageInfo>) images;
        this.imageLoader = imageLoader;
        this.momentData = momentData;
    }

    /** Replaces the content of the shown list with the given photos. */
    public void setImages(ArrayList<ImageInfo> newImages) {
        images.clear();
        if (newImages != null) {
            images.addAll(newImages);
        }
        notifyDataSetChanged();
    }

    public AbsImageInfo getItem(int position) {
        if (position < 0 || position >= images.size()) {
            return null;
        }
        return images.get(position);
    }

    /** Moves one photo during a drag; the others shift by one. */
    public void moveItem(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    public void setOnItemClickListener(MomentPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MomentPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_moment_photo_grid, parent, false);
        return new MomentPhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(final MomentPhotoHolder holder, int position) {
        imageLoader.displayThumbnail(holder.photoView, images.get(position));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after drags.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        };
        holder.photoView.setOnClickListener(click);
        holder.deleteView.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface MomentPhotoClickListener {
        void onItemClick(View view, int position);
    }

    static class MomentPhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final ImageView deleteView;

        MomentPhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo_item);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_photo_delete);
        }
    }
}
