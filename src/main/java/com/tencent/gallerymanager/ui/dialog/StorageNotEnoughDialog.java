/*
 * Dialog that tells the user how much storage is needed. The size passed to the constructor is
 * formatted by FileSizeUtil and put into a string resource template, and the close icon dismisses
 * the dialog.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.FileSizeUtil;

/**
 * 存储空间不足弹窗
 */
public class StorageNotEnoughDialog extends Dialog {
    /**
     * Assigned before init runs, since init formats it into the message; calling init first would
     * show a size of 0.
     */
    private final long mNeedStorageSize;

    public StorageNotEnoughDialog(@NonNull Context context, long needStorageSize) {
        super(context);
        mNeedStorageSize = needStorageSize;
        init(context);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_storage_not_enough, null);
        setContentView(view);

        TextView content = view.findViewById(R.id.tv_content);
        // The text is fixed at construction, so the size cannot be changed afterwards.
        String contentText = String.format(getContext().getString(R.string.storage_space_not_enough), FileSizeUtil.formatSize(mNeedStorageSize));
        content.setText(contentText);
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(v));

        WindowManager.LayoutParams params = window.getAttributes();
        // Five sixths of the screen width, for example 900 px on a 1080 px screen.
        params.width = ScreenUtils.getScreenWidth() * 5 / 6;
        window.setAttributes(params);
    }
}
