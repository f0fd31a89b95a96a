/*
 * Centered dialog whose login text passes each tap to an AuthClickCallback along with this dialog;
 * the dialog does not dismiss itself.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class WechatAuthDialog extends BaseDialog {

    private AuthClickCallback mCallback;

    public interface AuthClickCallback {
        void onAuthClick(BaseDialog dialog);
    }

    public WechatAuthDialog(Context context, AuthClickCallback callback) {
        super(context);
        mCallback = callback;
        // Runs after super so that mWindow has already been set by BaseDialog.
        installContent();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_wechat_auth);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // verticalMargin is a fraction of the screen height, not pixels, so this offsets the
        // centered window by 8%.
        lp.verticalMargin = -0.08F;
        mWindow.setAttributes(lp);
        View view = mWindow.findViewById(R.id.wx_login_btn_text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, taps on the login text do nothing.
                if (mCallback != null) {
                    mCallback.onAuthClick(WechatAuthDialog.this);
                }
            }
        });
    }

}
