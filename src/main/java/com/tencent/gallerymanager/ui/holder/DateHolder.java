/*
 * Binds one entry of a CloudOperationLog timeline. subType becomes the main text and summary an
 * optional second line. level decides which of the two connector lines, above and below the entry,
 * are drawn.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.CloudOperationLog;

public class DateHolder extends RecyclerView.ViewHolder {

    private TextView dateView;
    private TextView subDateView;
    private View lineHead;
    private View lineTail;

    public DateHolder(View itemView) {
        super(itemView);

        dateView = itemView.findViewById(R.id.date_tv);
        subDateView = itemView.findViewById(R.id.sub_date_tv);
        lineHead = itemView.findViewById(R.id.line_head);
        lineTail = itemView.findViewById(R.id.line_tail);
    }


    public void bind(CloudOperationLog item) {
        if (item != null) {

            // An empty subType leaves the previous text in place.
            if (!TextUtils.isEmpty(item.subType)) {
                dateView.setText(item.subType);
            }

            // An empty summary sets the second line to GONE, so the layout collapses it.
            if (!TextUtils.isEmpty(item.summary)) {
                subDateView.setVisibility(View.VISIBLE);
                subDateView.setText(item.summary);
            } else {
                subDateView.setVisibility(View.GONE);
            }

            int status = item.level;
            // Level 1 hides line_head, level 3 hides line_tail, and any other value, e.g. 2, shows
            // both; INVISIBLE keeps the spacing either way.
            if (status == 1) {
                lineHead.setVisibility(View.INVISIBLE);
                lineTail.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                lineHead.setVisibility(View.VISIBLE);
                lineTail.setVisibility(View.INVISIBLE);
            } else {
                lineHead.setVisibility(View.VISIBLE);
                lineTail.setVisibility(View.VISIBLE);
            }

        }
    }
}
