/*
 * Shows a full-width bottom dialog offering three choices (still in use, abandoned, close) and
 * forwards the tapped choice to a Callback. The constructor installs the window layout, then wires
 * the three click targets to onClick, which picks the callback method by view id. With no callback
 * set, any tap only dismisses the dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class SecurePhoneStatusDialog extends BaseDialog implements View.OnClickListener {
    public interface Callback {
        void onStillInUse();

        void onAbandoned();

        void onCancel();
    }

    private Callback mCallback;

    public SecurePhoneStatusDialog(Context context) {
        super(context, R.style.BottomDialogs);
        // installContent must run before setupView, because setupView's findViewById lookups
        // resolve against the content view set here.
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_secure_phone_status);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0;
        params.verticalMargin = 0;
        mWindow.setAttributes(params);
        // Clearing the decor view's padding lets the layout reach the screen edges, which the
        // width and margin settings above cannot do alone.
        View decor = mWindow.getDecorView();
        if (decor != null) {
            decor.setPadding(0, 0, 0, 0);
        }
        setCanceledOnTouchOutside(true);
    }

    private void setupView() {
        findViewById(R.id.tv_phone_still_in_use).setOnClickListener(this);
        findViewById(R.id.tv_phone_abandoned).setOnClickListener(this);
        findViewById(R.id.iv_phone_status_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When a callback is set, onClick never calls dismiss, so closing the dialog is left to
        // the callback.
        if (mCallback == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_phone_still_in_use) {
            mCallback.onStillInUse();
        } else if (id == R.id.tv_phone_abandoned) {
            mCallback.onAbandoned();
        } else {
            mCallback.onCancel();
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
