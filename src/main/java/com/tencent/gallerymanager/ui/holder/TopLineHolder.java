/*
 * Row holder that only shows or removes a top divider line; hiding uses GONE, so the row loses the
 * line's space as well.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

public class TopLineHolder extends RecyclerView.ViewHolder {


    private View topLineView;

    public TopLineHolder(View view) {
        super(view);

        topLineView = itemView.findViewById(R.id.top_line_view);
    }

    public void setTopLineVisible(boolean topLineVisible) {
        if (topLineVisible) {
            topLineView.setVisibility(View.VISIBLE);
        } else {
            topLineView.setVisibility(View.GONE);
        }
    }
}
