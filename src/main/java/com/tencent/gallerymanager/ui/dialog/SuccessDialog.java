/*
 * Centered confirmation dialog built from DialogParams, plus static helpers that build one through
 * DialogManager.DialogBuilder and show it. The constructor sets the window and layout, fills the
 * message and sub-message, then wires a main button and an optional secondary one. Each helper
 * returns at once for a null activity, builds with the activity and its class, calls
 * createDialog(24), allows outside-touch cancel and shows the dialog. The last helper also takes
 * over the back key, so its back listener runs before the dialog closes.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class SuccessDialog extends BaseDialog {

    public SuccessDialog(Context selfActivity, DialogParams dialogParams) {
        super(selfActivity, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_get_plugin_priority_succ);
        final LayoutParams lp = mWindow.getAttributes();
        // -0.08 of the screen height lifts the centered dialog, for example by about 154 px on a
        // 1920 px tall screen.
        lp.verticalMargin = -0.08f;
        mWindow.setAttributes(lp);
    }

    /**
     * The main button shows negativeText and stores message -1, which carries negativeListener for
     * the base class's shared click handler; the secondary button is bound only when positiveText
     * is set.
     */
    private void setupButton() {
        mButtonPositiveMessage = mHandler.obtainMessage(-1,
            mDialogParams.negativeListener);

        mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button1);
        mButtonPositive.setText(mDialogParams.negativeText);

        mButtonPositive.setOnClickListener(mButtonListener);

        mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_btn_sub);
        // An empty or null positiveText hides the secondary button and leaves its message unset.
        if (TextUtils.isEmpty(mDialogParams.positiveText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegativeMessage = mHandler.obtainMessage(-2,
                mDialogParams.positiveListener);
            mButtonNegative.setText(mDialogParams.positiveText);
            mButtonNegative.setOnClickListener(mButtonListener);
        }
    }

    private void setupView() {
        // The touch-outside flag is passed to setCancelable, which controls back-key cancel; the
        // helpers below then enable outside-touch cancel on the created dialog.
        this.setCancelable(mDialogParams.canceledOnTouchOutside);
        TextView message = (TextView) mWindow.findViewById(R.id.dialog_message);
        message.setText(mDialogParams.message);
        TextView submessage = (TextView) mWindow.findViewById(R.id.dialog_message_sub);
        submessage.setText(mDialogParams.contentText);
    }

    /**
     * Shows the success message with a backup hint and one acknowledge button whose listener body
     * is empty.
     */
    public static void show(Activity activity) {
        if (activity == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.get_success);
        builder.setContentTextRes(R.string.start_back_up_photo);
        builder.setNegativeButton(R.string.i_known, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.createDialog(24);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Uses the same layout as show(Activity), but with a fixed message instead of the success
     * string resource.
     */
    public static void showHasGot(Activity activity) {
        if (activity == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage("该帐号已经领取过手管特权");
        builder.setContentTextRes(R.string.start_back_up_photo);
        builder.setNegativeButton(R.string.i_known, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.createDialog(24);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Uses caller-supplied texts; the single button's listener body is empty.
     */
    public static void show(final Activity activity, String message, String contentText,
        String okString) {
        if (activity == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message);
        builder.setContentText(contentText);
        builder.setNegativeButton(okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.createDialog(24);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Full variant with both buttons, an icon and a back listener. backListener must not be null,
     * because the key listener calls it without a check.
     */
    public static void show(final Activity activity, String message, String contentText,
        String negative, String positive, int icon, final DialogInterface.OnClickListener cancelListener,
        final DialogInterface.OnClickListener okListener,
        final DialogInterface.OnCancelListener backListener) {
        if (activity == null) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message);
        builder.setContentText(contentText);
        builder.setIconRes(icon);

        builder.setNegativeButton(negative, cancelListener);
        builder.setPositiveButton(positive, okListener);
        builder.setOnCancelListener(backListener);

        Dialog dialog = builder.createDialog(24);
        // backListener is called when the back key is released, and the dialog is then dismissed.
        // Other keys keep the dialog's normal handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key's down event falls through to the default handling. Consuming the
                // up event here keeps the dialog from also cancelling itself, so backListener runs
                // once per press and dismiss does not fire the cancel listener again.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    backListener.onCancel(dialog);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
