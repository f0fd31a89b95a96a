/*
 * Handles the save tap on the create-feed screen. With an empty selection it shows a tip and
 * stops. Otherwise it reports the event, shows a waiting dialog and asks the view model to
 * publish.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class SaveClickListener implements View.OnClickListener {

    final CreateFeedActivity activity;

    SaveClickListener(final CreateFeedActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        if (CreateFeedActivity.getViewModel(activity).isSelectionEmpty()) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.post_card_select_image_edit), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        ReportFacade.addItem(84576);
        activity.showLoading(GalleryActionUtils.getStringRes(R.string.waiting_please));
        // The callback always closes the dialog, but only a successful publish closes the screen;
        // on failure the user stays with their edits.
        CreateFeedActivity.getViewModel(activity).publish(activity, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean success) {
                activity.dismissLoadingDialog();
                if (success) {
                    activity.finish();
                }
                return Unit.INSTANCE;
            }
        });
    }
}
