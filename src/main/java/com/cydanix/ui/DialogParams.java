package com.cydanix.ui;

import android.content.DialogInterface;

/**
 * What a {@link LoadingDialog} shows and how it may be closed.
 */
public class DialogParams {
    public CharSequence message;
    public DialogInterface.OnCancelListener onCancelListener;
    public boolean cancelable;
}
