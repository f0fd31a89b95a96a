/*
 * Builds a dialog from a DialogConfig, which must be non-null. The constructor inflates the
 * dialog_button layout, fills in title, message and sub-message, then chooses between a one-button
 * and a two-button layout. Buttons use BaseDialog's template messages, so a click runs the
 * configured listener and then dismisses. The icon is applied only when setupTitleIcon is called.
 * showDialog hands a builder with similar settings to DialogDisplayHelper.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.display.DialogDisplayHelper;

public class ButtonDialog extends BaseDialog {

    public ButtonDialog(Context context, DialogConfig dialogParams) {
        super(context, dialogParams);
        // The content must be installed first, because setupView and setupButton look up views in
        // that layout.
        installContent();
        setupView();
        setupButton();
    }

    private void setupButton() {
        // In single-button mode, the one button takes either the positive or the negative action.
        // Positive text wins; negative text is used only when positive text is null; with both
        // null the button keeps its layout defaults and gets no listener.
        if (mDialogParams.singleButton) {

            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.GONE);

            CharSequence positiveText = mDialogParams.positiveText;

            if (positiveText != null) {
                // The template carries positiveListener as obj; BaseDialog's handler casts it and
                // calls it on click.
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button);
                mButtonPositive.setText(positiveText);
                mButtonPositive.setOnClickListener(mButtonListener);

            } else {

                CharSequence negativeText = mDialogParams.negativeText;
                if (negativeText != null) {
                    mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);
                    mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button);
                    mButtonNegative.setText(negativeText);
                    mButtonNegative.setOnClickListener(mButtonListener);
                }

            }

        } else {


            // In the two-button layout, button1 takes the positive action and button2 the negative
            // one, each only when its text is non-null.
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);

            CharSequence positiveText = mDialogParams.positiveText;

            if (positiveText != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button1);
                mButtonPositive.setText(positiveText);
                mButtonPositive.setOnClickListener(mButtonListener);

            }

            CharSequence negativeText = mDialogParams.negativeText;

            if (negativeText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button2);
                mButtonNegative.setText(negativeText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }

        }
        // This goes through the override that calls Dialog.setOnCancelListener directly, replacing
        // the constructor's wrapper; cancelListener is then called by the Dialog itself rather
        // than through mOnCancelListener.
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }

    }

    /**
     * Being final, it cannot be overridden by a subclass, even though the constructor calls it.
     */
    public final void installContent() {
        mWindow.setContentView(R.layout.dialog_button);
    }

    private void setupView() {

        // title区域
        CharSequence dialogTitle = mDialogParams.title;
        // A null title leaves the layout's text untouched.
        if (dialogTitle != null) {
            TextView dialogTitleTextView = (TextView) mWindow.findViewById(R.id.dialog_button_title);
            dialogTitleTextView.setText(dialogTitle);
        }

        // message区域
        CharSequence messageContent = mDialogParams.message;
        // A null, empty or whitespace-only message, for example "  " which trims to "", hides the
        // message view and shows dialog_button_nonecontent instead.
        if (messageContent != null && !messageContent.toString().trim().equals("")) {
            TextView tvContent = (TextView) mWindow.findViewById(R.id.dialog_button_message);
            tvContent.setText(messageContent);

            if (mDialogParams.messageClickListener != null) {
                tvContent.setOnClickListener(mDialogParams.messageClickListener);
            }
        } else {
            mWindow.findViewById(R.id.dialog_button_message).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.VISIBLE);
        }


        CharSequence subMessageContent = mDialogParams.subMessage;
        // The sub-message view is made visible only for non-null text; otherwise it keeps its
        // layout visibility.
        if (subMessageContent != null) {
            TextView subMessageTextView = (TextView) mWindow.findViewById(R.id.dialog_button_sub_message);
            subMessageTextView.setVisibility(View.VISIBLE);
            subMessageTextView.setText(subMessageContent);
        }

        setCancelable(mDialogParams.cancelable);

        // These checks run last, so hiding the title or the message also hides the placeholder,
        // even if the blank-message branch above showed it.
        if (!mDialogParams.titleVisible) {
            mWindow.findViewById(R.id.title_layout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.GONE);
        }

        if (!mDialogParams.messageVisible) {
            mWindow.findViewById(R.id.dialog_button_message).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.GONE);
        }

    }

    /**
     * The constructor does not call this; callers invoke it after construction. A non-null
     * drawable is applied first and a non-zero iconResId afterwards, so when both are set the
     * resource replaces the drawable; 0 means no resource.
     */
    public void setupTitleIcon() {

        if (mDialogParams.iconDrawable != null) {

            mWindow.findViewById(R.id.dialog_button_icon).setVisibility(View.VISIBLE);

            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWindow.findViewById(R.id.dialog_button_icon).setBackground(mDialogParams.iconDrawable);
            } else {
                mWindow.findViewById(R.id.dialog_button_icon).setBackgroundDrawable(mDialogParams.iconDrawable);
            }

        }
        if (mDialogParams.iconResId != 0) {
            mWindow.findViewById(R.id.dialog_button_icon).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.dialog_button_icon).setBackgroundResource(mDialogParams.iconResId);
        }
    }

    public static void showDialog(androidx.fragment.app.FragmentActivity context, String title, String content,
                                  String positiveText, DialogInterface.OnClickListener pListener, String negativeText,
                                  DialogInterface.OnClickListener nListener, DialogInterface.OnCancelListener cancelListener) {
        DialogLifecycleHelper.AlertDialogBuilder builder = new DialogLifecycleHelper.AlertDialogBuilder(context, context.getClass());
        builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText, pListener)
                .setOnCancelListener(cancelListener);
        // TextUtils.isEmpty treats null and "" alike, so either one gives a single-button dialog
        // that shows only the positive action; any other text adds the negative button.
        if (TextUtils.isEmpty(negativeText)) {
            builder.setSingleButton(true);
        } else {
            builder.setNegativeButton(negativeText, nListener);
        }
        DialogDisplayHelper.show(context, builder, 2);
    }
}
