/*
 * Callbacks of a selection session. onConfirm is the only one a subclass must write, and the rest
 * do nothing by default. SelectPhotoManager calls onConfirm, onConfirmWithContext, onCancel and
 * onBackPressed.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.listener;

import android.app.Activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.List;

public abstract class SelectListener {

    public abstract void onConfirm(FragmentActivity activity, List<AbsImageInfo> allSelected);

    public void onCancel() {

    }


    /**
     * The default ignores the images, so listeners whose session confirms through
     * confirmWithContext must override this.
     */
    public void onConfirmWithContext(Context context, List<AbsImageInfo> allSelected) {

    }

    public void onItemSelected(AbsImageInfo item) {
    }

    public void onItemDeselected(AbsImageInfo item) {
    }

    /** Called when a tap would select more than the configured maximum; the item stays unselected. */
    public void onLimitReached(Activity activity) {
    }

    public void onStart(Context context) {

    }

    public void onBackPressed(FragmentActivity activity) {

    }
}
