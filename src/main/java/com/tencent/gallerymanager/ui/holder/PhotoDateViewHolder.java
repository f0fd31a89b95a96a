/*
 * Binds a TimeLineItem as a section header: the date comes from groupKey, the location line from
 * title, and the festival line from caption. There is also a backup label. showBackup, fixed at
 * construction, decides whether that label gets its button style outside selection mode. In
 * selection mode the label is always restyled as plain text, and the SelectionMatcher is given
 * this holder. setBackupText is the public way to show the label with text or hide it. Taps on the
 * row or on the label go to the same click callback with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class PhotoDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                            View.OnLongClickListener {
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    private TextView dateText; // 日期
    private TextView festivalDateText; // 节日日期
    private TextView coordText; // 上海市 / 中国
    private TextView backupText;
    private boolean showBackup = false;

    public PhotoDateViewHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback, boolean showBackup) {
        super(itemView);
        this.showBackup = showBackup;
        dateText = (TextView) itemView.findViewById(R.id.date_text);
        festivalDateText = (TextView) itemView.findViewById(R.id.festival_date_text);
        coordText = (TextView) itemView.findViewById(R.id.coord_text);
        backupText = (TextView) itemView.findViewById(R.id.tv_backup);
        // Hides the label from the start when it is not wanted. bindDate also hides it outside
        // selection mode.
        if (!this.showBackup) {
            backupText.setVisibility(View.GONE);
        }
        clickListener = viewClickCallback;
        longClickListener = viewLongClickCallback;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The label shares this onClick, so the callback can tell it from the row by the view it
        // receives.
        backupText.setOnClickListener(this);
    }

    /**
     * 是否是已经登录
     */
    private boolean isCloudLoggedIn() {
        return AccountInfoManager.getInstance().hasPrivilege(2);
    }

    @SuppressLint("SetTextI18n")
    public void bindDate(TimeLineItem timeLineItem, boolean isSelectOptionShowing, boolean isSelected, OptionType optionType, SelectionMatcher selectionMatcher, boolean isDetailPage) {
        String dateText = timeLineItem.groupKey;

        // Uses the sub color when the account has privilege 2, and standard_black otherwise.
        this.dateText.setTextColor(isCloudLoggedIn() ? GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color) : GalleryActionUtils.getColorCompat(R.color.standard_black));

        if (isSelectOptionShowing) {
            // In selection mode the matcher is bound whatever showBackup is. The label loses its
            // background and padding and is set to 14sp, but its visibility is left as it was.
            selectionMatcher.bindViewHolder(timeLineItem, optionType, this);
            this.dateText.setText(dateText);
            backupText.setBackgroundResource(0);
            backupText.setTextSize(14f);
            backupText.setPadding(0, 0, 0, 0);
        } else {
            // Outside selection mode, showBackup true binds the matcher and gives the label a
            // button style: 12sp with 8dp side padding. Otherwise the label is hidden.
            if (showBackup) {
                selectionMatcher.bindViewHolder(timeLineItem, optionType, this);
                backupText.setBackgroundResource(R.drawable.btn_story_card_view_backup);
                backupText.setTextSize(12f);
                backupText.setPadding(GalleryActionUtils.dpToPxNoActivity(8f), 0, GalleryActionUtils.dpToPxNoActivity(8f), 0);
            } else {
                backupText.setVisibility(View.GONE);
            }
            this.dateText.setText(dateText);

        }
        // 地点信息
        String coordInfo = timeLineItem.title;
        // Only coordText is null-checked. A title that is only whitespace hides the line, just as
        // a null title does.
        if (coordText != null && coordInfo != null && !TextUtils.isEmpty(coordInfo.trim())) {
            coordText.setVisibility(View.VISIBLE);
            coordText.setText(timeLineItem.title);
        } else {
            if (coordText != null) {
                coordText.setVisibility(View.GONE);
            }
        }
        // 节日信息
        String festivalDate = timeLineItem.caption;
        // The null and empty check runs first, so trim() is never called on null. Captions that
        // are only whitespace hide the line.
        if (TextUtils.isEmpty(festivalDate) || TextUtils.isEmpty(festivalDate.trim())) {
            festivalDateText.setVisibility(View.GONE);
        } else {
            festivalDateText.setText(festivalDate);
            festivalDateText.setVisibility(View.VISIBLE);
        }
    }

    public void setBackupText(boolean backupTextShow, String text) {
        if (backupTextShow) {
            backupText.setVisibility(View.VISIBLE);
            backupText.setText(text);
        } else {
            backupText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != longClickListener) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Returns false, so the long press is not consumed, and Android can also fire the row's
        // onClick on release.
        return false;
    }
}
