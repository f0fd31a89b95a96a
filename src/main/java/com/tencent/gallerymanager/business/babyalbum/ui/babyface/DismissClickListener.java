package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.DialogInterface;

// Dialog button listener that only closes the dialog
final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * A single shared instance serves every dialog, since each call receives the dialog to close.
     */
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
