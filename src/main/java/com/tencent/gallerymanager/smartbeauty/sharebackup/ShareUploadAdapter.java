/*
 * Binds each shared Uri from the activity's list to one thumbnail cell. On every bind the Uri is
 * resolved to a local path through ShareUriResolver, which may copy the content into a cache file
 * and report errors; the path then decides whether the GIF mark and the video play icon show, and
 * GlideImageLoader loads the thumbnail from it. The list is the activity's own reference, not a
 * copy, so any change to it needs a notify call on this adapter.
 */
package com.tencent.gallerymanager.smartbeauty.sharebackup;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;

/**
 * 分享备份专用的适配器
 */
public class ShareUploadAdapter extends RecyclerView.Adapter<ShareUploadAdapter.ThumbViewHolder> {

    private ArrayList<Uri> uriList;
    private GlideImageLoader imageLoader;
    private Context context;

    public ShareUploadAdapter(ArrayList<Uri> requestList, GlideImageLoader imageLoader, Context context) {
        this.uriList = requestList;
        this.imageLoader = imageLoader;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the grid shows no cells instead of throwing.
        return uriList == null ? 0 : uriList.size();
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {

        Uri uri = uriList.get(position);
        // Resolution runs again each time a cell is bound, including on scroll-back, because no
        // path is stored per position.
        String localPath = ShareUriResolver.getLocalPath(context, uri);

        // Both markers are set in each branch because holders are recycled; a cell reused from a
        // GIF would otherwise keep its mark over a photo.
        if (ImageInfoUtils.isGifPath(localPath)) {
            holder.gifMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.gifMarkView.setVisibility(View.GONE);
        }

        if (ImageInfoUtils.isVideoPath(localPath)) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        imageLoader.displayUrl(holder.thumbView, localPath);
    }


    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_share_and_upload_item_view, parent, false);
        return new ThumbViewHolder(view);
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        private ImageView gifMarkView;
        private ImageView playIcon;

        public ThumbViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.photo_thumb_iv);
            gifMarkView = (ImageView) view.findViewById(R.id.photo_thumb_gif_mark_iv);
            playIcon = (ImageView) view.findViewById(R.id.photo_play_iv);

        }
    }

}
