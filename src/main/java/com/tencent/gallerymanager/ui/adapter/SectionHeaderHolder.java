/*
 * Holds a section header row for text items: a title, the group key, a select-all or select-none
 * label and an expand arrow. One constructor wires the arrow, the label and the expand area to
 * lambdas that pass a stored position to the click callback. The other registers the holder itself
 * as their listener. With the first constructor, setPosition has to be called when the holder is
 * rebound, because the lambdas read the position field at click time, not when they are made.
 */
package com.tencent.gallerymanager.ui.adapter;

import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

public class SectionHeaderHolder extends BaseViewHolder<TextItem> {

    private TextView selectMarkView;

    private ImageView expandView;
    private TextView romView;
    /**
     * Read by the click lambdas each time a click happens, so updating it retargets every click
     * target at once.
     */
    private int position;
    private TextView titleView;

    public void bindSection(TextItem removable, GlideImageLoader<TextItem> imageLoader, boolean updateFolderItem, OptionType optionType, SelectionMatcher selectionMatcher) {
        // Only items whose itemType is 0 are shown; a null item or any other type leaves the views
        // unchanged.
        if (removable == null || removable.itemType != 0) {
            return;
        }
        titleView.setText(removable.title2);
        romView.setText(removable.groupKey);

        // The label offers the opposite of the current state: a selected section shows "choose
        // none" and an unselected one shows "choose all".
        selectMarkView.setText(!removable.selected ? selectMarkView.getContext().getString(R.string.str_section_choose_all) : selectMarkView.getContext().getString(R.string.str_section_choose_none));
        // The checked flag drives the arrow: down when not checked, up when checked.
        if (!removable.checked) {
            expandView.setImageResource(R.mipmap.title_icon_down);
        } else {
            expandView.setImageResource(R.mipmap.title_icon_up);
        }
    }

    public void setPosition(int position2) {
        position = position2;
    }

    public SectionHeaderHolder(View itemView, final ViewClickCallback clickListener, final ViewLongClickCallback longClickListener, int position2) {
        super(itemView, clickListener, longClickListener);
        // Only this constructor makes the row itself clickable.
        itemView.setClickable(true);
        titleView = (TextView) itemView.findViewById(R.id.title_tv);
        selectMarkView = (TextView) itemView.findViewById(R.id.section_select_mark_iv);
        expandView = (ImageView) itemView.findViewById(R.id.section_expand_iv);
        romView = (TextView) itemView.findViewById(R.id.section_rom_tv);

        // All three click targets report the same position to one callback, so the callback has to
        // tell them apart by the clicked view.
        expandView.setOnClickListener((View clickView) -> {
            clickListener.onItemClick(clickView, this.position);
        });
        selectMarkView.setOnClickListener((View clickView) -> {
            clickListener.onItemClick(clickView, this.position);
        });

        itemView.findViewById(R.id.lp_section_expand).setOnClickListener((View clickView) -> {
            clickListener.onItemClick(clickView, this.position);
        });
        selectMarkView.setClickable(true);
        // Set after the listeners are attached; the order does not matter, because the lambdas
        // read the field only when clicked.
        position = position2;
    }

    public SectionHeaderHolder(View itemView, final ViewClickCallback clickListener, final ViewLongClickCallback longClickListener) {
        super(itemView, clickListener, longClickListener);

        titleView = (TextView) itemView.findViewById(R.id.title_tv);
        selectMarkView = (TextView) itemView.findViewById(R.id.section_select_mark_iv);
        expandView = (ImageView) itemView.findViewById(R.id.section_expand_iv);
        romView = (TextView) itemView.findViewById(R.id.section_rom_tv);
        // clicks are handled by the base holder
        expandView.setOnClickListener(this);
        selectMarkView.setOnClickListener(this);
        itemView.findViewById(R.id.lp_section_expand).setOnClickListener(this);
    }

}
