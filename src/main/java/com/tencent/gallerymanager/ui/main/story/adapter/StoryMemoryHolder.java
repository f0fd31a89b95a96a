/*
 * Binds a story item to a memory card showing its first image, title and date. Tapping the photo
 * opens StoryDetailActivity for that item and records several report events.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;

public class StoryMemoryHolder extends RecyclerView.ViewHolder {
    private RoundedImageView photoView;
    private TextView titleView;
    private TextView dateView;


    public StoryMemoryHolder(@NonNull View itemView) {
        super(itemView);
        // When the view is null the fields stay null, and a later bind would fail on the setText
        // calls.
        if (itemView == null) {
            return;
        }

        photoView = itemView.findViewById(R.id.memory_story_photo);
        titleView = itemView.findViewById(R.id.title);
        dateView = itemView.findViewById(R.id.date);
    }

    public void bind(final StoryAdapterItem item, final GlideImageLoader<StoryAdapterItem> imageLoader) {
        if (item == null) {
            return;
        }

        // The thumbnail is loaded only when both a loader and at least one image exist. Otherwise
        // the photo view keeps whatever a recycled holder last showed.
        if (imageLoader != null) {
            if (item.images != null && !item.images.isEmpty()) {
                imageLoader.displayThumbnail(photoView, item.images.get(0));
            }
        }
        titleView.setText(item.title);
        dateView.setText(item.dateText);
        // The listener is replaced on every bind so that the click captures the item currently
        // bound, not an earlier one.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's imageCount and monthKey are passed as the two identifying arguments
                // the detail screen is started with.
                StoryDetailActivity.start(titleView.getContext(), item.imageCount, item.monthKey);
                ReportFacade.addItem(83274);
                StoryReport.reportTemplateOperation(25, -1, 0, "");
                ReportFacade.addItem(80592);
            }
        });
    }
}
