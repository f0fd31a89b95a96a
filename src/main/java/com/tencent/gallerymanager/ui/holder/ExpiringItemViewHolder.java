/*
 * Binds the header of a group of recent items awaiting deletion. It shows the whole days left
 * before removal, in red once one day or less remains, plus an optional title line. Outside edit
 * mode a backup text can be styled as a button; in edit mode the same view is restyled as plain
 * text. Taps on the row and on that text, and long presses on the row, go to the optional
 * callbacks with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.RecentItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class ExpiringItemViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener{
    private TextView leftDayText;
    private TextView coordText;
    private TextView backupText;
    /**
     * Fixed at construction; bind uses this field, not its showBackup argument, to choose the
     * backup styling.
     */
    private boolean showBackup = false;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;


    public ExpiringItemViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener, boolean showBackup) {
        super(itemView);
        this.showBackup = showBackup;
        leftDayText = itemView.findViewById(R.id.date_text);
        coordText = itemView.findViewById(R.id.coord_text);
        backupText = itemView.findViewById(R.id.tv_backup);
        if(!this.showBackup){
            backupText.setVisibility(View.GONE);
        }
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        backupText.setOnClickListener(this);
    }

    public void bind(final RecentItem item,boolean inEditMode,boolean showBackup, OptionType optionType, SelectionMatcher selectionMatcher) {

        // items are kept for 8 days before deletion
        long leftTime = item.timestamp + 691200000L - System.currentTimeMillis();
        // Stays 1 when the retention window has already passed, so the count never goes negative.
        long leftDay = 1;
        if (leftTime > 0) {
            // Integer division floors the result. At 6.5 days old, leftTime is 1.5 days and
            // leftDay is 1, shown in red; at 3.2 days old it is 4, in black. A positive remainder
            // under a day, such as 5 hours, gives 0.
            leftDay = leftTime / (1000 * 60 * 60 * 24);
        }
        String showInfo = String.format(GalleryActionUtils.getStringRes(R.string.left_day), leftDay);
        leftDayText.setText(showInfo);
        if(leftDay<= 1){
            leftDayText.setTextColor(GalleryActionUtils.getColorCompat(R.color.red));
        }else{
            leftDayText.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_black));
        }
        if(inEditMode){
            selectionMatcher.bindViewHolder(item, optionType, this);
            // Background 0, 14sp and zero padding undo the button styling the showBackup branch
            // may have applied on an earlier bind.
            backupText.setBackgroundResource(0);
            backupText.setTextSize(14);
            backupText.setPadding(0,0,0,0);
        }else if(this.showBackup){
            selectionMatcher.bindViewHolder(item, optionType, this);
            backupText.setBackgroundResource(R.drawable.btn_story_card_view_backup);
            backupText.setTextSize(12);
            // Sets 8dp of horizontal padding on each side, converted without an Activity context,
            // and no vertical padding.
            backupText.setPadding(GalleryActionUtils.dpToPxNoActivity(8.0f),0,
                    GalleryActionUtils.dpToPxNoActivity(8.0f),0);
        }else{
            // The matcher is not called in this case.
            backupText.setVisibility(View.GONE);
        }

        String coordinate = item.title;
        if(coordText!=null && coordinate!=null && !TextUtils.isEmpty(coordinate.trim())){
            coordText.setVisibility(View.VISIBLE);
            coordText.setText(item.title);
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
        return false;
    }
}
