/*
 * Displays a centered, slightly raised prompt with a message and one button whose text and
 * listener come from the params' negative fields. The static show does not call this constructor;
 * it assembles the prompt through DialogManager's builder, keyed by the activity's class.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.util.UIUtil;

public class FingerPrintDialog extends BaseDialog {

    public FingerPrintDialog(Context context, DialogParams dialogParams) {
        super(context);
        // The params are assigned after super(context) and must be set before the setup calls
        // below, which all read mDialogParams.
        mDialogParams = dialogParams;
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_finger_print);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // A negative vertical margin moves the centered window up by 8% of the container height.
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    private void setupButton() {
        // The negative listener is filed under BUTTON_POSITIVE because dialog_button is registered
        // as the positive button.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button);
        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
    }

    private void setupView() {
        setCancelable(mDialogParams.canceledOnTouchOutside);
        TextView tipsView = ((TextView) mWindow.findViewById(R.id.dialog_message));
        tipsView.setText(mDialogParams.message);
    }

    public static void show(Activity activity) {
        if (null == activity) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(UIUtil.getString(R.string.use_finger_print_into_privacy));
        // The listener body is empty, so tapping cancel adds no action beyond the dialog's own
        // button handling.
        builder.setNegativeButton(UIUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The builder returns a plain Dialog, and outside-touch cancel is switched on afterwards,
        // the opposite of FindFaultDialog.show.
        Dialog fingerPrintDialog = builder.createDialog(51);
        fingerPrintDialog.setCanceledOnTouchOutside(true);
        fingerPrintDialog.show();
    }

}
