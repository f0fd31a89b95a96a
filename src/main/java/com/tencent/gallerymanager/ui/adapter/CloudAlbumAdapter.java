/*
 * Shows cloud albums as RecyclerView rows with the album name and a rounded, center-cropped cover
 * image loaded through Glide. Each CloudPhotoClassifyItem supplies its albumItem to
 * AlbumViewHolder.bindAlbum, and a tap on a row is passed to the ViewClickCallback along with the
 * row's layout position. The same list backs the row count, binding and the lookup helpers (by
 * name, by album id, by index). insertAlbum refreshes the whole list, but setAlbums does not
 * refresh anything.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.glide.cache.GlideRequestHelper;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class CloudAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Backing rows. Only each item's albumItem is shown or searched, and items whose albumItem is
     * null are skipped by every lookup.
     */
    private ArrayList<CloudPhotoClassifyItem> albums;
    private ViewClickCallback itemClickListener;

    public CloudAlbumAdapter(Context contex, ViewClickCallback callback) {
        // Only the application context is kept, so the adapter holds no Activity. It is used only
        // to read the corner-radius dimension when binding.
        context = contex.getApplicationContext();
        albums = new ArrayList<CloudPhotoClassifyItem>();
        this.itemClickListener = callback;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void insertAlbum(CloudPhotoClassifyItem cloudAlbum, int index) {
        // The index may equal size() to append at the end. A null album or an out-of-range index
        // is ignored without notice.
        if (cloudAlbum != null && index >= 0 && index <= albums.size()) {
            albums.add(index, cloudAlbum);
            notifyDataSetChanged();
        }
    }

    public boolean containsAlbumName(String name) {
        for (CloudPhotoClassifyItem it : albums) {
            if (it.albumItem != null) {
                // TextUtils.equals is null-safe, so a null name matches an album whose name is
                // also null.
                if (TextUtils.equals(it.albumItem.getAlbumName(), name))
                    return true;
            }
        }
        return false;
    }

    /**
     * 专辑 ViewHolder
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView coverView;
        private ViewClickCallback itemClickListener;

        public AlbumViewHolder(@NonNull View itemView, ViewClickCallback callback) {
            super(itemView);
            itemClickListener = callback;
            nameView = itemView.findViewById(R.id.tv_album_name);
            coverView = itemView.findViewById(R.id.img_album);
            itemView.setOnClickListener(this);
        }

        /**
         * When Album is null the method returns before touching the views, so a recycled row keeps
         * whatever it showed before.
         */
        public void bindAlbum(Context context, CloudAlbum Album) {
            if (Album == null) {
                return;
            }

            if (nameView != null) {
                nameView.setText(Album.getAlbumName());
            }

            int corner = context.getResources().getDimensionPixelSize(R.dimen.add_corner_radius);
            RequestOptions options = new RequestOptions();
            // Center-crops the cover and rounds all four corners with the same radius, e.g. a
            // radius of 8px is passed four times to RoundedTransformation.
            com.bumptech.glide.request.BaseRequestOptions fliterOptions = options
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, corner, corner, corner, corner)));
            // Adjusts the option set that the load below applies, so it has to run before the
            // request is built.
            GlideRequestHelper.enableEncrypt(fliterOptions.getOptions());

            if (coverView != null) {
                // The key includes the view's current width and height. Before the view is laid
                // out these are 0. Disk caching is turned off, and a placeholder shows until the
                // cross-fade to the loaded cover.
                com.bumptech.glide.Glide.with(itemView.getContext())
                        .asDrawable()
                        .load(new ImageLoadKey(Album.toGlideKey(), Album.getCoverPath(), coverView.getWidth(), coverView.getHeight(), Album.getCoverId(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(Album.getSourceType(), Album.getCoverType(), Album.isSecret())))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(fliterOptions)
                        .apply(RequestOptions.placeholderOf(R.drawable.btn_corner_item_defualt))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(coverView);
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition is the position as currently laid out, which can differ from
                // the adapter position while updates are pending.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An invalid position binds nothing rather than throwing.
        if (GalleryActionUtils.isValidIndex(position, albums)) {
            AlbumViewHolder cloudAlbumViewHolder = (AlbumViewHolder) holder;
            cloudAlbumViewHolder.bindAlbum(context, albums.get(position).albumItem);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from((parent.getContext())).inflate(R.layout.add_to_album_item, parent, false);
        return new AlbumViewHolder(view, itemClickListener);
    }

    /**
     * Matches by album id only and returns the adapter's own instance, not the argument. The
     * argument must not be null.
     */
    public CloudAlbum findAlbum(CloudAlbum album) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).albumItem != null) {
                if (album.getAlbumId() == albums.get(i).albumItem.getAlbumId()) {
                    return albums.get(i).albumItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the row index of the first album with the same id, or -1 when there is none.
     */
    public int indexOfAlbum(CloudAlbum Album) {
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).albumItem != null && Album.getAlbumId() == albums.get(i).albumItem.getAlbumId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public CloudPhotoClassifyItem getAlbumItem(int index) {
        if (GalleryActionUtils.isValidIndex(index, albums)) {
            return albums.get(index);
        }
        return null;
    }

    /**
     * The list is used as given, not copied, and nothing is notified, so the caller must refresh
     * the adapter afterwards.
     */
    public void setAlbums(ArrayList<CloudPhotoClassifyItem> albums) {
        this.albums = albums;
    }
}
