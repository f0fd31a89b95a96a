/*
 * A horizontal list adapter that shows app screenshots from URLs through the shared Glide loader.
 * Its list starts empty and is filled only by addPhotos, with every row using a single photo
 * holder.
 */
package com.tencent.gallerymanager.business.advertisement.appdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告详情页面的适配器
 */
public class AdAppDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    ArrayList<String> photoUrls;
    private GlideImageLoader imageLoader;

    public AdAppDetailAdapter(Context context, List<String> photos, GlideImageLoader imageLoader) {
        this.context = context;
        // Starts empty; photos come only through addPhotos.
        this.photoUrls = new ArrayList<String>();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isCollectionEmpty(photoUrls) ? 0 : photoUrls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is a PhotoViewHolder and the cast in
        // onBindViewHolder holds.
        return 1;
    }

    public void addPhotos(List<String> urls) {
        // A null or empty list changes nothing; anything else is appended and the whole list is
        // refreshed.
        if (!CollectionUtils.isCollectionEmpty(urls)) {
            photoUrls.addAll(urls);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (CollectionUtils.isCollectionEmpty(photoUrls)) {
            return;
        }
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        imageLoader.displayUrl(holder.photoView, photoUrls.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's own layout params are not applied by
        // the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ad_app_detail, null);
        return new PhotoViewHolder(view);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (RoundedImageView) itemView.findViewById(R.id.iv_photo_item);
        }
    }
}
