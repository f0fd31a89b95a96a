package com.tencent.gallerymanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.DateGroupInfo;
import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Timeline photo grid of the older picker screens: the photos, newest first as given, under a
 * header row (view type 0) for each month, each photo a square cell (view type 1). In select mode a
 * click on a photo toggles it and a click on a header selects or clears its whole month; the
 * {@link PhotoListener} hears of every change. With a {@link PhotoChangeListener} set, a shown photo
 * the image store reports removed (ImageListEvent 4) is handed to it with its position.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PHOTO = 1;

    /** One row: a month header or a photo of that month. */
    public static class PhotoItem {
        public int type;
        public ImageInfo image;
        public DateGroupInfo group;
        public boolean selected;
    }

    private final Context context;
    private final com.bumptech.glide.RequestBuilder requestBuilder;
    private final ArrayList<PhotoItem> items = new ArrayList<>();
    private PhotoListener photoListener;
    private PhotoChangeListener photoChangeListener;
    private OffsetConverter sectionProvider;
    private Activity activity;
    private boolean selectMode;

    public PhotoAdapter(Context context, List list, com.bumptech.glide.RequestBuilder requestBuilder) {
        this.context = context;
        this.requestBuilder = requestBuilder;
        buildItems(list);
    }

    /** Shows these photos instead of the current ones; null shows none. Selections are cleared. */
    public void setData(List list) {
        buildItems(list);
        notifyDataSetChanged();
    }

    private void buildItems(List list) {
        items.clear();
        if (list == null) {
            return;
        }
        String lastKey = null;
        Calendar calendar = Calendar.getInstance();
        for (Object o : list) {
            ImageInfo image = (ImageInfo) o;
            calendar.setTimeInMillis(ImageInfoUtils.getTakenDate(image));
            DateGroupInfo group = new DateGroupInfo(String.valueOf(calendar.get(Calendar.YEAR)),
                    String.valueOf(calendar.get(Calendar.MONTH) + 1));
            String key = group.year + "-" + group.month;
            if (!key.equals(lastKey)) {
                PhotoItem header = new PhotoItem();
                header.type = TYPE_HEADER;
                header.group = group;
                items.add(header);
                lastKey = key;
            }
            PhotoItem item = new PhotoItem();
            item.type = TYPE_PHOTO;
            item.image = image;
            item.group = items.get(items.size() - 1).group;
            items.add(item);
        }
    }

    public void setPhotoListener(PhotoListener listener) {
        this.photoListener = listener;
    }

    public void setPhotoChangeListener(PhotoChangeListener listener) {
        if (listener != null && photoChangeListener == null) {
            EventBus.getDefault().register(this);
        } else if (listener == null && photoChangeListener != null) {
            EventBus.getDefault().unregister(this);
        }
        this.photoChangeListener = listener;
    }

    /** What the fast scroller asks for the month under its handle. */
    public void setSectionProvider(OffsetConverter provider) {
        this.sectionProvider = provider;
    }

    /** The month lookup of the fast scroller: the one set, else the screen given to setActivity if it is one. */
    public OffsetConverter getScroller() {
        if (sectionProvider == null && activity instanceof OffsetConverter) {
            return (OffsetConverter) activity;
        }
        return sectionProvider;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageListEvent(ImageListEvent event) {
        if (event.getEventId() != 4 || event.imageList == null || photoChangeListener == null) {
            return;
        }
        for (ImageInfo removed : event.imageList) {
            for (int i = items.size() - 1; i >= 0; i--) {
                PhotoItem item = items.get(i);
                if (item.type == TYPE_PHOTO && removed.path != null && removed.path.equalsIgnoreCase(item.image.path)) {
                    photoChangeListener.onChange(item.image, i, event.getEventId());
                }
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /** Thumbnails of the screen (setActivity) stop loading while the grid is flung, and go on when it stops. */
    public void attachRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    com.bumptech.glide.Glide.with(activity).pauseRequests();
                } else {
                    com.bumptech.glide.Glide.with(activity).resumeRequests();
                }
            }
        });
    }

    public PhotoItem getItemInfo(int position) {
        return items.get(position);
    }

    /** The month of the row at position, null outside the list. */
    public DateGroupInfo getGroupInfo(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position).group;
    }

    /** Marks the header at position (and the flag only: its photos keep their own state). */
    public void setGroupSelected(int position, boolean selected) {
        if (position >= 0 && position < items.size() && items.get(position).type == TYPE_HEADER) {
            items.get(position).selected = selected;
        }
    }

    /** Sets each header's flag again from its photos: selected when all of them are. */
    public void refreshSelection() {
        PhotoItem header = null;
        for (PhotoItem item : items) {
            if (item.type == TYPE_HEADER) {
                header = item;
                header.selected = true;
            } else if (header != null && !item.selected) {
                header.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ArrayList<ImageInfo> getSelectedItems() {
        ArrayList<ImageInfo> selected = new ArrayList<>();
        for (PhotoItem item : items) {
            if (item.type == TYPE_PHOTO && item.selected) {
                selected.add(item.image);
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView title = new TextView(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.photo_adapter_header_padding_s5b);
            title.setPadding(padding, padding, padding, padding);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(title);
        }
        FrameLayout cell = new SquareCell(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView mark = new ImageView(context);
        mark.setImageResource(R.drawable.photo_adapter_mark_s5b);
        int markSize = context.getResources().getDimensionPixelSize(R.dimen.photo_adapter_mark_size_s5b);
        cell.addView(mark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
        return new PhotoHolder(cell, photo, mark);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            TextView title = (TextView) holder.itemView;
            title.setText(item.group.year + "-" + item.group.month);
            title.setTextColor(item.selected ? context.getResources().getColor(R.color.primary_dark_blue) : Color.DKGRAY);
        } else {
            PhotoHolder photoHolder = (PhotoHolder) holder;
            if (requestBuilder != null) {
                requestBuilder.clone().load(item.image.path).into(photoHolder.photo);
            }
            photoHolder.mark.setVisibility(selectMode && item.selected ? View.VISIBLE : View.GONE);
        }
    }

    private void onRowClick(View view, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        PhotoItem item = items.get(position);
        if (!selectMode) {
            if (item.type == TYPE_PHOTO && photoListener != null) {
                photoListener.onItemClick(item.image, view, position);
            }
            return;
        }
        if (item.type == TYPE_HEADER) {
            boolean select = !item.selected;
            item.selected = select;
            int end = position + 1;
            while (end < items.size() && items.get(end).type == TYPE_PHOTO) {
                items.get(end).selected = select;
                end++;
            }
            notifyItemRangeChanged(position, end - position);
            if (photoListener != null) {
                photoListener.onItemSelectedChange(null, view, position);
            }
        } else {
            item.selected = !item.selected;
            notifyItemChanged(position);
            if (photoListener != null) {
                photoListener.onItemSelectedChange(item.image, view, position);
                photoListener.onItemSelectedAround(item.image, view, position);
            }
        }
    }

    private boolean onRowLongClick(View view, int position) {
        if (position < 0 || position >= items.size() || items.get(position).type != TYPE_PHOTO) {
            return false;
        }
        if (photoListener != null) {
            photoListener.onItemLongClick(items.get(position).image, view, position);
        }
        return true;
    }

    /** A photo cell as tall as the grid makes it wide. */
    private static class SquareCell extends FrameLayout {
        SquareCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

        private class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(v, getAdapterPosition());
                }
            });
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView mark;

        PhotoHolder(View itemView, ImageView photo, ImageView mark) {
            super(itemView);
            this.photo = photo;
            this.mark = mark;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onRowLongClick(v, getAdapterPosition());
                }
            });
        }
    }
}
