/*
 * Runs after the user confirms the lock tips for newly picked photos: it records the rating-prompt
 * event and a report, then, only when its SelectPhotoCallback was built with reportEnabled (the
 * empty-state path), reports the added photos per tab through the page.
 */
package com.tencent.gallerymanager.ui.main.privacy;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.score.RatePrompt;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

class SelectDoneCallback implements GalleryActionUtils.ActionCallback {
    final SelectPhotoCallback owner;
    final List selectedItems;

    SelectDoneCallback(SelectPhotoCallback target, List beSelected) {
        this.owner = target;
        this.selectedItems = beSelected;
    }

    @Override
    public void onAction() {
        RatePrompt.onEventTriggered(7, 26);
        ReportFacade.addItem(81387);
        if (owner.reportEnabled) {
            owner.activity.reportAddedPhotos(selectedItems);
        }
    }
}
