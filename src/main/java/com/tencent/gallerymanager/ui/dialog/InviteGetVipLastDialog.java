/*
 * Shows the centered invite dialog for the final step, filled from an InviteFriendInitResp and
 * offering three actions: close, share the invite, or open the full invite screen. The static show
 * builds it through DialogManager, hands it the response with setInitInfo and then displays it, so
 * onStart can read the title and subtitle from that response. Sharing first asks for login, then
 * calls InviteFriendApi.shareInvite on a pool thread and posts UI work back through mHandler. A
 * successful share replaces this dialog with a fresh one after 1.5 seconds.
 */
package com.tencent.gallerymanager.ui.dialog;

import BELNONOR.InviteFriendInitResp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class InviteGetVipLastDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Server response that supplies the dialog texts and is passed on to sharing and to the full
     * activity; it is set by setInitInfo before the dialog is shown, and onStart dereferences it
     * without a null check.
     */
    private InviteFriendInitResp mInitInfo;

    public InviteGetVipLastDialog(Context context, DialogParams params) {
        super(context, params);
        // Content must be installed before setupView, because setupView looks up the buttons
        // inside this layout.
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_invite_get_vip_last);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Only the width is overridden; the height keeps whatever value the window attributes
        // already hold.
        lp.width = ScreenUtils.getDialogWidth(mContext);
        mWindow.setAttributes(lp);
    }

    private void setupView() {
        // Back-key cancelling follows the params flag, but show later calls
        // setCanceledOnTouchOutside(true), which on Android also turns cancelable on.
        setCancelable(mDialogParams.canceledOnTouchOutside);
        findViewById(R.id.invite_now).setOnClickListener(this);
        findViewById(R.id.v_i_know).setOnClickListener(this);
        findViewById(R.id.tv_jump_invite_activity).setOnClickListener(this);
    }

    public static void show(Activity activity, InviteFriendInitResp initInfo) {
        if (null == activity) {
            return;
        }
        // The cast that follows holds only if the builder returns this class for that id; any
        // other class makes it throw ClassCastException.
        Dialog dialog = new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(44);
        ((InviteGetVipLastDialog) dialog).setInitInfo(initInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The analytics event is logged once per call, after the dialog is displayed.
        ReportFacade.addItem(82023);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_i_know:
                dismiss();
                break;
            case R.id.invite_now:
                // Sharing needs an account, so the share work runs inside the callback that the
                // prompt calls once login finishes.
                LoginPrompt prompt = LoginPrompt.fromActivity(mActivity);
                prompt.setTitle(mContext.getString(R.string.need_login_before_share));
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isSucess) {
                        // The share call is made off the UI thread, so every view change that
                        // follows is posted back through mHandler.
                        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                            @Override
                            public void run() {
                                if (InviteFriendApi.shareInvite(mInitInfo)) {
                                    // After a 1.5 second delay this dialog is dismissed, and show
                                    // builds a new instance with the same response, which logs the
                                    // show event again.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                            // 最后一步弹窗
                                            show(mActivity, mInitInfo);
                                        }
                                    }, 1500);
                                    ReportFacade.addItem(82024);
                                } else {
                                    // A false result from shareInvite shows an orange bottom tip,
                                    // posted to the handler thread.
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
                break;
            case R.id.tv_jump_invite_activity:
                // The dialog closes first, then the full invite activity opens with the same
                // response, and the jump is logged.
                dismiss();
                InviteGetVipFullActivity.startFullActivity(mContext, mInitInfo);
                ReportFacade.addItem(82025);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the title and subtitle are reread from mInitInfo each time the
        // dialog is shown.
        super.onStart();
        TextView titleView = (TextView) findViewById(R.id.invite_last_dialog_title);
        titleView.setText(mInitInfo.lastStepDialogTitle);

        TextView subTitleView = (TextView) findViewById(R.id.invite_last_dialog_sub_title);
        subTitleView.setText(mInitInfo.lastStepDialogSubTitle);

        final View blackBg = findViewById(R.id.black_dialog_ly);
        // A radius of 5 dp is converted to pixels and used for all four corners of the background
        // bitmap.
        int corner = GalleryActionUtils.dpToPxNoActivity(5.0F);
        // The background loads asynchronously with no disk caching, so the panel keeps its layout
        // background until onResourceReady swaps in the rounded bitmap.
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

    /**
     * Must run before the dialog is shown, since onStart reads this value; the static show calls
     * it right after creating the dialog.
     */
    public void setInitInfo(InviteFriendInitResp initInfo) {
        mInitInfo = initInfo;
    }
}
