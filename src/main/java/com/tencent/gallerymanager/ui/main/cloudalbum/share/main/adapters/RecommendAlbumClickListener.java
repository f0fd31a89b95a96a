/*
 * Click handler for a recommended story row. It opens RecommendShareStoryDetailActivity from the
 * clicked view's context with the story's id, month and tag, then reports analytics event 84417.
 * It captures its item at construction, and the adapter makes a new one on every bind.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.view.View;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.RecommendShareStoryDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.RecommendStoryItem;

import kotlin.jvm.internal.Intrinsics;

final class RecommendAlbumClickListener
implements View.OnClickListener {
    final RecommendStoryItem data;

    RecommendAlbumClickListener(RecommendStoryItem storyItem2) {
        this.data = storyItem2;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(view, "it");
        RecommendShareStoryDetailActivity.start(view.getContext(), this.data.getStoryId(), this.data.getStoryMonth(), this.data.getTag());
        ReportFacade.addItem(84417);
    }
}
