/*
 * Backs the row of photo-editing tool tabs: five fixed entries, in template, filter, sticker, edit
 * and rotate order. Each entry pairs a title string resource with an icon background resource.
 * Clicks go to the ViewClickCallback with the holder's layout position. The owner marks the active
 * tab through setSelectedIndex, which redraws only the old and new rows. findTabIndex turns a
 * tab's string id back into its position.
 */
package com.tencent.gallerymanager.beauty.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.viewid.ViewIdPair;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class BeautyTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ViewIdPair> tabs;

    /**
     * Position drawn as selected; it starts on the first tab, the template tab.
     */
    private int selectedIndex = 0;

    private ViewClickCallback listener;

    public BeautyTabAdapter(ViewClickCallback listener) {
        tabs = new ArrayList<>();
        this.listener = listener;

        tabs.clear();

        tabs.add(new ViewIdPair(R.string.photo_beauty_tab_template, R.drawable.photo_edit_tab_template_bg));
        tabs.add(new ViewIdPair(R.string.photo_beauty_tab_filter, R.drawable.photo_edit_tab_filter_bg));
        tabs.add(new ViewIdPair(R.string.photo_beauty_tab_sticker, R.drawable.photo_edit_tab_sticker_bg));
        tabs.add(new ViewIdPair(R.string.photo_beauty_tab_edit, R.drawable.photo_edit_tab_crop_bg));
        tabs.add(new ViewIdPair(R.string.photo_beauty_tab_rotate, R.drawable.photo_edit_tab_rotate_bg));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TabViewHolder tabViewHolder = (TabViewHolder) holder;
        if (GalleryActionUtils.isValidIndex(position, tabs)) {
            tabViewHolder.bind(tabs.get(position), position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_edit_tool, parent, false);
        return new TabViewHolder(item);
    }


    public ViewIdPair getTab(int position) {
        if (GalleryActionUtils.isValidIndex(position, tabs)) {
            return tabs.get(position);
        }
        return null;
    }

    /**
     * Matches on the first id, which is the title string resource. For example, the filter string
     * id gives 1. Returns -1 when the list is empty or no tab carries that id.
     */
    public int findTabIndex(int tabId) {
        if (!CollectionUtils.isCollectionEmpty(tabs)) {
            for (int index = 0; index < tabs.size(); index++) {
                if (tabs.get(index).getFirstId() == tabId) {
                    return index;
                }
            }
        }
        return -1;
    }

    class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder keeps whatever these lookups return, and bind checks each view for null
            // before using it.
            icon = itemView.findViewById(R.id.img_photo_beauty_tab);
            title = itemView.findViewById(R.id.tv_photo_beauty_name);
            itemView.setOnClickListener(this);
        }

        public void bind(ViewIdPair tabInfo, int position) {
            if (null != title) {
                title.setText(tabInfo.getFirstId());
            }
            if (null != icon) {
                icon.setBackgroundResource(tabInfo.getSecondId());
                // Selection is shown only through the icon's selected state. Each rebind sets it
                // again, so a recycled holder never keeps a highlight from an earlier position.
                if (position == selectedIndex) {
                    icon.setSelected(true);
                } else {
                    icon.setSelected(false);
                }
            }
        }


        @Override
        public void onClick(View v) {
            if (null != listener) {
                // getLayoutPosition gives the position as currently drawn, which can differ from
                // the adapter position while updates are pending.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Drops both the tab list and the callback. getItemCount then returns 0, clicks are ignored,
     * and nothing in this class refills the tabs.
     */
    public void clear() {
        tabs.clear();
        listener = null;
    }


    public void setSelectedIndex(int index) {
        // Only the previous and the new positions are refreshed. For example, moving from 0 to 3
        // rebinds rows 0 and 3 only. Setting the current index again does nothing.
        if (selectedIndex != index) {
            int oriIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(oriIndex);
            notifyItemChanged(selectedIndex);
        }
    }
}
