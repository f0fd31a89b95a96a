package com.tencent.gallerymanager.ui.main.cloudalbum.share.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

/**
 * Bottom choice of where new feed photos come from: 0 phone photos, 1 cloud photos, 2 a WeChat
 * group. The listener gets the dialog and the choice and decides when to dismiss; cancel only
 * dismisses.
 */
public class SourceSelectDialog extends BaseDialog implements View.OnClickListener {

    public interface OnSourceItemClickListener {
        void onSourceItemSelected(SourceSelectDialog dialog, int which);
    }

    private final OnSourceItemClickListener listener;

    public SourceSelectDialog(Context context, OnSourceItemClickListener listener) {
        super(context);
        this.listener = listener;
        mWindow.setContentView(R.layout.dialog_source_select);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.findViewById(R.id.tv_source_local).setOnClickListener(this);
        mWindow.findViewById(R.id.tv_source_cloud).setOnClickListener(this);
        mWindow.findViewById(R.id.tv_source_wechat).setOnClickListener(this);
        mWindow.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int which;
        if (id == R.id.tv_source_local) {
            which = 0;
        } else if (id == R.id.tv_source_cloud) {
            which = 1;
        } else if (id == R.id.tv_source_wechat) {
            which = 2;
        } else {
            dismiss();
            return;
        }
        if (listener != null) {
            listener.onSourceItemSelected(this, which);
        }
    }
}
