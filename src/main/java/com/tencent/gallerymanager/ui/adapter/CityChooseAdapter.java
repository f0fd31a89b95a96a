/*
 * Feeds a RecyclerView city picker from a list of NameSortable entries and lets an alphabet side
 * index jump into it. Each entry's sortIndex is also its view type: type 1 rows use the section
 * layout and a SectionHolder, and every other type gets a CityHolder, while onBindViewHolder binds
 * only types 1, 2 and 3. The SectionIndexer methods map the 27 characters of indexLetters to list
 * positions by comparing each entry's first sortName letter. The click callback is handed to each
 * holder when it is created, so holders made before setClickListener keep the earlier value.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.NameSortable;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.CityHolder;
import com.tencent.gallerymanager.ui.holder.SectionHolder;

import java.util.List;

public class CityChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    ViewClickCallback clickListener;
    private Context context;
    private List<NameSortable> items;
    /**
     * Section i of the side index is character i of this string, so section 0 is '#'.
     */
    private String indexLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public CityChooseAdapter(Context c, List<NameSortable> d) {
        this.context = c;
        this.items = d;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<NameSortable> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // sortIndex picks the layout: 1 is a section header and any other value is a city row.
        return this.items.get(position).sortIndex;
    }

    @Override // android.widget.SectionIndexer
    public int getPositionForSection(int section) {
        // Section 0 ('#') always maps to the top. Otherwise the scan returns the first entry whose
        // upper-cased first letter is at or past the section letter, which lands on that letter's
        // block only when items are ordered by sortName; e.g. section 2 ('B') over Anqing, Beijing
        // returns 1. With no such entry it falls back to 0.
        if (section == 0) {
            return 0;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).sortName.toUpperCase().charAt(0) >= this.indexLetters.charAt(section)) {
                return i;
            }
        }
        return 0;
    }

    @Override // android.widget.SectionIndexer
    public int getSectionForPosition(int position) {
        // Always reports section 0, whatever the position.
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            if (viewType != 2 && viewType != 3) {
                View itemView = LayoutInflater.from(this.context).inflate(R.layout.holder_city_choose_item, parent, false);
                return new CityHolder(itemView, this.clickListener);
            }
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.holder_city_choose_item, parent, false);
            return new CityHolder(itemView, this.clickListener);
        }
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.holder_city_section, parent, false);
        return new SectionHolder(itemView, this.clickListener);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<NameSortable> list = this.items;
        if (list != null && list.size() > 0) {
            NameSortable item = this.items.get(position);
            if (holder.getItemViewType() == 1) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.bind(item);
            } else if (holder.getItemViewType() == 2 || holder.getItemViewType() == 3) {
                CityHolder cityHolder = (CityHolder) holder;
                cityHolder.bind(item);
            }
        }
    }

    @Override // android.widget.SectionIndexer
    public Object[] getSections() {
        String[] sections = new String[this.indexLetters.length()];
        for (int i = 0; i < this.indexLetters.length(); i++) {
            sections[i] = String.valueOf(this.indexLetters.charAt(i));
        }
        return sections;
    }

    public void setClickListener(ViewClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only swaps the reference; the caller must call a notify method for the list to redraw.
     */
    public void setItems(List<NameSortable> items) {
        this.items = items;
    }
}
