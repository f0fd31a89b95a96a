/*
 * Presents an invite-friends offer dialog and, on request, shares the invite or opens the full
 * invite activity. Callers use the static show method, which builds the dialog through
 * DialogManager and passes in the init response, the optional gift response and a type. It shows
 * the dialog only after that, because onStart reads all three. The type decides which report item
 * each action adds: show, share, jump to the full page, and cancel. Sharing runs
 * InviteFriendApi.shareInvite on a pool thread and returns through mHandler, either to swap in
 * InviteGetVipLastDialog or to show a failure toast.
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
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;

public class InviteGetVipDialog extends BaseDialog implements View.OnClickListener {
    /**
     * These are the dialog types passed to show and kept in mDialogType. The default 0 matches
     * none of them, so a dialog left untyped adds no report items.
     */
    public static final short NO_PAY_GUY_DIALOG = 1;
    public static final short ACTIVE_GUY_DIALOG = 2;
    public static final short BE_INVITED_SUCC = 3;

    private InviteFriendInitResp mInitInfo;
    /**
     * When set, this response supplies all three title texts in place of mInitInfo.
     */
    private CheckInviteFriendGiftResp mGiftInfo;
    private TextView title1;
    private TextView title2;
    private TextView subTitle;

    //弹窗的类型
    private short mDialogType = 0;

    public InviteGetVipDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_invite_get_vip);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The window is widened to the full screen width.
        lp.width = ScreenUtils.getScreenWidth(mContext);
        mWindow.setAttributes(lp);
    }

    private void setupView() {
        // Whether the back key cancels follows the params' canceledOnTouchOutside flag. show later
        // turns off outside-touch cancelling regardless.
        setCancelable(mDialogParams.canceledOnTouchOutside);
        findViewById(R.id.invite_now).setOnClickListener(this);
        findViewById(R.id.tv_jump_invite_activity).setOnClickListener(this);
        findViewById(R.id.v_i_know).setOnClickListener(this);
        title1 = findViewById(R.id.invite_dialog_title1);
        title2 = findViewById(R.id.invite_dialog_title2);
        subTitle = findViewById(R.id.invite_dialog_sub_title);
    }

    /**
     * A null activity returns without creating anything. The builder result is cast straight to
     * InviteGetVipDialog. The dismiss listener, when given, runs on every way the dialog closes,
     * including the jump and the delayed dismiss after a share.
     */
    public static void show(Activity ac, InviteFriendInitResp initInfo, CheckInviteFriendGiftResp giftResponse, DialogInterface.OnDismissListener listener, short type) {
        if (ac == null) {
            return;
        }
        Dialog dm = new DialogManager.DialogBuilder(ac, ac.getClass()).createDialog(43);
        InviteGetVipDialog temp = (InviteGetVipDialog) dm;
        temp.setInitInfo(initInfo);
        temp.setGiftInfo(giftResponse);
        temp.setDialogType(type);
        dm.setCanceledOnTouchOutside(false);
        if (listener != null) {
            dm.setOnDismissListener(listener);
        }
        dm.show();
        // The show report is added right after show and is picked by type. A type outside the
        // three constants adds nothing.
        switch (type){
            case NO_PAY_GUY_DIALOG:
                ReportFacade.addItem(82015);
                break;
            case ACTIVE_GUY_DIALOG:
                ReportFacade.addItem(82019);
                break;
            case BE_INVITED_SUCC:
                ReportFacade.addItem(82029);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_now:
                shareInviteCode();
                break;
            case R.id.v_i_know:
                // cancel fires the cancel listener set in onStart and then closes the dialog.
                cancel();
                break;
            case R.id.tv_jump_invite_activity:
                // dismiss is used rather than cancel, so this path adds no cancel report. The jump
                // report below is picked by type instead.
                dismiss();
                InviteGetVipFullActivity.startFullActivity(mContext,mInitInfo);
                switch (mDialogType){
                    case NO_PAY_GUY_DIALOG:
                        ReportFacade.addItem(82018);
                        break;
                    case ACTIVE_GUY_DIALOG:
                        ReportFacade.addItem(82022);
                        break;
                    case BE_INVITED_SUCC:
                        ReportFacade.addItem(82031);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }


    }

    private void shareInviteCode() {
        //分享邀请码
        if (mInitInfo != null && mInitInfo.retcode == 0) {
            LoginPrompt prompt = LoginPrompt.fromActivity(mActivity);
            prompt.setTitle(mContext.getString(R.string.need_login_before_share));
            prompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean loginSuccess) {
                    // shareInvite is called on a pool thread, so all view work after it is posted
                    // through mHandler.
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            if (InviteFriendApi.shareInvite(mInitInfo)) {
                                // On success the dialog stays up for 1500 ms before it is
                                // dismissed and InviteGetVipLastDialog is shown with the same init
                                // info. The share report is added at once, from the pool thread.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                        InviteGetVipLastDialog.show(mActivity, mInitInfo);
                                    }
                                }, 1500);
                                switch (mDialogType){
                                    case NO_PAY_GUY_DIALOG:
                                        ReportFacade.addItem(82016);
                                        break;
                                    case ACTIVE_GUY_DIALOG:
                                        ReportFacade.addItem(82020);
                                        break;
                                    case BE_INVITED_SUCC:
                                        ReportFacade.addItem(82030);
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                // 打开微信失败，进行toast 提示
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showBottomTip("分享失败！请安装微信的最新版本", ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }else if(mInitInfo != null && mInitInfo.retcode == 3002){
            ToastUtils.showBottomTip(mContext.getString(R.string.get_activity_info_over), ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Titles come from the gift response when one was set. Without it, title1 is the fixed
        // invite_friend string and the other two come from mInitInfo, which must then be non-null.
        if(mGiftInfo == null) {
            title1.setText(R.string.invite_friend);
            title2.setText(mInitInfo.dialogTitle);
            subTitle.setText(mInitInfo.dialogSubTitle);
        } else {
            title1.setText(mGiftInfo.title);
            title2.setText(mGiftInfo.subTitle);
            subTitle.setText(mGiftInfo.wording);
        }
        final View e = findViewById(R.id.black_dialog_ly);
        int cornerRadius = UIUtil.dpToPxNoActivity(5.0F);
        // The background image is center-cropped, rounded by 5 dp at every corner and kept out of
        // the disk cache. It is applied to black_dialog_ly only when Glide delivers it, so the
        // layout appears without it until then.
        Glide.with(mActivity).asBitmap().apply(RequestOptions.centerCropTransform()).apply(RequestOptions.bitmapTransform(new RoundedTransformation(mActivity, cornerRadius, cornerRadius, cornerRadius, cornerRadius))).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(R.mipmap.invite_dialog_bg).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                e.setBackgroundDrawable(new BitmapDrawable(resource));
            }
        });

        // Only NO_PAY_GUY_DIALOG and ACTIVE_GUY_DIALOG add a cancel report. BE_INVITED_SUCC and
        // untyped dialogs add none. The listener is replaced each time the dialog starts.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消弹窗
                switch (mDialogType){
                    case NO_PAY_GUY_DIALOG:
                        ReportFacade.addItem(82017);
                        break;
                    case ACTIVE_GUY_DIALOG:
                        ReportFacade.addItem(82021);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The three setters must be called before the dialog is shown, as show does, because onStart
     * and the click handlers read these fields.
     */
    public void setInitInfo(InviteFriendInitResp initInfo) {
        this.mInitInfo = initInfo;
    }

    public void setGiftInfo(CheckInviteFriendGiftResp giftInfo) {
        this.mGiftInfo = giftInfo;
    }

    public void setDialogType(short dialogType) {
        this.mDialogType = dialogType;
    }


}
