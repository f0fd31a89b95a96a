/*
 * Shows a grid of face thumbnails that the user taps to pick, and keeps the picks in a set.
 * setItems keeps only entries whose imageKey names an existing file. onBindViewHolder makes each
 * cell square, marks it as picked or not, and loads imagePath as a circle crop. A tap toggles the
 * pick, rebinds that cell and then tells the listener. Picks are matched by comparing fields
 * rather than by equals, so a different object with the same key, path, types and album counts as
 * picked.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BabyGuideChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown in the grid; setItems refills this list in place, and getItems hands out this
     * same list.
     */
    private List<BabyFaceDbItem> items;

    /**
     * Picked items; the HashSet only stores them, while lookups go through findSimilar and
     * containsSimilar.
     */
    private Set<BabyFaceDbItem> selectedItems;

    private AdapterView.OnItemClickListener itemClickListener;

    private int itemSize = 0;

    {
        selectedItems = new HashSet<>();
        items = new ArrayList<>();
        // Cell edge for three columns after 145dp of fixed space; for a 1080px screen at density 3
        // that is (1080 - 435) / 3 = 215px.
        itemSize = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(145.0F)) / 3;
    }

    private void toggleSelection(BabyFaceDbItem item, int position) {
        if (selectedItems != null) {
            // Removes the stored instance rather than item, because HashSet.remove relies on
            // equals and the stored match may be a different object.
            BabyFaceDbItem selected = findSimilar(selectedItems, item);
            if (selected != null) {
                selectedItems.remove(selected);
            } else {
                selectedItems.add(item);
            }
            // Rebinds just this cell so its border and check mark follow the new state.
            notifyItemChanged(position);
        }
    }

    /**
     * 查找相同的Item
     */
    private boolean containsSimilar(Set<BabyFaceDbItem> set, BabyFaceDbItem item) {
        // A null item never matches and null entries in the set are skipped; keys and paths
        // compare ignoring case, while source type, item type and album id must be equal.
        if (item == null) {
            return false;
        }
        for (BabyFaceDbItem selected : set) {
            if (selected != null && selected.imageKey.equalsIgnoreCase(item.imageKey) && selected.sourceType == item.sourceType && selected.itemType == item.itemType
                    && selected.imagePath.equalsIgnoreCase(item.imagePath) && selected.albumId == item.albumId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same test as containsSimilar but returns the first matching stored element, or null
     * when item is null or nothing matches.
     */
    private BabyFaceDbItem findSimilar(Set<BabyFaceDbItem> set, BabyFaceDbItem item) {
        if (item == null) {
            return null;
        }
        for (BabyFaceDbItem selected : set) {
            if (selected != null && selected.imageKey.equalsIgnoreCase(item.imageKey) && selected.sourceType == item.sourceType && selected.itemType == item.itemType
                    && selected.imagePath.equalsIgnoreCase(item.imagePath) && selected.albumId == item.albumId) {
                return selected;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final BabyFaceDbItem item = items.get(position);
        if (holder instanceof ChoiceViewHolder) {
            final ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
            // An itemSize of 0 keeps the layout's own size; any other value forces the cell
            // square.
            if (itemSize != 0) {
                ViewGroup.LayoutParams lp = choiceViewHolder.itemView.getLayoutParams();
                lp.height = lp.width = itemSize;
                choiceViewHolder.itemView.setLayoutParams(lp);
            }
            // Pick state and image are refreshed only for items with a non-empty imageKey; other
            // cells keep whatever the recycled view last showed.
            if (!TextUtils.isEmpty(item.imageKey)) {
                if (selectedItems != null && containsSimilar(selectedItems, item)) {
                    // Picked cells get a blue border and the checked mark, others a white border
                    // and the unchecked mark.
                    choiceViewHolder.headPortrait.setBorderColor(Color.BLUE);
                    choiceViewHolder.checkMark.setImageResource(R.mipmap.main_image_item_check);
                } else {
                    choiceViewHolder.headPortrait.setBorderColor(Color.WHITE);
                    choiceViewHolder.checkMark.setImageResource(R.mipmap.main_image_item_uncheck);
                }

                Glide.with(choiceViewHolder.headPortrait.getContext()).load(item.imagePath).apply(RequestOptions.circleCropTransform()).placeholder(R.mipmap.account_default).into(choiceViewHolder.headPortrait);
            }
            // The click uses the position captured at bind time; toggleSelection runs first so the
            // listener sees the updated picks, and the listener gets a null parent with the
            // position passed as both position and id.
            choiceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(item, position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, choiceViewHolder.itemView, position, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.babyguide_choice_item, viewGroup, false);
        return new ChoiceViewHolder(view);
    }

    public List<BabyFaceDbItem> getItems() {
        return items;
    }

    /**
     * Returns a new list, so callers can change it without touching the picks; its order follows
     * the HashSet, not the grid.
     */
    public ArrayList<BabyFaceDbItem> getSelectedItems() {
        ArrayList<BabyFaceDbItem> arrayList = new ArrayList<>();
        arrayList.addAll(selectedItems);
        return arrayList;
    }

    /**
     * A null list is ignored and picks are kept across refills; an entry is added only when a file
     * exists at its imageKey, so the grid may hold fewer rows than given.
     */
    public void setItems(List<BabyFaceDbItem> items) {
        if (items != null) {
            this.items.clear();
            for (BabyFaceDbItem item : items) {
                File file = new File(item.imageKey);
                if (file.exists()) {
                    this.items.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView headPortrait;

        private ImageView checkMark;

        public ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            headPortrait = (CircleImageView) itemView.findViewById(R.id.baby_guide_head_portrait);
            // Border is 2dp wide; its color is set on each bind from the pick state.
            headPortrait.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2.0F));
            checkMark = (ImageView) itemView.findViewById(R.id.baby_guide_head_portrait_check);
        }
    }
}
