/*
 * Abstract AlertDialog base that docks its content at the bottom of the screen, full width, on a
 * gradient background. Subclasses supply a layout id and initView. initView runs at the end of
 * onCreate, after the content is set, so its view lookups find the layout's views.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.tencent.gallerymanager.R;

public abstract class BaseBottomDialog extends AlertDialog {
    protected BaseBottomDialog(Context context) {
        super(context, R.style.FullAnimDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, or subclass findViewById calls would return null.
        setContentView(getContentViewId());
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_data_picker_gradient_bg);
        // Full width with content-sized height; this runs after setContentView so it is applied
        // once the window is set up.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initView();
    }

    protected abstract int getContentViewId();

    protected abstract void initView();
}
