package com.tencent.gallerymanager.ui.dialog.Base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A mutable bundle of dialog settings shared between the builder and the dialog it creates.
 */
public class DialogParams {
    public boolean animated = false;
    public CharSequence title;
    public boolean showTitle = true;
    public boolean showButtons = true;
    public CharSequence message;
    public Drawable icon;
    /**
     * 0 means no icon resource is set, since 0 is never a valid resource id.
     */
    public int iconRes = 0;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public DialogInterface.OnKeyListener keyListener;
    public View.OnClickListener clickListener;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence footerText;
    public CharSequence contentText;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnShowListener showListener;
    /**
     * Defaults to false, unlike canceledOnTouchOutside, which defaults to true.
     */
    public boolean cancelable;
    public boolean canceledOnTouchOutside = true;
    /** ButtonDialog: one button instead of two. */
    public boolean singleButton;
    /** ButtonDialog: the message goes into an editable field. */
    public boolean editable;
    /** ButtonDialog: false hides the message. */
    public boolean showMessage = true;
    /** CenterImgDialog: address of the image shown in the middle. */
    public CharSequence iconUrl;

    public DialogParams(Context context) {
    }
}
