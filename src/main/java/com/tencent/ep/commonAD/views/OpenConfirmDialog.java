package com.tencent.ep.commonAD.views;

import android.app.AlertDialog;
import android.content.Context;
import com.tencent.gallerymanager.R;

/**
 * Asks the user before an ad opens another app. Confirm and cancel go to the callback; dismissing
 * the dialog counts as cancel.
 */
public class OpenConfirmDialog {

  public interface Callback {
    void onConfirm();

    void onCancel();
  }

  private final Context context;

  public OpenConfirmDialog(Context context) {
    this.context = context;
  }

  public void show(final Callback callback) {
    new AlertDialog.Builder(context)
        .setMessage(R.string.commonad_open_confirm_message)
        .setPositiveButton(R.string.commonad_open_confirm_ok, (dialog, which) -> callback.onConfirm())
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
        .setOnCancelListener(dialog -> callback.onCancel())
        .show();
  }
}
