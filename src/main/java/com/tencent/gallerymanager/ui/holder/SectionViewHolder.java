/*
 * Binds a section header row from a FileKey. The title shows the key's file path, and the icon
 * comes from an id-to-drawable map, supplied at construction and keyed by the file id. Clicks and
 * long clicks on the whole row go to the callbacks with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

import java.util.HashMap;

/**
 * 标签
 */
public class SectionViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    private TextView titleText;
    private ImageView iconImage;
    // 点击监听器
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    /**
     * Map from file id to drawable id; the holder only reads it.
     */
    private HashMap<Integer, Integer> iconResMap;

    /**
     * constructor
     *
     * @param itemView          一个item项
     * @param clickListener     点击回调
     * @param longClickListener 长按回调
     * @param iconResMap        section Icon
     */
    public SectionViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback
            longClickListener, HashMap<Integer, Integer> iconResMap) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        titleText = (TextView) itemView.findViewById(R.id.tv_holder_tag_section);
        iconImage = (ImageView) itemView.findViewById(R.id.iv_holder_tag_section);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.iconResMap = iconResMap;
    }

    /**
     * 填充数据
     *
     * @param fileKey
     */
    public void bind(FileKey fileKey) {
        titleText.setText(fileKey.filePath);
        try {
            // A missing key makes get return null, and unboxing that null throws; the catch
            // absorbs it, so the icon keeps its previous drawable. A null map ends the same way.
            iconImage.setImageResource(iconResMap.get(fileKey.fileId));
        } catch (Throwable e) {
            e.printStackTrace();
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
        // The long press is consumed even without a callback, so no click follows it.
        return true;
    }
}
