/*
 * Binds a date section header in the transfer-station list and passes clicks and long clicks, with
 * the current layout position, to the supplied callbacks. The showBackup flag fixed at
 * construction decides whether the backup label appears outside edit mode. In edit mode the
 * selection matcher binds the header instead.
 */
package com.tencent.gallerymanager.business.transferstation.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.transferstation.bean.TransferItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

/**
 * 中转站显示日期的Holder
 */
public class TransferDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    private TextView dateText;
    private TextView backupText;
    private TextView coordText;
    private boolean showBackup = false;


    public TransferDateHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback
            viewLongClickCallback, boolean showBackup) {
        super(itemView);
        this.showBackup = showBackup;
        dateText = (TextView) itemView.findViewById(R.id.date_text);
        coordText = (TextView) itemView.findViewById(R.id.coord_text);
        backupText = (TextView) itemView.findViewById(R.id.tv_backup);
        // When backup is off, the label is hidden and its background cleared; it still gets the
        // click listener set below.
        if (!this.showBackup) {
            backupText.setVisibility(View.GONE);
            backupText.setBackgroundResource(0);
        }
        this.clickListener = viewClickCallback;
        this.longClickListener = viewLongClickCallback;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        backupText.setOnClickListener(this);
    }

    public void bindHeader(TransferItem item, boolean editMark, boolean editMode, OptionType optionType, SelectionMatcher matcher) {

        if (item == null) {
            return;
        }
        String datetaken = item.sectionTitle;
        // In edit mode the backup label is left unchanged, and the matcher takes over the header's
        // selection state.
        if (editMark) {
            dateText.setText(datetaken);
            matcher.bindViewHolder(item, optionType, this);

        } else {
            if (showBackup) {
                backupText.setVisibility(View.VISIBLE);
                backupText.setText(backupText.getContext().getString(R.string.str_section_backup_text));
            } else {
                backupText.setVisibility(View.GONE);
            }
            dateText.setText(datetaken);
        }

        String title = item.title;
        // The location line shows only for a non-blank title; a null, empty or whitespace-only
        // title hides it.
        if (null == coordText || null == title || TextUtils.isEmpty(title.trim())) {
            if (null != coordText) {
                coordText.setVisibility(View.GONE);
            }
        } else {
            coordText.setVisibility(View.VISIBLE);
            coordText.setText(item.title);
        }
    }

    /**
     * Lets the caller replace the backup label with custom wording, or hide it.
     */
    public void setBackupText(boolean mask, String wording) {
        if (mask) {
            backupText.setVisibility(View.VISIBLE);
            backupText.setText(wording);
        } else {
            backupText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // getLayoutPosition reports the position as laid out on screen, which is the row the user
        // actually tapped.
        if (null != clickListener) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != longClickListener) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Returning false leaves the long press unconsumed by the framework, unlike the image
        // holder, which returns true.
        return false;
    }
}
