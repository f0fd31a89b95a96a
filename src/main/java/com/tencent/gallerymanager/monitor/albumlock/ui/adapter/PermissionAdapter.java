/*
 * Lists permission requests, each row showing a title, a subtitle and either an action button or a
 * done status. Only the action button is clickable; its taps go to the callback with the row's
 * layout position, and getItem maps that position back to its PermissionRequestItem, returning
 * null for a null list or an out-of-range position.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.PermissionRequestItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    private ViewClickCallback itemClickListener;
    /**
     * Held by reference; callers that change the list must notify the adapter.
     */
    private List<PermissionRequestItem> items;

    public PermissionAdapter(Context context, List<PermissionRequestItem> items, ViewClickCallback listener) {
        this.items = items;
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * Example: with 3 items, positions 0 to 2 return items, while -1 and 3 return null.
     */
    public PermissionRequestItem getItem(int position) {
        if (null == this.items) {
            return null;
        }
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        // No null check here, unlike getItem; a null list gives a count of 0, so RecyclerView
        // never binds.
        PermissionRequestItem item = this.items.get(position);
        holder.titleView.setText(item.title);
        holder.subtitleView.setText(item.subtitle);
        // visible true hides the button and shows the status; false does the reverse, so exactly
        // one of the two is shown.
        holder.actionButton.setVisibility(item.visible ? View.GONE : View.VISIBLE);
        holder.statusView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_permission_granted, parent, false);
        return new PermissionViewHolder(view, itemClickListener);
    }

    public static class PermissionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView subtitleView;
        private Button actionButton;
        private TextView statusView;

        private ViewClickCallback clickListener;

        public PermissionViewHolder(View itemView, ViewClickCallback listener) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_use_check);
            this.subtitleView = itemView.findViewById(R.id.tv_use_check_sub);
            this.actionButton = itemView.findViewById(R.id.btn_auto_run_active);
            // Only the button gets the listener, so tapping elsewhere in the row does nothing.
            this.actionButton.setOnClickListener(this);
            this.statusView = itemView.findViewById(R.id.tv_permission_done);
            this.clickListener = listener;
        }

        @Override
        public void onClick(View view) {
            // The callback is called without a null check, so the adapter needs a non-null
            // listener before any button is tapped.
            clickListener.onItemClick(view, this.getLayoutPosition());
        }
    }
}
