/*
 * Binds a date section header of a cloud item list. The group key becomes the heading, and a
 * non-blank title is shown as a second line. Outside edit mode a backup text appears when the
 * holder was built with showBackup, while in edit mode the SelectionMatcher binds the header. Row
 * taps, long presses and taps on the backup text all reach the callbacks with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.CloudItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public class DateSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
    private TextView dateText;
    private TextView coordText;
    private TextView backupText;
    /**
     * Fixed at construction; bind reads this field, not its own showBackup argument, to decide on
     * the backup view.
     */
    private boolean showBackup = false;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    public DateSectionViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener, boolean showBackup) {
        super(itemView);
        this.showBackup = showBackup;
        dateText = itemView.findViewById(R.id.date_text);
        coordText = itemView.findViewById(R.id.coord_text);
        backupText = itemView.findViewById(R.id.tv_backup);
        if(!this.showBackup){
            backupText.setVisibility(View.GONE);
            // Resource id 0 removes the background drawable.
            backupText.setBackgroundResource(0);
        }
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The backup text and the row share one callback, which tells them apart by the view
        // passed in.
        backupText.setOnClickListener(this);
    }

    public void bind( final CloudItem date,boolean inEditMode,boolean showBackup, OptionType optionType, SelectionMatcher selectionMatcher) {
        final String dateLable = date.groupKey;
        // In edit mode this method does not touch the backup view, so its state comes from other
        // calls such as setBackupText.
        if(inEditMode){
            dateText.setText(dateLable);
            selectionMatcher.bindViewHolder(date, optionType, this);
        }else{
            if(this.showBackup){
                backupText.setVisibility(View.VISIBLE);
                backupText.setText(backupText.getContext().getString(R.string.str_section_backup_text));
            }else{
                backupText.setVisibility(View.GONE);
            }
            dateText.setText(dateLable);
        }

        String coordinate = date.title;
        // coordText is null-checked in case the layout lacks it, and a title of only spaces counts
        // as empty, so "  " hides the line.
        if(coordText!=null && coordinate!=null && !TextUtils.isEmpty(coordinate.trim())){
            coordText.setVisibility(View.VISIBLE);
            coordText.setText(date.title);
        }else{
            if(coordText!=null){
                coordText.setVisibility(View.GONE);
            }
        }
    }

    public void setBackupText(boolean show,String text){
        if(show){
            backupText.setVisibility(View.VISIBLE);
            backupText.setText(text);
        }else{
            backupText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Returning false leaves the long press unconsumed, so releasing may also fire onClick,
        // unlike BaseViewHolder, which returns true.
        return false;
    }
}
