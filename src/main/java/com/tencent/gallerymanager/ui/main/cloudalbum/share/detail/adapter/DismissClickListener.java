/*
 * A dialog button listener that only dismisses the dialog it is attached to. It holds no state, so
 * the single shared INSTANCE can serve any number of dialogs.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	public static final DismissClickListener INSTANCE;

	DismissClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	static {
		DismissClickListener listener = new DismissClickListener();
		INSTANCE = listener;
	}
}
