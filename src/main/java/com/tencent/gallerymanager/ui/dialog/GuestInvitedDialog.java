/*
 * Presents an invitation from another user: an avatar, a nickname, a subtitle filled from VIP
 * member info, an optional due-date tip, and a confirm/cancel button pair. The constructor only
 * installs the layout, looks up views and sets the cancel listener. The two buttons get no click
 * handlers until setData runs, so setData must be called with the inviter's data before the dialog
 * is used. setData compares the given due time with the current time plus the account's refresh
 * offset to pick the tip text and which view shows the confirm label.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.UIUtil;

/**
 * 收到访客邀请的对话框
 */
public final class GuestInvitedDialog extends BaseDialog {
    private CircleImageView mHead;
    private TextView mNickname;
    private TextView mTip;
    private Group mTipGroup;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;

    public GuestInvitedDialog(@NonNull Context mContext, @NonNull DialogParams mDialogParams) {
        super(mContext, mDialogParams);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_guest_invited);
    }

    private void setupView() {
        View mHeadView = mWindow.findViewById(R.id.iv_gi_head);
        mHead = (CircleImageView) mHeadView;
        View mNicknameView = mWindow.findViewById(R.id.tv_gi_nickname);
        mNickname = (TextView) mNicknameView;
        View mTipView = mWindow.findViewById(R.id.tv_gi_tip);
        mTip = (TextView) mTipView;
        View mTipGroupView = mWindow.findViewById(R.id.group_gi_tip);
        mTipGroup = (Group) mTipGroupView;
        View mSubtitle1View = mWindow.findViewById(R.id.tv_gi_subtitle_1);
        TextView mSubtitle1 = (TextView) mSubtitle1View;
        String format = UIUtil.getString(R.string.dlg_guest_invited_subtitle_1);
        // The subtitle format is filled with the desc of getMemberInfo(2) from VipConfigManager.
        String text = String.format(format, VipConfigManager
                .getInstance()
                .getMemberInfo(2)
                .desc);
        mSubtitle1.setText(text);
        View mPositiveBtnView = mWindow.findViewById(R.id.tv_gi_positive);
        mPositiveBtn = (TextView) mPositiveBtnView;
        View mNegativeBtnView = mWindow.findViewById(R.id.tv_gi_negative);
        mNegativeBtn = (TextView) mNegativeBtnView;
        // A null listener is skipped, so nothing is cleared when the params have none.
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    private void showTip(String tip) {
        mTip.setText(tip);
        mTipGroup.setVisibility(View.VISIBLE);
    }

    /**
     * imgUrl is loaded into the round avatar. authorityDueTime is in epoch seconds, since it is
     * compared with a seconds value and multiplied by 1000 for date formatting.
     */
    public final void setData(@NonNull String imgUrl, @NonNull String nickname, long authorityDueTime) {
        // 头像
        Glide.with(mContext).load(imgUrl).into(mHead);

        // 昵称
        mNickname.setText(nickname);

        String confirm = UIUtil.getString(R.string.dlg_guest_invited_confirm);
        String cancel = UIUtil.getString(R.string.dlg_guest_invited_cancel);

        // 提示
        boolean needConfirm = false;

        AccountInfoManager accountInfo = AccountInfoManager.getInstance();
        // This is seconds since the epoch plus getRefreshTime(), so the comparison below uses the
        // account's adjusted clock rather than raw device time.
        long curSec = System.currentTimeMillis() / 1000 + accountInfo.getRefreshTime();

        // Level 0 shows no tip and keeps needConfirm false. Level 16 uses the svip strings and any
        // other level uses the vip strings, under the same rule. A due time after curSec shows the
        // upgrade tip with needConfirm false, a due time before it shows the degrade tip with
        // needConfirm true, and an exactly equal time shows no tip. For example, due 1700 with
        // curSec 1600 gives an upgrade tip.
        switch (accountInfo.getVipLevel()) {
            case 0:
                break;

            case 16: {
                // The seconds are turned into milliseconds for formatting as a yyyy-MM-dd date,
                // which fills the tip string.
                String timeStr = TimelineDateUtil.formatWithPattern(authorityDueTime * 1000, "yyyy-MM-dd");

                if (authorityDueTime > curSec) {
                    String format = UIUtil.getString(R.string.dlg_guest_tip_svip_upgrade);
                    String tip = String.format(format, timeStr);
                    showTip(tip);
                    needConfirm = false;
                } else if (authorityDueTime < curSec) {
                    String format = UIUtil.getString(R.string.dlg_guest_tip_svip_degrade);
                    String tip = String.format(format, timeStr);
                    showTip(tip);
                    needConfirm = true;
                }
            }
            break;

            default: {
                String timeStr = TimelineDateUtil.formatWithPattern(authorityDueTime * 1000, "yyyy-MM-dd");

                if (authorityDueTime > curSec) {
                    String format = UIUtil.getString(R.string.dlg_guest_tip_vip_upgrade);
                    String tip = String.format(format, timeStr);
                    showTip(tip);
                    needConfirm = false;
                } else if (authorityDueTime < curSec) {
                    String format = UIUtil.getString(R.string.dlg_guest_tip_vip_degrade);
                    String tip = String.format(format, timeStr);
                    showTip(tip);
                    needConfirm = true;
                }
            }
            break;
        }

        // 按钮
        if (!needConfirm) {
            mPositiveBtn.setText(confirm);
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    mDialogParams.negativeListener.onClick(GuestInvitedDialog.this, 0);
                }
            });

            mNegativeBtn.setText(cancel);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    mDialogParams.positiveListener.onClick(GuestInvitedDialog.this, 0);
                }
            });
        } else {
            mPositiveBtn.setText(cancel);
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    mDialogParams.positiveListener.onClick(GuestInvitedDialog.this, 0);
                }
            });

            mNegativeBtn.setText(confirm);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    mDialogParams.negativeListener.onClick(GuestInvitedDialog.this, 0);
                }
            });
        }
    }
}
