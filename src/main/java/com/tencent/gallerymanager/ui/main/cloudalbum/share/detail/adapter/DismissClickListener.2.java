/*
 * Dialog button handler that only dismisses the dialog it is attached to; one shared stateless
 * instance serves every caller.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
