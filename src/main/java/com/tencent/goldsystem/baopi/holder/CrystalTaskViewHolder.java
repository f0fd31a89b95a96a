/*
 * Binds one coin-task row: icon, new-user tag, title, a score sub-description and a right-hand
 * button whose look depends on the task kind. bindCrystalTask returns whether the task is
 * completed, which subclasses use to decide on extra binding. Clicks on the right button are
 * forwarded to the shared callback with the row's layout position.
 */
package com.tencent.goldsystem.baopi.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.GoldUtils;
import app.gold.model.TaskInfo;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 金币系统基础任务 ViewHolder
 */
public class CrystalTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected ImageView icon;
    protected ImageView newUserTag;
    protected TextView taskName;
    protected TextView score;
    protected TextView rightButton;
    /**
     * May be null; onClick then does nothing.
     */
    protected ViewClickCallback clickListener;

    public CrystalTaskViewHolder(View itemView, ViewClickCallback viewClickCallback) {
        super(itemView);
        clickListener = viewClickCallback;
        icon = itemView.findViewById(R.id.task_icon_iv);
        newUserTag = itemView.findViewById(R.id.new_user_once_tag_iv);
        taskName = itemView.findViewById(R.id.crystal_task_name_tv);
        score = itemView.findViewById(R.id.crystal_score_tv);
        rightButton = itemView.findViewById(R.id.right_btn_tv);
        // Click Right Button
        rightButton.setOnClickListener(this);
    }

    /**
     * Picks a string resource by task id; null input or any other id gives an empty string.
     */
    private String buildSubDesc(TaskInfo taskInfo) {
        if (taskInfo != null) {
            switch (taskInfo.getTaskId()) {
                case 100001: {
                    return GalleryActionUtils.getStringRes(R.string.jifen_task_sub_desc_login);
                }
                case 100002: {
                    return GalleryActionUtils.getStringRes(R.string.jifen_task_sub_desc_first_backup);
                }
                case 100004: {
                    return GalleryActionUtils.getStringRes(R.string.jifen_task_sub_desc_backup);
                }
                case 100005: {
                    return GalleryActionUtils.getStringRes(R.string.jifen_task_sub_desc_clean);
                }
                case 100006:
                case 100007: {
                    // Example: coin type 10 and score 3 fill the format with 7 and 10.
                    return String.format(GalleryActionUtils.getStringRes(R.string.jifen_task_sub_desc_common),
                            taskInfo.getCoinType() - taskInfo.getScore(), taskInfo.getCoinType());
                }
            }
        }
        return "";
    }

    /**
     * Returns true only for kind 2; null input and any other kind return false.
     */
    public boolean bindCrystalTask(TaskInfo taskInfo) {
        if (taskInfo != null) {
            int iconRes = GoldUtils.getTaskIcon(taskInfo.getTaskId());
            // Bind task icon
            icon.setImageResource(iconRes);
            // New user once tag
            if (taskInfo.getLimit() == 0) {
                // Shown only when the limit is 0; INVISIBLE keeps the tag's layout space on other
                // rows.
                newUserTag.setVisibility(View.VISIBLE);
            } else {
                newUserTag.setVisibility(View.INVISIBLE);
            }
            // Bind task name
            taskName.setText(taskInfo.getTitle());
            // Bind task score description
            score.setText(buildSubDesc(taskInfo));
            // Kinds other than 1 and 2 leave the button's alpha, drawable and text as the previous
            // binding left them.
            switch (taskInfo.getKind()) {
                case 1: {
                    rightButton.setAlpha(1f);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_crystal_gold, 0, 0, 0);
                    rightButton.setText("+" + taskInfo.getTotal());
                    return false;
                }
                case 2: {
                    // Dimmed to 0.39 alpha to mark the task as done.
                    rightButton.setAlpha(0.39f);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rightButton.setText(R.string.jifen_task_completed);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
