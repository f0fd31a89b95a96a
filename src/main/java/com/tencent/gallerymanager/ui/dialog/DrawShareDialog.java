package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

/**
 * Bottom sheet for sharing a picture or page to WeChat, Moments or QQ; it can say that the picture
 * was saved to the album.
 */
public class DrawShareDialog extends BaseDialog {

    public DrawShareDialog(Context context) {
        super(context);
        mWindow.setContentView(R.layout.dialog_draw_share);
    }

    /** One listener for the three share buttons and the close button (told apart by view id). */
    public void setOnClick(View.OnClickListener listener) {
        mWindow.findViewById(R.id.draw_share_wxsession).setOnClickListener(listener);
        mWindow.findViewById(R.id.draw_share_wxtimeline).setOnClickListener(listener);
        mWindow.findViewById(R.id.draw_share_qqsession).setOnClickListener(listener);
        mWindow.findViewById(R.id.iv_close_dialog).setOnClickListener(listener);
    }

    public void setQQVisibility(boolean visible) {
        mWindow.findViewById(R.id.draw_share_qqsession).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the line saying the picture is saved to the album. */
    public void showHasSavedViewGroup(boolean saved) {
        mWindow.findViewById(R.id.saved).setVisibility(saved ? View.VISIBLE : View.GONE);
    }
}
