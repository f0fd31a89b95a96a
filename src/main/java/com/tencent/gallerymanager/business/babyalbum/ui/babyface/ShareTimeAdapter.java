/*
 * Binds a DateLabel into a row that shows the date text and an optional delete control. Whether
 * delete shows comes from the showDelete flag at bind time, so rows already on screen change only
 * when they are rebound after setShowDelete. Clicks on the time area and on the delete text go to
 * listeners read at click time, so those listeners may be set after binding.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.DateLabel;

import common.feed.list.ItemBinder;

public class ShareTimeAdapter implements ItemBinder<ShareTimeAdapter.ShareTimeHolder, DateLabel> {
    private View.OnClickListener timeClickListener;
    private View.OnClickListener deleteClickListener;
    /**
     * Off by default and read only in onBindViewHolder.
     */
    private boolean showDelete = false;

    public class ShareTimeHolder extends RecyclerView.ViewHolder {
        public View timeView;// 分享时间
        public TextView timeText;// 分享时间数字显示
        public TextView deleteText;// 删除按钮
        public View deleteLine;
        public ShareTimeHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.item_share_time);
            timeText = itemView.findViewById(R.id.item_share_time_time);
            deleteText = itemView.findViewById(R.id.item_share_time_delete);
            deleteLine = itemView.findViewById(R.id.item_share_time_delete_line);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ShareTimeHolder holder, @NonNull DateLabel data) {
        // A null label leaves the text and delete visibility from a previous bind, but the click
        // listeners below are still attached.
        if (data != null) {
            String label = data.getDate();
            holder.timeText.setText(label);
            // The delete text and its line always share one visibility.
            if (showDelete) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteLine.setVisibility(View.VISIBLE);
            } else {
                holder.deleteText.setVisibility(View.GONE);
                holder.deleteLine.setVisibility(View.GONE);
            }
        }
        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeClickListener != null) {
                    timeClickListener.onClick(v);
                }
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onClick(v);
                }
            }
        });

    }

    @NonNull
    @Override
    public ShareTimeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_feed_time, parent, false);
        return new ShareTimeHolder(view);
    }

    public void setDeleteClickListener(View.OnClickListener clickListener) {
        deleteClickListener = clickListener;
    }

    public void setTimeClickListener(View.OnClickListener clickListener) {
        timeClickListener = clickListener;
    }

    /**
     * Notifies nothing; the caller must trigger a rebind for rows already shown.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
