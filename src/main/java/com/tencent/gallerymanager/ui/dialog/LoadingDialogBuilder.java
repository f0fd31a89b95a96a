package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

/**
 * The older screens' name for {@link DialogManager.DialogBuilder}: the same setters, and
 * create(3) gives a {@link LoadingDialog}.
 */
public class LoadingDialogBuilder extends DialogManager.DialogBuilder {
    public LoadingDialogBuilder(Context context, Class<? extends Activity> activityClass) {
        super(context, activityClass);
    }
}
