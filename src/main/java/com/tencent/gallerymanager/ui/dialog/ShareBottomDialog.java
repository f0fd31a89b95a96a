/*
 * Bottom sheet with two share targets and a cancel row. The constructor applies the BottomDialogs
 * style, docks a full-width window at the bottom and wires the three views to onClick. onClick
 * reports the chosen type to an optional ShareListener and then dismisses.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class ShareBottomDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Values passed to onShareSelected: TYPE_WX for the share_to_wx view and TYPE_TL for
     * share_to_timeline.
     */
    public static final int TYPE_WX = 1;
    public static final int TYPE_TL = 2;

    private View mWX;
    private View mTL;
    private View mCancelView;
    private ShareListener mListener;

    public ShareBottomDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogs);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.layout_share_bottom_dialog_2);
        mWindow.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        // The back key and outside taps cancel the dialog without any ShareListener call.
        setCanceledOnTouchOutside(true);
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setupView() {
        mWX = findViewById(R.id.share_to_wx);
        mTL = findViewById(R.id.share_to_timeline);
        mCancelView = findViewById(R.id.share_cancel_tv);
        mWX.setOnClickListener(this);
        mTL.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_wx:
                // The listener runs before dismiss, so it sees the dialog still showing; with no
                // listener set, the tap only closes the dialog.
                if (mListener != null) {
                    mListener.onShareSelected(TYPE_WX);
                }
                dismiss();
                break;
            case R.id.share_to_timeline:
                if (mListener != null) {
                    mListener.onShareSelected(TYPE_TL);
                }
                dismiss();
                break;
            // Uses dismiss rather than cancel, so an OnCancelListener set on this dialog does not
            // run for this row.
            case R.id.share_cancel_tv:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(ShareListener listener) {
        mListener = listener;
    }

    /**
     * Single callback for the chosen target; it is not called when the dialog is cancelled or the
     * cancel row is tapped.
     */
    public interface ShareListener {
        void onShareSelected(int shareType);
    }
}
