/*
 * Shows the centered dialog that announces an invite reward, with texts from a
 * CheckInviteFriendGiftResp and actions driven by an InviteFriendInitResp. The static show builds
 * it through DialogManager and sets both responses and a dismiss listener before displaying it,
 * because onStart reads the gift texts. The share button acts on the init response's retcode. A
 * value of 0 opens a login prompt and shares on a pool thread, after which a delayed handler post
 * swaps this dialog for InviteGetVipLastDialog; 3002 only shows a tip. The other buttons close the
 * dialog or open the full invite activity.
 */
package com.tencent.gallerymanager.ui.dialog;

import BELNONOR.CheckInviteFriendGiftResp;
import BELNONOR.InviteFriendInitResp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.coupon.InviteFriendApi;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.more.InviteGetVipFullActivity;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

public class InviteGetVipSuccDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Invite data used for sharing, for the retcode check and for the full activity; it may be
     * null, which the share button checks for.
     */
    private InviteFriendInitResp mInitInfo;
    /**
     * Reward texts shown in onStart, which reads them without a null check, so setGiftInfo must
     * run before the dialog is shown.
     */
    private CheckInviteFriendGiftResp mGiftInfo;
    public InviteGetVipSuccDialog(Context context, DialogParams params) {
        super(context, params);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_invite_get_vip_succ);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = ScreenUtils.getDialogWidth(mContext);
        mWindow.setAttributes(lp);
    }

    private void setupView() {
        setCancelable(mDialogParams.canceledOnTouchOutside);
        findViewById(R.id.invite_now).setOnClickListener(this);
        findViewById(R.id.tv_jump_invite_activity).setOnClickListener(this);
        findViewById(R.id.v_i_know).setOnClickListener(this);
    }

    public static void show(Activity activity, InviteFriendInitResp initInfo, CheckInviteFriendGiftResp giftInfo, DialogInterface.OnDismissListener listener) {
        if (null == activity) {
            return ;
        }
        // The casts that follow hold only if the builder returns this class for that id; any other
        // class makes them throw ClassCastException.
        Dialog dialog = new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(45);
        ((InviteGetVipSuccDialog)dialog).setInitInfo(initInfo);
        ((InviteGetVipSuccDialog)dialog).setGiftInfo(giftInfo);
        dialog.setCanceledOnTouchOutside(true);
        // The caller's listener runs on every dismissal, including those caused by the buttons and
        // by the delayed swap to the last-step dialog.
        dialog.setOnDismissListener(listener);
        dialog.show();
        ReportFacade.addItem(82026);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.invite_now:
                // Example: retcode 0 starts sharing, 3002 shows the activity-over tip, and any
                // other value, or a null response, does nothing on this button.
                if (null != mInitInfo && mInitInfo.retcode == 0) {
                    LoginPrompt prompt = LoginPrompt.fromActivity(mActivity);
                    prompt.setTitle(mContext.getString(R.string.need_login_before_share));
                    prompt.show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isSucess) {
                            // The share call is made off the UI thread, and the dialog swap is
                            // posted back through mHandler.
                            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                                @Override
                                public void run() {
                                    if (InviteFriendApi.shareInvite(mInitInfo)) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The last-step dialog is shown first and this one
                                                // is dismissed afterwards, which also fires the
                                                // caller's dismiss listener.
                                                InviteGetVipLastDialog.show(mActivity, mInitInfo);
                                                dismiss();
                                            }
                                        }, 1500);
                                        ReportFacade.addItem(82027);
                                    } else {
                                        // A false result from shareInvite shows an orange bottom
                                        // tip.
                                        ToastUtils.showBottomTip("分享失败！请安装微信的最新版本", ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                }
                            });
                        }
                    });
                } else if (null != mInitInfo && mInitInfo.retcode == 3002) {
                    ToastUtils.showBottomTip(mContext.getString(R.string.get_activity_info_over), ToastUtils.TipType.TYPE_ORANGE);
                }

                break;
            case R.id.v_i_know:
                dismiss();
                break;
            case R.id.tv_jump_invite_activity:
                // The full activity starts with the same init response, then the dialog closes and
                // the jump is logged.
                InviteGetVipFullActivity.startFullActivity(mActivity, mInitInfo);
                dismiss();
                ReportFacade.addItem(82028);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Runs on each start, so the three texts are reread from mGiftInfo every time the dialog
        // is shown.
        super.onStart();
        TextView titleTv = (TextView)findViewById(R.id.tv_invite_suc_title);
        titleTv.setText(mGiftInfo.title);

        TextView subTitleTv = (TextView)findViewById(R.id.tv_invite_suc_sub_title);
        subTitleTv.setText(mGiftInfo.subTitle);

        TextView messageTv = (TextView)findViewById(R.id.tv_invite_suc_msg);
        messageTv.setText(mGiftInfo.wording);

        final View blackBg = findViewById(R.id.black_dialog_ly);
        int corner = GalleryActionUtils.dpToPxNoActivity(5.0F);
        // The background loads asynchronously with no disk caching, so the panel keeps its layout
        // background until onResourceReady swaps in the bitmap with 5 dp rounded corners.
        Glide.with(mActivity)
                .asBitmap()
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.bitmapTransform(new RoundedTransformation(mActivity, corner, corner, corner, corner)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .load(R.mipmap.invite_dialog_bg)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        blackBg.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                });
    }

    public void setGiftInfo(CheckInviteFriendGiftResp giftInfo) {
        mGiftInfo = giftInfo;
    }

    /**
     * Must be called before the share or jump buttons are used; the static show sets it right
     * after creating the dialog.
     */
    public void setInitInfo(InviteFriendInitResp initInfo) {
        mInitInfo = initInfo;
    }
}
