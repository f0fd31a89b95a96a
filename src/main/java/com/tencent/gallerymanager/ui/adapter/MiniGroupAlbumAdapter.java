package com.tencent.gallerymanager.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.minigroup.MiniGroupAlbum;

import java.util.List;

/**
 * The mini group's albums in a row, each with its cover and name. The entry with an empty album id
 * is the "new album" entry and shows that label. A tap hands the album id to the listener.
 */
public class MiniGroupAlbumAdapter extends RecyclerView.Adapter<MiniGroupAlbumAdapter.AlbumHolder> {

    public interface OnAlbumClickListener {
        void onAlbumClick(String albumId);
    }

    private final List<MiniGroupAlbum> albums;
    private final OnAlbumClickListener listener;

    public MiniGroupAlbumAdapter(List<MiniGroupAlbum> albums, OnAlbumClickListener listener) {
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mini_group_album, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        final MiniGroupAlbum album = albums.get(position);
        final String albumId = album.albumId == null ? "" : album.albumId;
        if (albumId.isEmpty()) {
            holder.name.setText(R.string.share_mini_group_create);
            holder.cover.setImageDrawable(null);
        } else {
            holder.name.setText(album.name);
            if (TextUtils.isEmpty(album.cover)) {
                holder.cover.setImageDrawable(null);
            } else {
                Glide.with(holder.cover).load(album.cover).into(holder.cover);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClick(albumId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_mini_group_item_pic);
            name = itemView.findViewById(R.id.tv_mini_group_item_text);
        }
    }
}
