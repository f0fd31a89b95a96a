package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.model.AlbumItem;

import java.util.List;

/**
 * Grid of the albums a selection can go into: each album's cover, title and photo count; the
 * {@link AlbumItem#TYPE_CREATE} entry shows only its title. A click goes to the listener's
 * onItemClick with a null photo and the album's position.
 */
public class AlbumSelectAdapter extends RecyclerView.Adapter<AlbumSelectAdapter.AlbumHolder> {
    private final Context context;
    private final List albums;
    private PhotoListener listener;

    public AlbumSelectAdapter(Context context, List albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    public AlbumItem getItem(int position) {
        return (AlbumItem) albums.get(position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.photo_adapter_header_padding_s5b);
        cell.setPadding(padding, padding, padding, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int coverSize = context.getResources().getDimensionPixelSize(R.dimen.album_select_cover_size_s5b);
        cell.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        cell.addView(title);
        TextView count = new TextView(context);
        count.setTextColor(Color.GRAY);
        cell.addView(count);
        return new AlbumHolder(cell, cover, title, count);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        AlbumItem album = getItem(position);
        holder.title.setText(album.title);
        if (album.type == AlbumItem.TYPE_CREATE) {
            Glide.with(context).clear(holder.cover);
            holder.cover.setImageResource(R.drawable.album_select_create_s5b);
            holder.count.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(album.coverPath).centerCrop().into(holder.cover);
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(album.imageCount));
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView count;

        AlbumHolder(View itemView, ImageView cover, TextView title, TextView count) {
            super(itemView);
            this.cover = cover;
            this.title = title;
            this.count = count;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(null, v, position);
                    }
                }
            });
        }
    }
}
