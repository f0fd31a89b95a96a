/*
 * Base for dialog fragments whose title, message, button texts and outside-cancel flag travel in
 * the arguments bundle, while listeners are kept in fields. Subclass factories fill a bundle with
 * the static put helpers, set it as the arguments and call showTagged. onCreate then reads the
 * common keys through restoreArgs and hands the same bundle to the subclass's bindArguments for
 * its own keys. onCreateDialog removes the title bar and makes the window background transparent.
 * onCancel and onDismiss forward to the stored listeners.
 */
package com.tencent.gallerymanager.ui.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 通用弹框组件
 *
 */
public abstract class CommonDialogFragment extends DialogFragment {
    /**
     * The put helpers and restoreArgs share these keys, so both sides must use the same strings.
     */
    private static final String EXTRA_DIALOG_TITLE_KEY = "extra_dialog_title_key";
    private static final String EXTRA_DIALOG_MESSAGE_KEY = "extra_dialog_message_key";
    private static final String EXTRA_DIALOG_POSITIVE = "extra_dialog_positive";
    private static final String EXTRA_DIALOG_NEGAVITE = "extra_dialog_negavite";
    private static final String EXTRA_DIALOG_OUTSIDE_CANCELABLE = "extra_dialog_outside_cancelable";

    /**
     * Set only by the one-argument constructor; showTagged needs it to reach a fragment manager.
     */
    private FragmentActivity activity;
    protected boolean outsideCancelable;
    protected DialogInterface.OnDismissListener dismissListener;
    protected DialogInterface.OnCancelListener cancelListener;
    protected View.OnClickListener positiveListener;
    protected View.OnClickListener negativeListener;
    protected String title;
    protected String message;
    protected String positiveText;
    protected String negativeText;

    public CommonDialogFragment() {}

    public CommonDialogFragment(FragmentActivity activity) {
        this.activity = activity;
    }

    @NonNull
    protected static void putMessage(Bundle bundle, String val) {
        bundle.putString(EXTRA_DIALOG_MESSAGE_KEY, val);
    }

    @NonNull
    protected static void putNegativeText(Bundle bundle, String val) {
        bundle.putString(EXTRA_DIALOG_NEGAVITE, val);
    }

    @NonNull
    protected static void putOutsideCancelable(Bundle bundle, boolean val) {
        bundle.putBoolean(EXTRA_DIALOG_OUTSIDE_CANCELABLE, val);
    }

    @NonNull
    protected static void putPositiveText(Bundle bundle, String val) {
        bundle.putString(EXTRA_DIALOG_POSITIVE, val);
    }

    @NonNull
    protected static void putTitle(Bundle bundle, String val) {
        bundle.putString(EXTRA_DIALOG_TITLE_KEY, val);
    }

    /**
     * Called from onCreate after restoreArgs, and only when arguments exist, so a subclass reads
     * its own keys with the base fields already filled.
     */
    public abstract void bindArguments(Bundle bundle);

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Adds the fragment without a container, which shows it as a dialog, and does nothing when
     * there is no activity or it is finishing. commitAllowingStateLoss lets the commit go through
     * even after the activity has saved its state, where commit would throw.
     */
    public void showTagged(String tag) {
        if (this.activity != null && !this.activity.isFinishing()) {
            FragmentManager manager = this.activity.getSupportFragmentManager();
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * A missing key gives null for the strings and false for outsideCancelable. A bundle without
     * that flag therefore gives a dialog that ignores outside taps.
     */
    protected void restoreArgs(Bundle bundle) {
        if (bundle != null) {
            this.title = bundle.getString(EXTRA_DIALOG_TITLE_KEY);
            this.message = bundle.getString(EXTRA_DIALOG_MESSAGE_KEY);
            this.outsideCancelable = bundle.getBoolean(EXTRA_DIALOG_OUTSIDE_CANCELABLE);
            this.message = bundle.getString(EXTRA_DIALOG_MESSAGE_KEY);
            this.positiveText = bundle.getString(EXTRA_DIALOG_POSITIVE);
            this.negativeText = bundle.getString(EXTRA_DIALOG_NEGAVITE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The fragment's own cancel handling runs first, then the optional listener.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            restoreArgs(args);
            bindArguments(args);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The settings are applied to the dialog that super creates. The transparent window
        // background lets the layout's own background show.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // outsideCancelable comes from restoreArgs, so it is false unless the arguments set
            // it.
            dialog.setCanceledOnTouchOutside(this.outsideCancelable);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
