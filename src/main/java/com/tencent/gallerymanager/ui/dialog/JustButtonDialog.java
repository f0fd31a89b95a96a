/*
 * Shows a dialog whose only content is one button. The caller sets its text and click handler
 * after construction, and a click does nothing else, not even dismiss the dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class JustButtonDialog extends BaseDialog {

    private TextView mButton;

    public JustButtonDialog(Context context) {
        super(context);
        mContext = context;
        installContent();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_just_button);
        // setButtonText and setOnClickListener depend on this lookup, which the constructor
        // performs.
        mButton = (TextView) mWindow.findViewById(R.id.change_cover_tv);
    }

    @Override
    public void show() {
        super.show();

    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
