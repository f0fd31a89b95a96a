package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * Shown while a font for drawing is downloaded (dialog type 34).
 */
public class DownloadFontDialog extends BaseDialog {
    private final TextView messageView;
    private final View progressView;

    public DownloadFontDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        mWindow.setContentView(R.layout.dialog_download_font);
        messageView = (TextView) mWindow.findViewById(R.id.tv_content);
        progressView = mWindow.findViewById(R.id.progress_bar);
        setCanceledOnTouchOutside(false);
    }

    public void startDownload() {
        progressView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.font_downloading);
    }

    public void setDownloadSuccess() {
        progressView.setVisibility(View.GONE);
        messageView.setText(R.string.font_download_success);
    }
}
