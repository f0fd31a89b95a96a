/*
 * Binds a year header row. bindTitle sets the text and, when the title sits in a LinearLayout,
 * sets its top margin by row position: 0 for the first row and 40dp, converted to pixels, for any
 * later row. The position is read at bind time, so the margin reflects where the row is when it is
 * bound.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class YearTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView tvYearTitle;


    public YearTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        if (itemView == null) {
            return;
        }
        tvYearTitle = itemView.findViewById(R.id.tv_year_title);
    }

    public void bindTitle(String title){
        tvYearTitle.setText(title);
        ViewGroup.LayoutParams lp = tvYearTitle.getLayoutParams();
        // With any other layout parameter type, the margin is left unchanged and only the text is
        // updated.
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lp;
            if(getLayoutPosition() > 0){
                linearLayoutParams.topMargin = GalleryActionUtils.dpToPxNoActivity(40.0F);
            }else{
                linearLayoutParams.topMargin = 0;
            }
            tvYearTitle.setLayoutParams(linearLayoutParams);
        }

    }
}
