/*
 * Shows BabyTagInfo entries as rows of a rounded cover image and a tag name, and reports row
 * clicks by position to a ViewClickCallback. The list starts empty and is filled only through
 * setTags, which replaces the whole content and redraws every row.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyTagInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class BabyTagAdapter extends RecyclerView.Adapter {
    /**
     * Holds one row's views; the cover's FIT_XY scale and 5dp corner radius are set once here
     * rather than on each bind.
     */
    public class BabyTagHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView coverImage;
        public final TextView tagNameText;

        public BabyTagHolder(View itemView) {
            super(itemView);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.baby_album_head_portrait);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            tagNameText = (TextView) itemView.findViewById(R.id.baby_album_head_tag);
            coverImage.setCornerRadius(GalleryActionUtils.dpToPxNoActivity(5.0F));
        }
    }

    private Context context;
    /**
     * Owned by the adapter; it is only cleared and refilled, never replaced.
     */
    private ArrayList<BabyTagInfo> tags;
    private ViewClickCallback clickListener;

    public BabyTagAdapter(Context context) {
        this.tags = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    public void setClickListener(ViewClickCallback viewClickCallback) {
        this.clickListener = viewClickCallback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BabyTagHolder holder;
        if (viewHolder instanceof BabyTagHolder) {
            holder = (BabyTagHolder) viewHolder;
            BabyTagInfo baby = this.tags.get(position);
            holder.tagNameText.setText(baby.tagName);
            // The tag's tagType value is what Glide loads. The default album cover shows until it
            // arrives, and the result is circle-cropped.
            RequestBuilder request = (RequestBuilder) Glide.with(this.context).load(baby.tagType).placeholder(R.mipmap.album_cover_default);
            request.apply(RequestOptions.circleCropTransform()).into(holder.coverImage);
            // A new listener is set on every bind and captures this bind's position. The callback
            // field is read at click time, so setClickListener may be called after binding, and a
            // null callback makes clicks do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BabyTagAdapter.this.clickListener != null) {
                        BabyTagAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.baby_album_main_tag_item, parent, false);
        return new BabyTagHolder(view);
    }

    /**
     * The argument must be non-null, since addAll throws on null. Its entries are copied in, so
     * later changes to the caller's list are not seen until setTags is called again.
     */
    public void setTags(ArrayList<BabyTagInfo> babyTagInfo) {
        this.tags.clear();
        this.tags.addAll(babyTagInfo);
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
