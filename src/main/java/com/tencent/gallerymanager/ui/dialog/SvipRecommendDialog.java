/*
 * Centered dialog that recommends a membership tier. Its title and subtitle are string templates
 * filled with the description that VipConfigManager returns for member info 2. The action button
 * passes the dialog and 0 to the params' negativeListener. The close button cancels the dialog,
 * which reaches whatever cancel listener the params carry.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.Arrays;

/**
 * 推荐SVIP
 */
public final class SvipRecommendDialog extends BaseDialog {

    public SvipRecommendDialog(Context mContext, DialogParams mDialogParams) {
        super(mContext, mDialogParams);
        installContent();
        setupBtn();
    }

    private final void setupBtn() {
        // This one description fills both templates below.
        String vipTypeName = VipConfigManager.getInstance().getMemberInfo(2).desc;

        View view = mWindow.findViewById(R.id.tv_sr_positive);
        TextView btnPositive = (TextView) view;

        View view2 = mWindow.findViewById(R.id.ib_close);

        View view3 = mWindow.findViewById(R.id.tv_sr_title);
        TextView tvTitle = (TextView) view3;
        String format = GalleryActionUtils.getStringRes(R.string.share_space_update_content);
        Object[] objArr = new Object[1];
        objArr[0] = vipTypeName;
        // Arrays.copyOf gives a same-length copy of the one-element array, so the template is
        // formatted with just vipTypeName; a template "Get %s" with the description "A" would give
        // "Get A".
        String format2 = String.format(format, Arrays.copyOf(objArr, objArr.length));
        tvTitle.setText(format2);

        View view4 = mWindow.findViewById(R.id.tv_sr_subtitle_2);
        TextView tvSubtitle = (TextView) view4;

        String format3 = GalleryActionUtils.getStringRes(R.string.share_space_update_sub_content);
        Object[] objArr2 = new Object[1];
        objArr2[0] = vipTypeName;
        // The subtitle is built the same way from its own template.
        String format4 = String.format(format3, Arrays.copyOf(objArr2, objArr2.length));
        tvSubtitle.setText(format4);

        btnPositive.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseDialog dialog = SvipRecommendDialog.this;
                DialogParams dialogParams = dialog.mDialogParams;
                OnClickListener onClickListener = dialogParams.negativeListener;
                // The click runs the params' negativeListener with which 0 and leaves dismissing
                // to it.
                onClickListener.onClick(dialog, 0);
            }
        });

        // This is set even when the value is null, in which case cancelling simply runs no
        // callback.
        setOnCancelListener(mDialogParams.cancelListener);

        // x号作为退出配置
        view2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                cancel();
            }
        });
    }

    private final void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_svip_recommend);
    }
}
