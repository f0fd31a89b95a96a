/*
 * Wraps a DialogManager.DialogBuilder in a fragment, so the dialog it builds is shown and
 * dismissed through the fragment manager. create stores the builder, dialog type and outside-touch
 * flag in fields and shows the fragment at once; onCreateDialog later asks the builder for the
 * dialog. Cancel and dismiss events reach the listeners kept on a BaseDialog after the base class
 * has notified its own.
 */
package com.tencent.gallerymanager.ui.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;

public class BuilderDialogFragment extends CommonDialogFragment {
    private DialogManager.DialogBuilder builder;
    private boolean cancelableOnTouchOutside;
    private int dialogType;

    public BuilderDialogFragment() {}

    /**
     * Same as create, with cancelableOnTouchOutside set to true.
     */
    public static BuilderDialogFragment createDefault(FragmentActivity activity, DialogManager.DialogBuilder builder, int dialogType) {
        return create(activity, builder, dialogType, true);
    }

    /**
     * Returns a fragment that is already shown; showTagged does nothing when the activity is
     * missing or finishing.
     */
    public static BuilderDialogFragment create(FragmentActivity activity, DialogManager.DialogBuilder builder, int dialogType, boolean cancelableOnTouchOutside) {
        BuilderDialogFragment fragment = new BuilderDialogFragment(activity, builder, dialogType, cancelableOnTouchOutside);
        fragment.showTagged(BuilderDialogFragment.class.getSimpleName());
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // After the base class calls its cancelListener, the cancel listener stored on the
        // BaseDialog also runs, if one is set.
        if (dialog instanceof BaseDialog) {
            BaseDialog baseDialog = (BaseDialog) dialog;
            if (baseDialog.mOnCancelListener != null) {
                baseDialog.mOnCancelListener.onCancel(dialog);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the four-argument constructor sets builder. Without one, as after the no-arg
        // constructor, the base dialog is used. This flag replaces the base class's
        // outsideCancelable.
        if (this.builder != null) {
            Dialog dialog = this.builder.createDialog(this.dialogType);
            dialog.setCanceledOnTouchOutside(this.cancelableOnTouchOutside);
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Mirrors onCancel, but for the BaseDialog's dismiss listener.
        if (dialog instanceof BaseDialog) {
            BaseDialog baseDialog = (BaseDialog) dialog;
            if (baseDialog.mOnDismissListener != null) {
                baseDialog.mOnDismissListener.onDismiss(dialog);
            }
        }
    }

    /**
     * Nothing here goes into the arguments bundle, so these values live only in this instance's
     * fields.
     */
    public BuilderDialogFragment(FragmentActivity activity, DialogManager.DialogBuilder builder, int dialogType, boolean cancelableOnTouchOutside) {
        super(activity);
        this.builder = builder;
        this.dialogType = dialogType;
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
    }

    @Override
    public void bindArguments(Bundle args) {

    }
}
