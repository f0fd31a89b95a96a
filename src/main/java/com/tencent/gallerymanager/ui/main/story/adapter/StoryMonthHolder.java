/*
 * Binds a month header row that shows its monthKey as a localized year and month. Its "more" link
 * opens StoryListActivity for that month and records a report event.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.story.view.StoryListActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class StoryMonthHolder extends RecyclerView.ViewHolder {
    private TextView monthText;
    private View moreLayout;

    private Context context;

    public StoryMonthHolder(@NonNull View itemView) {
        super(itemView);
        // When the view is null, context and both views stay null, and bind would then fail.
        if (itemView == null) {
            return;
        }

        context = itemView.getContext();
        monthText = itemView.findViewById(R.id.story_month_text);
        moreLayout = itemView.findViewById(R.id.more_layout);
    }

    public void bind(final StoryAdapterItem item) {
        if (item == null) {
            return;
        }

        if (!TextUtils.isEmpty(item.monthKey)) {
            // month key is yyyyMM
            String yearText = item.monthKey.substring(0, item.monthKey.length() - 2);
            String monthText = item.monthKey.substring(item.monthKey.length() - 2);

            try {
                int year = Integer.parseInt(yearText);
                int month = Integer.parseInt(monthText);

                String title = String.format(GalleryActionUtils.getStringRes(R.string.year_month), year, month);

                this.monthText.setText(title);
            } catch (NumberFormatException e) {
                this.monthText.setText(item.monthKey);
            }
        }
        // The click handler is set even when monthKey is empty, and then passes that empty key to
        // the list screen.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryListActivity.start(context, item.monthKey);
                ReportFacade.addItem(82803);
            }
        });
    }
}
