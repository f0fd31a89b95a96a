/*
 * Binds one home-page category tile: bind sets the title from the item's subtitle and picks a
 * fixed drawable for the cover from its groupIndex, and a tap on the tile goes to the callback
 * with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

/**
 * 主页分类模板
 */
public class ClassifyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleText;
    private ImageView coverImage;

    // 点击监听器
    private ViewClickCallback clickListener;

    /**
     * constructor
     *
     * @param itemView      一个item项
     * @param clickListener 点击回调
     */
    public ClassifyViewHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView);
        itemView.getContext();
        this.clickListener = clickListener;

        titleText = (TextView) itemView.findViewById(R.id.tv_item_title);
        coverImage = (ImageView) itemView.findViewById(R.id.iv_item_cover);

        // The whole tile is clickable, not just the cover image.
        itemView.setOnClickListener(this);
    }

    /**
     * 填充数据
     *
     * @param item
     */
    public void bind(MediaItem item) {
        if (null == item) {
            return;
        }

        // A null item, an empty subtitle or a missing title view all leave the existing title in
        // place.
        if (!TextUtils.isEmpty(item.subtitle) && titleText != null) {
            titleText.setText(item.subtitle);
        }
        if (coverImage != null) {
            int resid = getIconRes(item.groupIndex);
            coverImage.setImageResource(resid);
        }
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    /**
     * Maps the known group indexes to category icons and falls back to the folder icon; for
     * example, 7 yields classify_video, while 3 yields classify_fileforder.
     */
    private int getIconRes(int groupIndex) {
        int resid = R.drawable.classify_fileforder;
        switch (groupIndex) {
            case 16:
                resid = R.drawable.classify_favorite;
                break;
            case 7:
                resid = R.drawable.classify_video;
                break;
            case 8:
                resid = R.drawable.classify_emoji;
                break;
            case 6:
                resid = R.drawable.classify_wallpaper;
                break;
            case 13:
                resid = R.drawable.classify_recent_add;
        }

        return resid;
    }
}
