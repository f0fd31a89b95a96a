/*
 * Bottom-anchored sheet that offers two share privacy levels plus cancel, and reports the chosen
 * level through PrivacyLevelListener as LEVEL_1 (0) or LEVEL_2 (1). The constructor builds the
 * window first and then binds the three click targets. All three route to onClick, which notifies
 * the listener before dismissing.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class SharePrivacyLevelDialog extends BaseDialog implements View.OnClickListener {
    public static final int LEVEL_1 = 0;
    public static final int LEVEL_2 = 1;

    private View mLevel1View;
    private View mLevel2View;
    private View mLevelCancelView;

    private PrivacyLevelListener mListener;

    public interface PrivacyLevelListener {
        void onLevelSelected(int level);
    }

    public SharePrivacyLevelDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogs);
        installContent();
        setupView();
    }

    /**
     * The sheet spans the full window width and wraps its content height, and setLayout applies
     * both to the bottom-anchored window. The back key and outside taps cancel it without
     * reporting any level.
     */
    private void installContent() {
        mWindow.setContentView(R.layout.layout_share_level_bottom_dialog_2);
        mWindow.setGravity(Gravity.BOTTOM);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        LayoutParams params = mWindow.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        mWindow.setLayout(params.width, params.height);
    }

    private void setupView() {
        mLevel1View = findViewById(R.id.share_level_1_tv);
        mLevel2View = findViewById(R.id.share_level_2_tv);
        mLevelCancelView = findViewById(R.id.share_level_cancel_tv);
        mLevel1View.setOnClickListener(this);
        mLevel2View.setOnClickListener(this);
        mLevelCancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_level_1_tv:
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing; with no listener set the tap only dismisses.
                if (mListener != null) {
                    mListener.onLevelSelected(LEVEL_1);
                }
                dismiss();
                break;
            case R.id.share_level_2_tv:
                if (mListener != null) {
                    mListener.onLevelSelected(LEVEL_2);
                }
                dismiss();
                break;
            case R.id.share_level_cancel_tv:
                dismiss();
                break;
            default:break;
        }
    }

    public void setListener(PrivacyLevelListener listener) {
        mListener = listener;
    }
}
