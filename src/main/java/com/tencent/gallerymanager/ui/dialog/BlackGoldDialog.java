/*
 * Shows a membership upgrade prompt that pops in with a scale animation. jump picks the pay
 * button's text from the VIP level, shows the dialog and records a report item. setupView starts
 * the layout at scale 0 and turns off clipping up its parent chain, so the scaled layout is not
 * cut at parent bounds. show waits for the first pre-draw and then 50 ms before animating. Both
 * buttons dismiss the dialog, and only the pay button opens the pay or storage page.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.ui.view.ElasticInterpolator;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

public class BlackGoldDialog extends BaseDialog implements View.OnClickListener {

    private View mLayout;

    public BlackGoldDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
    }

    private void anim() {
        // Drives the scale from 0 to 1 over 800 ms, with the custom interpolator shaping the curve
        // between those ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new ElasticInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLayout.setScaleX(value);
                mLayout.setScaleY(value);
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    public static boolean isCloudActivityShowDialog() {
        // True only when the stored flag is on, and it counts as on if never set, and no share
        // space exists.
        return PrefStore.getInstance().getBoolean("C_A_N_S_D", true) && !ShareSpaceManager.hasSpace();
    }

    public static void jump(Activity activity) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // Any level above 0 gets the pay-now text, and 0 or below gets the upgrade text. setupView
        // places the chosen message on the pay button.
        if (AccountInfoManager.getInstance().getVipLevel() > 0) {
            builder.setMessage(GalleryActionUtils.getStringRes(R.string.str_qq_vip_gift_pay_now));
        } else {
            builder.setMessage(GalleryActionUtils.getStringRes(R.string.upgrade_now));
        }
        Dialog dialog = builder.createDialog(21);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ReportFacade.addItem(81245);
    }

    private void setupView() {

        mLayout = findViewById(R.id.black_dialog_ly);

        // Starts fully shrunk so nothing shows before anim scales the layout up.
        mLayout.setScaleX(0.0f);
        mLayout.setScaleY(0.0f);

        findViewById(R.id.v_i_know).setOnClickListener(this);
        TextView payTv = findViewById(R.id.v_pay);

        TextView sizeTv = findViewById(R.id.gold_space_size);
        // Fills the format with the size from getMemberInfo(2), made readable by FileSizeUtil.
        sizeTv.setText(String.format(GalleryActionUtils.getStringRes(R.string.space_update_content),
                FileSizeUtil.format(VipConfigManager.getInstance().getMemberInfo(2).size)));
        payTv.setText(mDialogParams.message);
        payTv.setOnClickListener(this);


        // Let the scale animation draw outside every enclosing parent
        ViewParent parent = mLayout.getParent();
        while (null != parent) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
            parent = ((ViewGroup) parent).getParent();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public final void installContent() {
        mWindow.setContentView(R.layout.dialog_black_gold);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch dismisses first and records its own report item.
        if (id == R.id.v_i_know) {
            dismiss();
            ReportFacade.addItem(81247);
        } else if (id == R.id.v_pay) {
            dismiss();
            GalleryActionUtils.openVipPayOrStorage((Activity) mContext, "safe");
            ReportFacade.addItem(81246);
        }
    }

    @Override
    public void show() {
        super.show();
        // Waits for the first pre-draw so the layout exists at draw time. The listener removes
        // itself, so the animation runs once for each show call.
        mLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim();
                    }
                }, 50);
                return true;
            }
        });
    }
}
