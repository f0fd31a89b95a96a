/*
 * Shows face thumbnails in a grid where taps toggle each one in a selection list, and offers
 * select-all, clear and counts to the code that owns it. The selection holds references to shown
 * items and is matched with List.contains and remove, so it relies on BabyFaceDbItem equality.
 * setItems replaces the rows and drops the old selection. Every change triggers a rebind through
 * notify calls, which redraws each mark's selected state from the list.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class PortraitCorrectAdapter extends RecyclerView.Adapter {

    private List<BabyFaceDbItem> items = new ArrayList<>();

    /**
     * getSelectedItems returns this live list, so callers see and can change the adapter's own
     * selection.
     */
    private List<BabyFaceDbItem> selectedItems = new ArrayList<>();

    private int itemSize = 0;

    private Context context;

    private ViewClickCallback clickCallback;

    /**
     * context is used to inflate rows and to drive Glide; clickCallback may be null, and then taps
     * only toggle the selection.
     */
    public PortraitCorrectAdapter(Context context, ViewClickCallback clickCallback) {
        this.context = context;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder != null && holder instanceof PhotoThumbHolder) {
            final PhotoThumbHolder thumbHolder = (PhotoThumbHolder) holder;

            if (itemSize != 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbHolder.thumb.getLayoutParams();
                lp.width = lp.height = itemSize;
                thumbHolder.thumb.setLayoutParams(lp);
            }

            final BabyFaceDbItem item = items.get(position);
            if (item != null) {
                String path = item.imagePath;
                // Falls back to imageKey when imagePath is empty.
                if (TextUtils.isEmpty(item.imagePath)) {
                    path = item.imageKey;
                    StringBuilder builder = new StringBuilder();
                    builder.append("path=").append(path);
                }

                Glide.with(context).load(path).placeholder(R.mipmap.account_default).apply(RequestOptions.circleCropTransform()).into(thumbHolder.thumb);
                // For non-null items the mark state is read from the list on every bind, so a
                // recycled holder does not keep an old mark.
                if (selectedItems.contains(item)) {
                    thumbHolder.markView.setSelected(true);
                } else {
                    thumbHolder.markView.setSelected(false);
                }
            }

            thumbHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles by the mark's displayed state instead of checking the list, then
                    // calls back before rebinding, so the callback already sees the new selection.
                    if (thumbHolder.markView.isSelected()) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    if (clickCallback != null) {
                        clickCallback.onItemClick(view, position);
                    }
                    notifyItemChanged(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.baby_portrait_correct_item, viewGroup, false);
        return new PhotoThumbHolder(view);
    }

    /**
     * Border is set once to 1dp white here and never changed per bind.
     */
    public class PhotoThumbHolder extends RecyclerView.ViewHolder {
        public final CircleImageView thumb;
        private final ImageView markView;

        public PhotoThumbHolder(View itemView) {
            super(itemView);
            thumb = (CircleImageView) itemView.findViewById(R.id.photo_thumb_iv);
            markView = (ImageView) itemView.findViewById(R.id.photo_thumb_mark_iv);
            thumb.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(1.0F));
            thumb.setBorderColor(Color.WHITE);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<BabyFaceDbItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Compares sizes only; with no rows and nothing selected it returns true.
     */
    public boolean isAllSelected() {
        return selectedItems.size() == items.size();
    }

    /**
     * Clears the selection first so no picks from the old rows remain.
     */
    public void setItems(List<BabyFaceDbItem> items) {
        this.selectedItems.clear();
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * true copies every row into the selection and false empties it; either way every row is
     * rebound.
     */
    public void selectAll(boolean selectAll) {
        if (selectAll) {
            selectedItems.clear();
            selectedItems.addAll(items);
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
