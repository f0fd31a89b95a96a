/*
 * Section header bound from a TextItem of itemType 0. It shows the item's title2 and a choose-all
 * or choose-none label. Only the label's clicks reach the base listener. In mode 21 the label is
 * hidden in both edit and normal mode.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

/**
 * 分类区头的ViewHolder
 */
public class SectionOptionHolder extends BaseViewHolder<TextItem> {
    // 选项中的按钮
    private TextView optionView;
    private TextView backupView;

    private int mode;

    public SectionOptionHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longCliCallback, int mode) {
        super(itemView, listener, longCliCallback);


        optionView = itemView.findViewById(R.id.option_tv);
        backupView = itemView.findViewById(R.id.tv_backup);
        backupView.setOnClickListener(this);
        this.mode = mode;
    }

    public void bind(TextItem item, GlideImageLoader<TextItem> binder, boolean isEditMode, OptionType optionType, SelectionMatcher selectionMatcher) {
        // Items of any other type are ignored and the views keep their previous content; the
        // binder and matcher parameters are not read.
        if (item == null || item.itemType != 0) {
            return;
        }
        optionView.setText(item.title2);

        if (isEditMode) {
            // In edit mode the label reflects item.selected. Example: outside mode 21 a selected
            // section shows the choose-none string, an unselected one shows choose-all.
            if (mode == 21) {
                // 此模式下不显示全选/取消全选
                backupView.setVisibility(View.GONE);
            } else {
                backupView.setVisibility(View.VISIBLE);
                backupView.setText(item.selected ? backupView.getContext().getString(R.string.str_section_choose_none) : backupView.getContext().getString(R.string.str_section_choose_all));
            }
        } else {
            if (mode == 21) {
                // 此模式下不显示全选/取消全选
                backupView.setVisibility(View.GONE);
            } else {
                // Outside edit mode the label shows choose-all whatever item.selected is.
                backupView.setVisibility(View.VISIBLE);
                backupView.setText(backupView.getContext().getString(R.string.str_section_choose_all));
            }
        }
    }
}
