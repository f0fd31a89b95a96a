/*
 * Shows an upload-quality choice between a high and an original option. The caller supplies one
 * click listener for both and sets the check marks through setSelected.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class SingleSelectDialog extends BaseDialog {

    public SingleSelectDialog(Context self) {
        super(self);
        installContent();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.layout_upload_quality);
    }

    /**
     * Both option views share one listener, so the caller tells them apart by view id.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mWindow.findViewById(R.id.high).setOnClickListener(listener);
        mWindow.findViewById(R.id.original).setOnClickListener(listener);
    }

    /**
     * The two marks are always opposite: true selects the original mark and clears the high one,
     * and false does the reverse.
     */
    public void setSelected(boolean isSelect) {
        mWindow.findViewById(R.id.select_high).setSelected(!isSelect);
        mWindow.findViewById(R.id.select_original).setSelected(isSelect);
    }

    @Override
    public void show() {
        super.show();
    }

}
