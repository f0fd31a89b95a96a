package com.tencent.gallerymanager.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.SmartChoiceDetailInfo;
import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * A smart-choice album: a header (title, subtitle, description, how many photos and whether it is
 * backed up) at position 0, then its photos in a grid. A tap on a photo goes to the photo listener;
 * a long tap takes the photo out of the album and tells the change listener.
 */
public class SmartChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PHOTO = 1;

    private final Activity activity;
    private final PhotoListener photoListener;
    private final PhotoChangeListener changeListener;
    private final RequestBuilder requestBuilder;
    private SmartChoiceDetailInfo info;

    public SmartChoiceAdapter(Activity activity, PhotoListener photoListener, PhotoChangeListener changeListener,
                              RequestBuilder requestBuilder) {
        this.activity = activity;
        this.photoListener = photoListener;
        this.changeListener = changeListener;
        this.requestBuilder = requestBuilder;
    }

    public void setData(SmartChoiceDetailInfo info) {
        this.info = info;
        notifyDataSetChanged();
    }

    /** How many photos the album shows. */
    public int getPhotoCount() {
        return info == null || info.images == null ? 0 : info.images.size();
    }

    /** Index in the album's photos of the photo with this path (or key), or -1. */
    public int findPosition(String target) {
        if (target == null) {
            return -1;
        }
        for (int i = 0; i < getPhotoCount(); i++) {
            ImageInfo image = info.images.get(i);
            if (target.equalsIgnoreCase(image.path) || target.equals(image.getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return info == null ? 0 : getPhotoCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_smart_choice_header, parent, false));
        }
        View view = inflater.inflate(R.layout.item_smart_choice_photo, parent, false);
        int columns = ThumbLayoutConfig.getInstance(activity).getColumnCount();
        if (parent.getWidth() > 0 && columns > 0) {
            view.getLayoutParams().height = parent.getWidth() / columns;
        }
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder h = (HeaderHolder) holder;
            h.title.setText(info.title);
            h.subtitle.setText(info.subtitle);
            h.description.setText(TextUtils.isEmpty(info.description) ? info.summary : info.description);
            int n = getPhotoCount();
            String state = activity.getResources().getQuantityString(R.plurals.smart_choice_photo_count, n, n);
            if (info.isBackedUp) {
                state += " · " + activity.getString(R.string.smart_choice_backed_up);
            }
            h.state.setText(state);
            return;
        }
        final PhotoHolder p = (PhotoHolder) holder;
        final ImageInfo image = info.images.get(position - 1);
        if (requestBuilder != null && !activity.isFinishing()) {
            requestBuilder.clone().load(image.path).into(p.photo);
        }
        p.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = p.getAdapterPosition();
                if (photoListener != null && pos > 0) {
                    photoListener.onItemClick(info.images.get(pos - 1), v, pos);
                }
            }
        });
        p.photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = p.getAdapterPosition();
                if (pos <= 0) {
                    return false;
                }
                ImageInfo removed = info.images.remove(pos - 1);
                notifyItemRemoved(pos);
                notifyItemChanged(0);
                if (changeListener != null) {
                    changeListener.onChange(removed, pos, 0);
                }
                return true;
            }
        });
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView description;
        final TextView state;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.smart_choice_header_title);
            subtitle = (TextView) itemView.findViewById(R.id.smart_choice_header_subtitle);
            description = (TextView) itemView.findViewById(R.id.smart_choice_header_desc);
            state = (TextView) itemView.findViewById(R.id.smart_choice_header_state);
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView;
        }
    }
}
