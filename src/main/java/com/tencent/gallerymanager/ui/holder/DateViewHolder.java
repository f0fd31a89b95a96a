/*
 * Header row for a date group in the recycle list, showing how many days are left, an optional
 * location, and a backup or rebuild button. The days-left count comes from the recycle info's
 * scope sync time, the item's expireTime and the transfer station's global sync time. The button
 * starts hidden when showBackBtn is false. bind styles it for rebuild or backup mode, and
 * setBackupText shows or hides it with its text.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.TimeLineAdCard;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView dateText;
    private TextView coordText;
    private TextView backupText;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    /**
     * Set once from the constructor; bind checks it after showRebuild to choose the backup
     * styling.
     */
    private boolean showBackup = false;

    public DateViewHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longClickListener, boolean showBackBtn) {
        super(itemView);
        this.showBackup = showBackBtn;
        dateText = (TextView) itemView.findViewById(R.id.date_text);
        coordText = (TextView) itemView.findViewById(R.id.coord_text);
        backupText = (TextView) itemView.findViewById(R.id.tv_backup);
        if (!showBackup) {
            backupText.setVisibility(View.GONE);
        }
        clickListener = listener;
        this.longClickListener = longClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        backupText.setOnClickListener(this);
    }

    public void bind(TimeLineAdCard item, boolean showRebuild, boolean showBackBtn, OptionType lastOptions, final SelectionMatcher selectionMatcher) {
        if (item == null) {
            return;
        }

        long nowTime = RecycleDataManager.getInstance().getRecycleInfo().getScopeSyncTime();
        // The parenthesized sum is cast to int before the division, so n is whole days rounded
        // toward zero; a sum of 3 days plus 500 seconds gives n = 3.
        int n = (int) (item.expireTime + nowTime - TransferStationManager.getInstance().getProgress().getGlobalSyncTime()) / (24 * 3600);
        // Here nowTime is cast first and then divided, giving whole days; a nowTime of 30 days
        // gives m = 30.
        int m = (int) nowTime / (24 * 3600);
        // n is clamped to at most m - 1 and then to at least 0, so the shown n + 1 lies between 1
        // and m, or is 1 when m is below 2. With n = 3 and m = 30, n stays 3 and the text shows 4.
        if (n >= m) {
            n = m - 1;
        }
        if (n < 1) {
            n = 0;
        }
        String t = String.format(GalleryActionUtils.getString(R.string.left_day), (n + 1));

        // A nowTime of -1 hides the day count entirely.
        if (nowTime == -1) {
            dateText.setVisibility(View.INVISIBLE);
        } else {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(t);
            // n of 0 or 1, shown as 1 or 2 days, turns the text red.
            if (n <= 1) {
                dateText.setTextColor(GalleryActionUtils.getColor(R.color.red));
            } else {
                dateText.setTextColor(GalleryActionUtils.getColor(R.color.standard_black));
            }
        }
        // Rebuild styling takes priority over backup styling; in both cases the matcher is given
        // this holder first.
        if (showRebuild) {
            selectionMatcher.bindViewHolder(item, lastOptions, this);
            backupText.setBackgroundResource(0);
            backupText.setTextSize(14);
            backupText.setPadding(0, 0, 0, 0);
        } else if (showBackup) {
            selectionMatcher.bindViewHolder(item, lastOptions, this);
            backupText.setBackgroundResource(R.drawable.btn_story_card_view_backup);
            backupText.setTextSize(12);
            backupText.setPadding(GalleryActionUtils.dp2px(8), 0, GalleryActionUtils.dp2px(8), 0);
        } else {
            // In neither mode the button is hidden on every bind.
            backupText.setVisibility(View.GONE);
        }

        String location = item.location;
        // A location that is only whitespace counts as empty and hides the location row.
        if (coordText != null && location != null && !TextUtils.isEmpty(location.trim())) {
            coordText.setVisibility(View.VISIBLE);
            coordText.setText(item.location);
        } else {
            if (coordText != null)
                coordText.setVisibility(View.GONE);
        }

    }

    /**
     * The only place in this holder that makes the button visible.
     */
    public void setBackupText(boolean visiable, String text) {
        if (visiable) {
            backupText.setVisibility(View.VISIBLE);
            backupText.setText(text);
        } else {
            backupText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null)
            clickListener.onItemClick(view, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null)
            longClickListener.onItemLongClick(view, getLayoutPosition());
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still run on release.
        return false;
    }
}
