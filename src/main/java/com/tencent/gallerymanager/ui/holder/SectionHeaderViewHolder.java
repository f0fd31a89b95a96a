/*
 * Binds a section header of a face cluster's photo list: the item's label becomes the title, and a
 * select text is shown in edit mode. Taps on the select text go through BaseViewHolder to the
 * click callback with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FacePhotoItem;

public class SectionHeaderViewHolder  extends BaseViewHolder<FacePhotoItem>{
    private TextView sectionTitle;
    private TextView selectText;

    public SectionHeaderViewHolder(View view, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(view, clickListener, longClickListener);

        sectionTitle = view.findViewById(R.id.tv_section_title);
        selectText = view.findViewById(R.id.tv_select);
        selectText.setOnClickListener(this);
    }

    public void bind(FacePhotoItem item, GlideImageLoader<FacePhotoItem> imageLoader, boolean inEditMode, OptionType optionType,
                     SelectionMatcher selectionMatcher) {
        // A null item returns before anything is touched.
        if (item == null) {
            return;
        }
        // only section items (type 0) are bound here
        if (item.itemType != 0) {
            return;
        }
        sectionTitle.setText(item.label);
        if (inEditMode) {
            // The matcher is called in both modes; only the select text's visibility differs,
            // visible in edit mode and gone otherwise.
            selectionMatcher.bindViewHolder(item, optionType, this);
            selectText.setVisibility(View.VISIBLE);
        } else {
            selectionMatcher.bindViewHolder(item, optionType, this);
            selectText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the select text's label. Hiding uses GONE, which removes the view from the layout.
     */
    public void setSelectText(boolean show, String text) {
        if (show) {
            selectText.setVisibility(View.VISIBLE);
            selectText.setText(text);
        } else {
            selectText.setVisibility(View.GONE);
        }
    }
}
