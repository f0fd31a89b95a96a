/*
 * Lists person entries as one of four row kinds, and each item's person id picks the kind.
 * getItemViewType returns that id, onCreateViewHolder picks the layout and holder class from it,
 * and onBindViewHolder casts the holder back to the class made for that id. Three flags record
 * whether the report for kinds 1, 2 and 4 has been sent, so each report goes out at most once per
 * adapter instance. setItems stores the list by reference.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.PersonItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.AlbumMemberHolder;
import com.tencent.gallerymanager.ui.holder.BabyAccountHolder;
import com.tencent.gallerymanager.ui.holder.MemberHeadsHolder;
import com.tencent.gallerymanager.ui.holder.PeopleViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class ClassifyRelativeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PersonItem> items;
    private ViewClickCallback clickListener;

    /**
     * Per-instance flags; nothing in the adapter resets them, so a new adapter starts reporting
     * afresh.
     */
    private boolean reportedType2 = false;
    private boolean reportedType1 = false;
    private boolean reportedType4 = false;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An invalid index falls back to the default RecyclerView type, 0, which matches no case
        // in onCreateViewHolder.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            return items.get(position).getPersonId();
        }
        return super.getItemViewType(position);
    }

    public PersonItem getItem(int position) {
        // Returns null when no list is set or the position is at or past the end.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    public ClassifyRelativeAdapter(ViewClickCallback clickListener2) {
        clickListener = clickListener2;
    }

    public void setItems(List<PersonItem> items2) {
        items = items2;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Binding is only requested for positions below getItemCount, which is 0 while items is
        // null, so the list is non-null here.
        PersonItem item = items.get(position);
        if (item == null) return;

        // The holder's own type is the person id it was created with, so each cast below matches
        // the class onCreateViewHolder built for that id.
        final int viewType = holder.getItemViewType();
        // each view type is reported only the first time it is shown
        switch (viewType) {
            case 1:
                if (!reportedType1) {
                    reportedType1 = true;
                    ReportFacade.addItem(82379);
                }
                ((PeopleViewHolder) holder).bind(item.getTags(), item.getName());
                break;
            case 2:
                // Kind 2 is reported only for an item whose cluster has status 2; the flag is set
                // only then, so a later item with that status can still send the report.
                if (item.getCluster() != null && item.getCluster().status == 2) {
                    if (!reportedType2) {
                        reportedType2 = true;
                        ReportFacade.addItem(82325);
                    }
                }
                ((AlbumMemberHolder) holder).bind(item);
                break;
            case 3:
                ((BabyAccountHolder) holder).bind(item);
                break;
            case 4:
                if (!reportedType4) {
                    reportedType4 = true;
                    ReportFacade.addItem(82381);
                }
                ((MemberHeadsHolder) holder).bind(item.getTags(), item.getName());
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for an unknown type; each known case returns its own holder directly.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View qqItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_relative_qmq_item, parent, false);
                return new PeopleViewHolder(qqItemView, clickListener);
            case 2:
                View relativeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_relative_item, parent, false);
                return new AlbumMemberHolder(relativeItemView, clickListener);
            case 3:
                View babyItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_baby_item, parent, false);
                return new BabyAccountHolder(babyItemView, clickListener);
            case 4:
                View allFriendItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_relative_all_item, parent, false);
                return new MemberHeadsHolder(allFriendItemView, clickListener);
            default:
                break;
        }
        return holder;
    }


}
