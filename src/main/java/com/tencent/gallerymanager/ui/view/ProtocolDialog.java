package com.tencent.gallerymanager.ui.view;

import android.app.Activity;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.UserProtocolDialog;
import com.tencent.gallerymanager.util.ToastUtils;

/**
 * The privacy agreement dialog of the standalone protocol screen: the consent dialog's content and
 * agree button, with the refusal handed to the screen instead of finishing it here. Back counts as
 * a refusal.
 */
public class ProtocolDialog extends UserProtocolDialog {

    /** The dialog type the screen shows: 0 ends on the first refusal, any other asks once more. */
    public static int type = 0;

    public interface ProtocolListener {
        void onAgree();

        void onDisagree();
    }

    private final ProtocolListener listener;
    private final int dialogType;
    private int disagreeCount;

    public ProtocolDialog(Activity activity, ProtocolListener listener, int dialogType) {
        super(activity);
        this.listener = listener;
        this.dialogType = dialogType;
        setTestType(dialogType);
        setCanceledOnTouchOutside(false);
        registerOnActionListener(new ActionListener() {
            @Override
            public void onAgree() {
                if (ProtocolDialog.this.listener != null) {
                    ProtocolDialog.this.listener.onAgree();
                }
            }

            @Override
            public void onBackPressed() {
                onReject();
            }
        });
        mButtonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReject();
            }
        });
        show();
    }

    public void handleBack() {
        onBackPressed();
    }

    private void onReject() {
        if (dialogType != 0 && disagreeCount < 1) {
            disagreeCount++;
            ToastUtils.showTopTipByRes(R.string.protocol_reject_toast, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        cancel();
        if (listener != null) {
            listener.onDisagree();
        }
    }
}
