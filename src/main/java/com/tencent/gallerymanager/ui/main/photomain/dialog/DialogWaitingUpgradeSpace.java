/*
 * Shows a fixed-width, untitled dialog with a transparent window background, and dismisses it when
 * its wait button is tapped.
 */
package com.tencent.gallerymanager.ui.main.photomain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.R;

public class DialogWaitingUpgradeSpace extends Dialog {
    public DialogWaitingUpgradeSpace(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = win.getAttributes();
            // The width is five sixths of the screen width, so a 1080 px screen gives a 900 px
            // dialog.
            lp.width = ScreenUtils.getScreenWidth() * 5 / 6;
            win.setAttributes(lp);
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_downgrade_space_recover, null);
        setContentView(contentView);
        contentView.findViewById(R.id.btn_wait).setOnClickListener(v -> onWaitClick(v));
    }

    private void onWaitClick(View view) {
        dismiss();
    }
}
