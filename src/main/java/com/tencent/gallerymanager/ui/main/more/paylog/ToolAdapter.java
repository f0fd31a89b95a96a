/*
 * Displays tool entries, each a SelectionItem whose fields are reused for the icon, the badge and
 * the progress text, and reports taps through a ViewClickCallback. The adapter holds the list
 * passed to its constructor rather than a copy. Its insert and remove helpers change that list and
 * then refresh every row. Icons come either from a URL loaded with Glide or from a drawable
 * resource id.
 */
package com.tencent.gallerymanager.ui.main.more.paylog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.SelectionItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ToolAdapter.class.getSimpleName();
    private ArrayList<SelectionItem> items;
    private Context context;
    private ViewClickCallback listener;

    /**
     * Only the application context is kept. The list is kept by reference, so edits the caller
     * makes show up after the next notify.
     */
    public ToolAdapter(Context context, ArrayList<SelectionItem> list) {
        this.context = context.getApplicationContext();
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * An index below zero or past the end appends instead. With three items, index 5 or -1 adds at
     * index 3, and index 3 also lands at the end through add(index, item).
     */
    public void insertItem(int itemPosition, SelectionItem item) {
        if (itemPosition < 0 || itemPosition > items.size()) {
            items.add(item);
        } else {
            if (itemPosition <= items.size()) {
                items.add(itemPosition, item);
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are skipped, leaving the row with whatever it showed before.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            ((ToolViewHolder) holder).bind(context, items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tool_item, parent, false);
        // Each holder keeps the listener that is current when it is created, so setListener must
        // be called before rows are created to reach every row.
        return new ToolViewHolder(view, listener);
    }

    class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View rootView;
        private TextView titleView;
        private TextView redDotView;
        private ImageView iconView;
        private TextView percentView;
        private ViewClickCallback clickListener;

        public ToolViewHolder(@NonNull View itemView, ViewClickCallback listener) {
            super(itemView);
            clickListener = listener;
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_tool_tab);
            redDotView = (TextView) itemView.findViewById(R.id.tv_tool_red);
            iconView = itemView.findViewById(R.id.img_tool_tab);
            percentView = (TextView) itemView.findViewById(R.id.tv_upload_percent);
            rootView.setOnClickListener(this);
        }

        public void bind(final Context context, final SelectionItem item) {
            // Returns before touching any view if the item or context is null, so such a row keeps
            // its old content.
            if (item == null || context == null) return;

            // The tag and the icon view's id are both set to the item's key. The image callback
            // compares that id to tell whether the row still shows the same item.
            itemView.setTag(item.getKey());
            if (titleView != null) {
                titleView.setText(item.getTitle());
            }

            if (iconView != null) {
                iconView.setId(item.getKey());
                // A non-empty subtitle is treated as an image URL. Otherwise getCount supplies a
                // drawable resource id.
                final String url = item.getSubtitle();
                if (!TextUtils.isEmpty(url)) {
                    // Decodes to a bitmap sized to the tool icon dimension at high priority,
                    // caching the fetched source data on disk.
                    com.bumptech.glide.Glide.with(context).asBitmap().apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).priority(Priority.HIGH).override(context.getResources().getDimensionPixelSize(R.dimen.tool_item_iv_size)).load(url).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The view may have been rebound to another item while loading.
                            if (iconView.getId() == item.getKey()) {
                                iconView.setImageBitmap(resource);
                            }
                        }
                    });
                } else {
                    int resId = item.getCount();
                    iconView.setImageResource(resId);
                }
            }

            if (null != redDotView) {
                // There are three badge states. Selected shows the round dot with normal text,
                // downloaded shows the wider rectangle with italic text, and neither hides the
                // badge. getUrl supplies the badge text in both visible cases.
                if (item.isSelected()) {
                    redDotView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.tool_red_dot_width);
                    redDotView.setBackgroundResource(R.mipmap.icon_red_dot);
                    redDotView.setText(item.getUrl());
                    redDotView.setTypeface(null, Typeface.NORMAL);
                    redDotView.setVisibility(View.VISIBLE);
                } else if (item.isDownloaded()) {
                    redDotView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.tool_red_rect_width);
                    redDotView.setBackgroundResource(R.mipmap.icon_red_rect);
                    redDotView.setText(item.getUrl());
                    redDotView.setTypeface(null, Typeface.ITALIC);
                    redDotView.setVisibility(View.VISIBLE);
                } else {
                    // The width is reset to the dot size and the background removed, so a recycled
                    // row does not keep a rectangle badge from an earlier item; INVISIBLE keeps
                    // its layout space.
                    redDotView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.tool_red_dot_width);
                    redDotView.setText("");
                    redDotView.setBackground(null);
                    redDotView.setVisibility(View.INVISIBLE);
                }
            }

            if (percentView != null) {
                // getPath gives the progress text and getDuration a color int. An empty path
                // clears the text, and a color of 0 falls back to the standard secondary font
                // color, so recycled rows never keep old values.
                String subtitle = item.getPath();
                if (!TextUtils.isEmpty(subtitle)) {
                    percentView.setText(subtitle);
                } else {
                    percentView.setText("");
                }
                int textColor = item.getDuration();
                if (textColor != 0) {
                    percentView.setTextColor(textColor);
                } else {
                    percentView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the row's layout position, which callers can map back to an item with
                // getItem.
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public boolean containsItem(SelectionItem item) {
        // Matches with equals on SelectionItem, and returns false when there is no list.
        return items == null ? false : items.contains(item);
    }

    public SelectionItem getItem(int index) {

        // Returns null for any index the isValidIndex check rejects instead of throwing.
        if (GalleryActionUtils.isValidIndex(index, items)) {
            return items.get(index);
        }
        return null;
    }

    //根据key值，找到该item的位置(第几个item), option key 采用id
    public int findPositionById(int id) {
        // A linear scan that returns the first item whose key matches, or -1 when none does.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey() == id) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(SelectionItem item) {
        // Refreshes only when an equal item was actually removed.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }
}
