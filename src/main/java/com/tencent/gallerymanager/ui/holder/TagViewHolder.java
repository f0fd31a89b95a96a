/*
 * Binds one tag row from a FileKey. The row shows the key's thumbPath text in the normal tag
 * colour when the key is visible, and greyed out and hidden otherwise. Clicks and long clicks on
 * the whole row are forwarded to the callbacks with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 标签
 */
public class TagViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    private TextView tagText;
    // 点击监听器
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    /**
     * constructor
     *
     * @param itemView          一个item项
     * @param clickListener     点击回调
     * @param longClickListener 长按回调
     */
    public TagViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback
            longClickListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        tagText = (TextView) itemView.findViewById(R.id.tv_holder_tag);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * 填充数据
     *
     * @param fileKey
     */
    public void bind(FileKey fileKey) {
        tagText.setText(fileKey.thumbPath);
        // Both branches set the colour and the visibility, so a recycled row never keeps the
        // previous tag's style.
        if (fileKey.visible) {
            tagText.setTextColor(GalleryActionUtils.getColorCompat(R.color.tag_font_color_normal));
            tagText.setVisibility(View.VISIBLE);
        } else {
            tagText.setTextColor(Color.GRAY);
            // INVISIBLE keeps the row's space, so a hidden tag leaves a gap rather than collapsing
            // the list.
            tagText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (null != longClickListener) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }
        // Always consumed, so a click never follows a long press.
        return true;
    }
}
