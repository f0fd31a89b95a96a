/*
 * Fills the dialog_button layout from DialogParams. setupView places the title, the message (plain
 * text or a pre-selected editable field), the sub-message and cancelability, and setupButton wires
 * one or two buttons. Button clicks go through the inherited mButtonListener, paired with Handler
 * messages that carry the button constant and the listener from the params. updateView swaps in
 * new params and reruns both setup steps on the same views. showDialog builds through
 * DialogManager instead of this constructor.
 */
package com.tencent.gallerymanager.ui.dialog.ButtonDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.popup.BuilderDialogFragment;

/**
 * Generic message dialog built from DialogParams. mDialogParams.singleButton chooses between the one-button
 * and the two-button layout.
 */
public class ButtonDialog extends BaseDialog {
    /**
     * Assigned only in the editable branch of setupView; otherwise it stays null, and getEditText
     * then returns null.
     */
    private EditText editText;

    public ButtonDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    public static void showDialog(FragmentActivity activity, String title, String message, String positiveText,
                                  DialogInterface.OnClickListener positiveClickListener,
                                  String negativeText,
                                  DialogInterface.OnClickListener negativeClickListener,
                                  DialogInterface.OnCancelListener cancelListener) {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, positiveClickListener);
        dialogBuilder.setOnCancelListener(cancelListener);
        // TextUtils.isEmpty is true for both null and "", so either leaves only a positive button
        // and marks the dialog cancelable. A non-empty negativeText adds the second button, and
        // setCancelable is not called.
        if (TextUtils.isEmpty(negativeText)) {
            dialogBuilder.setCancelable(true);
        } else {
            dialogBuilder.setNegativeButton(negativeText, negativeClickListener);
        }
        BuilderDialogFragment.createDefault(activity, dialogBuilder, 2);
    }

    /**
     * Works only when the dialog was built with mDialogParams.editable set and a non-blank message.
     * Otherwise editText is never assigned and this throws NullPointerException.
     */
    public String getEditStr() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public final void installContent() {
        mWindow.setContentView(R.layout.dialog_button);
    }

    /**
     * Neither the constructor nor updateView calls this, so callers invoke it themselves to show
     * the icon. When both icon and iconRes are set, iconRes is applied second and its background
     * replaces the drawable.
     */
    public void setupTitleIcon() {
        if (mDialogParams.icon != null) {
            mWindow.findViewById(R.id.dialog_button_icon).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWindow.findViewById(R.id.dialog_button_icon).setBackground(mDialogParams.icon);
            } else {
                mWindow.findViewById(R.id.dialog_button_icon).setBackgroundDrawable(mDialogParams.icon);
            }

        }
        if (mDialogParams.iconRes != 0) {
            mWindow.findViewById(R.id.dialog_button_icon).setVisibility(View.VISIBLE);

            mWindow.findViewById(R.id.dialog_button_icon).setBackgroundResource(mDialogParams.iconRes);
        }
    }

    private void setupView() {
        CharSequence s;
        if ((s = mDialogParams.title) != null) {
            ((TextView) mWindow.findViewById(R.id.dialog_button_title)).setText(s);
        }

        // A message that is null or only whitespace, such as "   ", hides the message view and
        // shows dialog_button_nonecontent instead.
        if ((s = mDialogParams.message) != null && !s.toString().trim().equals("")) {
            TextView messageView = mWindow.findViewById(R.id.dialog_button_message);

            if (mDialogParams.editable) {
                messageView.setVisibility(View.GONE);
                editText = mWindow.findViewById(R.id.dialog_button_message_edit);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.setVisibility(View.VISIBLE);
                editText.setText(s);
                // Selecting from 0 to the text length highlights all of the prefilled text, so
                // typing replaces it.
                editText.setSelection(0, s.length());
            } else {
                messageView.setText(s);
                View.OnClickListener clickListener = mDialogParams.clickListener;
                if (clickListener != null) {
                    messageView.setOnClickListener(clickListener);
                }
            }
        } else {
            mWindow.findViewById(R.id.dialog_button_message).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.VISIBLE);
        }

        // Only a non-null contentText makes the sub-message visible, and nothing hides it again.
        // After updateView with a null contentText, the previous text stays on screen.
        s = mDialogParams.contentText;
        if (s != null) {
            TextView subMessageView = mWindow.findViewById(R.id.dialog_button_sub_message);
            subMessageView.setVisibility(View.VISIBLE);
            subMessageView.setText(s);
        }

        setCancelable(mDialogParams.cancelable);

        // These checks run after the message branch so they override it: showTitle false hides the
        // title row and the placeholder even when the message was blank.
        if (!mDialogParams.showTitle) {
            mWindow.findViewById(R.id.title_layout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.GONE);
        }

        if (!mDialogParams.showMessage) {
            mWindow.findViewById(R.id.dialog_button_message).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.GONE);
        }
    }

    private void setupButton() {
        // In one-button mode positiveText wins. If it is non-null, negativeText and
        // negativeListener are ignored, and only a null positiveText makes dialog_button_button
        // act as the negative button.
        if (mDialogParams.singleButton) {
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.GONE);
            CharSequence btnText = null;
            if ((btnText = mDialogParams.positiveText) != null) {
                // The message pairs BUTTON_POSITIVE with the listener and is kept in the inherited
                // field next to mButtonPositive, the view that mButtonListener is attached to.
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);

                mButtonPositive = mWindow.findViewById(R.id.dialog_button_button);
                mButtonPositive.setText(btnText);
                mButtonPositive.setOnClickListener(mButtonListener);
            } else if ((btnText = mDialogParams.negativeText) != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);

                mButtonNegative = mWindow.findViewById(R.id.dialog_button_button);
                mButtonNegative.setText(btnText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }

        } else {
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);
            // Positive text goes on dialog_button_button1 and negative text on
            // dialog_button_button2. A null text leaves that button with its layout text and no
            // click listener.
            CharSequence btnText = null;
            if ((btnText = mDialogParams.positiveText) != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);

                mButtonPositive = mWindow.findViewById(R.id.dialog_button_button1);
                mButtonPositive.setText(btnText);
                mButtonPositive.setOnClickListener(mButtonListener);
            }

            if ((btnText = mDialogParams.negativeText) != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);

                mButtonNegative = mWindow.findViewById(R.id.dialog_button_button2);
                mButtonNegative.setText(btnText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }

        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    /**
     * Reuses the installed layout instead of calling installContent again, so views changed by
     * earlier setup, such as a visible EditText or a hidden title row, keep that state unless the
     * new params change it.
     */
    public void updateView(DialogParams dialogParams) {
        this.mDialogParams = dialogParams;
        setupView();
        setupButton();
    }
}
