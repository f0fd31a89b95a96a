/*
 * Confirmation dialog with a toggle whose state is stored in PrefStore under "R_D_CHCK" and
 * exposed through the public mIsAddToRecentDelete field. The constructor inflates the layout,
 * fills the title and messages, then reads the stored toggle and wires one or two buttons. A tap
 * on the icon, its label or its row flips the toggle, saves it at once and updates the icon's
 * selected state. Callers reading the field after a button press therefore see the last choice.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class RecentDeleteDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Starts as true but is replaced by the stored value in setupButton while the constructor
     * runs.
     */
    public boolean mIsAddToRecentDelete = true;
    private ImageView mCheck;

    public RecentDeleteDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void setCheck() {
        // Each tap writes to the store, so field and store stay in step: stored true, one tap
        // makes both false, and a second tap makes both true again.
        mIsAddToRecentDelete = !mIsAddToRecentDelete;
        PrefStore.getInstance().putBooleanValue("R_D_CHCK", mIsAddToRecentDelete);
        mCheck.setSelected(mIsAddToRecentDelete);
    }

    private void setupButton() {
        mCheck = (ImageView) findViewById(R.id.iv_recent_delete);
        // Falls back to true when nothing has been stored yet.
        mIsAddToRecentDelete = PrefStore.getInstance().getBoolean("R_D_CHCK",
                true);
        mCheck.setSelected(mIsAddToRecentDelete);
        mCheck.setOnClickListener(this);

        findViewById(R.id.tv_recent_delete).setOnClickListener(this);
        findViewById(R.id.rl_recent_delete).setOnClickListener(this);
        // In single-button mode one shared button view is used. negativeText takes precedence, and
        // positiveText is used only when negativeText is null; if both are null, the button keeps
        // its layout text and gets no listener.
        if (mDialogParams.singleButton) {
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.GONE);

            if (mDialogParams.negativeText != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button);
                mButtonPositive.setText(mDialogParams.negativeText);
                mButtonPositive.setOnClickListener(mButtonListener);
            } else if (mDialogParams.positiveText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.positiveListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button);
                mButtonNegative.setText(mDialogParams.positiveText);
                mButtonNegative.setOnClickListener(mButtonListener);

            }
        } else {
            mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);

            // In two-button mode each side is wired on its own, and a null text leaves that button
            // unbound. As in the single-button branch, the BUTTON_POSITIVE message carries
            // negativeListener and the BUTTON_NEGATIVE message carries positiveListener.
            if (mDialogParams.negativeText != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
                mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_button_button1);
                mButtonPositive.setText(mDialogParams.negativeText);
                mButtonPositive.setOnClickListener(mButtonListener);
            }
            if (mDialogParams.positiveText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.positiveListener);
                mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_button_button2);
                mButtonNegative.setText(mDialogParams.positiveText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }

        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
    }


    private void setupView() {
        if (mDialogParams.title != null) {
            TextView title = (TextView) mWindow.findViewById(R.id.dialog_button_title);
            title.setText(mDialogParams.title);
        }
        // A null message, or one made only of spaces, hides the message view and shows the
        // placeholder view instead.
        if (mDialogParams.message != null && !mDialogParams.message.toString().trim().equals("")) {
            TextView msg = (TextView) mWindow.findViewById(R.id.dialog_button_message);
            msg.setText(mDialogParams.message);
            // The optional click listener is attached to the message only when a message is shown.
            if (mDialogParams.clickListener != null) {
                msg.setOnClickListener(mDialogParams.clickListener);
            }
        } else {
            mWindow.findViewById(R.id.dialog_button_message).setVisibility(View.GONE);
            mWindow.findViewById(R.id.dialog_button_nonecontent).setVisibility(View.VISIBLE);
        }
        // The sub-message view is made visible only when contentText is non-null.
        if (mDialogParams.contentText != null) {
            TextView msg = (TextView) mWindow.findViewById(R.id.dialog_button_sub_message);
            msg.setVisibility(View.VISIBLE);
            msg.setText(mDialogParams.contentText);
        }

        setCancelable(mDialogParams.cancelable);
    }

    /**
     * Must run before setupView and setupButton, which look up views in this layout.
     */
    public final void installContent() {
        mWindow.setContentView(R.layout.dialog_recent_delete);
    }

    @Override
    public void onClick(View v) {
        // Only the three toggle views reach this listener; the buttons go through mButtonListener
        // instead.
        switch (v.getId()) {
            case R.id.iv_recent_delete:
            case R.id.rl_recent_delete:
            case R.id.tv_recent_delete:
                setCheck();
                break;
        }
    }
}
