/*
 * Shows the dialog_just_button layout with one text button. The constructor takes no params, so
 * the button keeps its layout text until the caller supplies text and a click handler through
 * setButtonText and setOnClickListener.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class JustButtonDialog extends BaseDialog {
    private TextView mButton;

    public JustButtonDialog(Context context) {
        super(context);
        this.mContext = context;
        installContent();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_just_button);
        mButton = mWindow.findViewById(R.id.change_cover_tv);
    }

    public void setButtonText(String msg) {
        mButton.setText(msg);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
    }
}
