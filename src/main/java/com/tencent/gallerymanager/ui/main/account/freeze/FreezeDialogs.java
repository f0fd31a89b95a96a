/*
 * Shows the account-freeze prompts: a freeze dialog worded by the level read from
 * VipExpiryNotifier, a cloud freeze dialog for levels above 90, and a floating banner that can be
 * added to and removed from a FrameLayout. checkFreezeStatus sorts the level into ranges and
 * reports a statistic for each. For levels 31 to 90 it also enqueues a FreezeCheckCallback on
 * CouponManager, which may later show the dialog through showFreezeDialog. The preference key
 * account_freeze_dlg_show holds the time of the last prompt, and both checkFreezeStatus and
 * FreezeCheckCallback read and write it, so they share one 24-hour window. The public methods of
 * FreezeDialogs are static except showFreezeDialogIfNeeded, which is called on the singleton
 * instance.
 */
package com.tencent.gallerymanager.ui.main.account.freeze;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

/**
 * 冻结异常状态
 */
public final class FreezeDialogs {

    /**
     * Delegates to the private builder on the given instance; FreezeCheckCallback calls it with
     * the singleton once the 24-hour check passes.
     */
    public static final void showFreezeDialog(FreezeDialogs freezeDialogs, BaseFragmentActivity baseFragmentActivity, int i2) {
        freezeDialogs.buildFreezeDialog(baseFragmentActivity, i2);
    }

    /**
     * Levels of 61 and above count as severe. The severe message is the second freeze text
     * formatted with 90 minus the level and parsed as HTML, so level 75 shows 15. Lower levels use
     * the first text unformatted. The severe flag is also passed to the renew button, so its click
     * report matches the message that was shown.
     */
    private final void buildFreezeDialog(BaseFragmentActivity baseFragmentActivity, int i2) {
        boolean z = true;
        if (i2 < 61) {
            z = false;
        }
        CharSequence charSequence;
        if (z) {
            ReportFacade.addItem(83813);
            String stringRes = GalleryActionUtils.getStringRes(R.string.dlg_freeze_message_2);
            Intrinsics.checkNotNullExpressionValue(stringRes, "UIUtil.getString(R.string.dlg_freeze_message_2)");
            String format = String.format(stringRes, Arrays.copyOf(new Object[]{Integer.valueOf(90 - i2)}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(this, *args)");
            charSequence = Html.fromHtml(format);
        } else {
            ReportFacade.addItem(83811);
            charSequence = GalleryActionUtils.getStringRes(R.string.dlg_freeze_message_1);
        }


        // The dialog cannot be dismissed by tapping outside it. The negative button opens the VIP
        // payment or storage page, and the positive button's listener does nothing.
        DialogManager.DialogBuilder d2 = new DialogManager.DialogBuilder(baseFragmentActivity, baseFragmentActivity.getClass());
        d2.setTitleRes(R.string.dlg_freeze_title);
        d2.setMessage(charSequence);
        d2.setNegativeButton(R.string.renew2, new RenewClickListener(baseFragmentActivity, z));
        d2.setPositiveButton(R.string.wait_todo, CancelClickListener.INSTANCE);
        d2.setCanceledOnTouchOutside(false);
        Dialog alertDialog = d2.createDialog(2);
        alertDialog.show();
    }

    /**
     * Bit 16 of mask replaces the passed margin with 20 dp. A call with mask 16 and margin 50
     * therefore still places the banner 20 dp above the bottom.
     */
    public static View addFloatViewWithDefaults(
            FrameLayout frameLayout, int i2, int i3,
            int i4, float f2, int mask, Object obj) {
        if ((mask & 16) != 0) {
            f2 = 20.0f;
        }
        return addFloatView(frameLayout, i2, i3, i4, f2);
    }

    /**
     * Builds the banner with createFloatView and pins it to the bottom centre of frameLayout. The
     * bottom margin is given in dp and converted to pixels. The returned view is the one
     * removeFloatView expects later.
     */
    public static final View addFloatView(FrameLayout frameLayout, int i2, int i3, int i4, float f2) {
        Intrinsics.checkNotNullParameter(frameLayout, "frameLayout");


        FreezeDialogs freezeDialogs = FreezeDialogs.instance;
        Context context = frameLayout.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "frameLayout.context");
        View createFloatView = freezeDialogs.createFloatView(context, i2, i3, i4);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = GalleryActionUtils.dpToPxNoActivity(f2);
        frameLayout.addView(createFloatView, layoutParams);
        return createFloatView;
    }

    /**
     * i2 is a string resource set directly on the main text. i3 is a format resource whose single
     * argument is the date i4 days before now, written as yyyy-MM-dd; 86400000 is the number of
     * milliseconds in one day, so i4 = 3 shows the date three days ago. The long cast keeps large
     * day counts from overflowing int arithmetic.
     */
    private final View createFloatView(Context context, int i2, int i3, int i4) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_freeze_float_view, null);
        TextView mainTv = (TextView) inflate.findViewById(R.id.float_main_text_tv);
        TextView sunTv = (TextView) inflate.findViewById(R.id.float_sub_text_tv);
        mainTv.setText(i2);
        Intrinsics.checkNotNullExpressionValue(sunTv, "subTv");

        String stringRes = GalleryActionUtils.getStringRes(i3);
        Intrinsics.checkNotNullExpressionValue(stringRes, "UIUtil.getString(subText)");
        String format = String.format(stringRes, Arrays.copyOf(new Object[]{TimelineDateUtil.formatWithPattern(System.currentTimeMillis() - ((long) i4 * 86400000), "yyyy-MM-dd")}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(this, *args)");
        sunTv.setText(format);
        // Setting a listener makes the banner clickable, so it takes taps itself instead of
        // passing them to views beneath it.
        inflate.setOnClickListener(EmptyClickListener.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(inflate, "brave");

        return inflate;
    }

    public static final void removeFloatView(FrameLayout frameLayout, View view) {
        Intrinsics.checkNotNullParameter(frameLayout, "frameLayout");
        // A null view, for example one that was never added, is ignored.
        if (view == null) {
            return;
        }
        frameLayout.removeView(view);

    }

    /**
     * Negative levels do nothing and 0 to 30 only report. 31 to 90 report by severity, with 61 and
     * above reported differently, and then queue the 24-hour check. Above 90 reports on every
     * call, while the clear event fires at most once per 24 hours.
     */
    public static final void checkFreezeStatus(BaseFragmentActivity baseFragmentActivity) {
        Intrinsics.checkNotNullParameter(baseFragmentActivity, "activity");

        int level = VipExpiryNotifier.getVipNotifyType();
        if (level < 31) {
            if (level >= 0) {
                ReportFacade.addItem(83807);
            }
        } else if (31 <= level && 90 >= level) {
            //冻结区间
            if (level >= 61) {
                ReportFacade.addItem(83809);
            } else {
                ReportFacade.addItem(83808);
            }
            //检查是否需要显示冻结弹窗
            instance.requestFreezeCheck(baseFragmentActivity, level);
        } else {
            //24小时内只处理一次
            if (level > 90) {
                // Uses the same timestamp as FreezeCheckCallback. If the last prompt was 23 hours
                // ago nothing is posted. At 25 hours the time is refreshed, the clear event is
                // posted and the extra item is reported.
                long lastShow = PrefStore.getInstance().readLong("account_freeze_dlg_show",0);
                long now = System.currentTimeMillis();
                if (now - lastShow > 86400000) {
                    PrefStore.getInstance().putLong("account_freeze_dlg_show", now);
                    TransmitTipsManager.getInstance().postClearEvent();
                    ReportFacade.addItem(83816);
                }
                ReportFacade.addItem(83810);
            }

        }
    }

    private FreezeDialogs() {

    }

    /**
     * Singleton used by the static methods and by FreezeCheckCallback; the constructor is private,
     * so this is the only instance.
     */
    public static final FreezeDialogs instance = new FreezeDialogs();

    /**
     * Shared listener with an empty body that is attached to the banner.
     */
    static final class EmptyClickListener implements View.OnClickListener {
        public static final EmptyClickListener INSTANCE = new EmptyClickListener();

        @Override
        public final void onClick(View v) {
        }
    }

    /**
     * Renew button of the freeze dialog. It opens the payment or storage page with the source tag
     * freeze_main, and severe selects which report item follows.
     */
    static final class RenewClickListener implements DialogInterface.OnClickListener {
        final BaseFragmentActivity activity;
        final boolean severe;

        RenewClickListener(BaseFragmentActivity baseFragmentActivity, boolean z) {
            this.activity = baseFragmentActivity;
            this.severe = z;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i2) {
            GalleryActionUtils.openVipPayOrStorage(this.activity, "freeze_main");
            if (this.severe) {
                ReportFacade.addItem(83814);
            } else {
                ReportFacade.addItem(83812);
            }
        }
    }

    static final class CancelClickListener implements DialogInterface.OnClickListener {
        public static final CancelClickListener INSTANCE = new CancelClickListener();

        @Override
        public final void onClick(DialogInterface dialogInterface, int i2) {
        }
    }

    /**
     * Queued by requestFreezeCheck. doInBackground answers whether more than 24 hours have passed
     * since the stored prompt time, and onPostExecute hands that Boolean to handleResult.
     */
    public static final class FreezeCheckCallback extends CouponManager.CouponTask {
        final BaseFragmentActivity activity;

        FreezeCheckCallback(BaseFragmentActivity baseFragmentActivity, int i2) {
            this.activity = baseFragmentActivity;
            this.level = i2;
        }

        final int level;

        @Override
        public void onPostExecute(Object obj) {
            handleResult((Boolean) obj);
        }

        @Override
        public Boolean doInBackground() {
            long l = PrefStore.getInstance().readLong("account_freeze_dlg_show", 0);
            long currentTimeMillis = System.currentTimeMillis();
            // A missing preference reads as 0, so a first run always passes the check.
            return Boolean.valueOf(currentTimeMillis - l > 86400000);
        }

        /**
         * If the check fails or the activity is gone, finishCurrent is called and nothing is
         * shown. Otherwise the time is stored first, so later checks within 24 hours return false.
         * Then the dialog is shown and clearQueue is called instead of finishCurrent.
         */
        public void handleResult(boolean z) {
            BaseFragmentActivity baseFragmentActivity;
            if (!z || (baseFragmentActivity = this.activity) == null || !baseFragmentActivity.isActivityAlive()) {
                CouponManager.getInstance().finishCurrent();
                return;
            }
            PrefStore.getInstance().putLong("account_freeze_dlg_show", System.currentTimeMillis());
            FreezeDialogs freezeDialogs = FreezeDialogs.instance;
            showFreezeDialog(freezeDialogs, this.activity, this.level);
            CouponManager.getInstance().clearQueue();
        }
    }

    /**
     * Unlike checkFreezeStatus, no 24-hour limit applies here. Every call with a level above 90
     * shows the cloud freeze dialog and returns true; other levels return false without showing
     * anything.
     */
    public final boolean showFreezeDialogIfNeeded(final FragmentActivity activity) {
        int level = VipExpiryNotifier.getVipNotifyType();
        if (level > 90) {
            showCloudFreezeDialog(activity, R.string.dlg_freeze_real_cloud_title, R.string.dlg_freeze_real_cloud_subtitle);
            return true;
        }
        return false;
    }

    private final void requestFreezeCheck(BaseFragmentActivity activity, int level) {
        CouponManager.getInstance().enqueue(new FreezeCheckCallback(activity, level));
    }

    /**
     * A null activity is ignored. titleRes decides both the report items and the source tag passed
     * when renewing: the real-cloud title maps to freeze_cloud and any other title to
     * freeze_privacy. Outside taps are disabled on the created dialog, and the show is reported
     * after show().
     */
    public static final void showCloudFreezeDialog(final FragmentActivity activity, final int titleRes, int messageRes) {
        if (activity == null) {
            return;
        }

        DialogManager.DialogBuilder d2 = new DialogManager.DialogBuilder(activity, activity.getClass());
        d2.setTitleRes(titleRes);
        d2.setMessageRes(messageRes);
        d2.setNegativeButton(R.string.renew2, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i2) {
                if (titleRes == R.string.dlg_freeze_real_cloud_title) {
                    ReportFacade.addItem(83821);
                    GalleryActionUtils.openVipPayOrStorage(activity, "freeze_cloud");
                } else {
                    ReportFacade.addItem(83826);
                    GalleryActionUtils.openVipPayOrStorage(activity, "freeze_privacy");
                }

            }
        });
        d2.setPositiveButton(R.string.wait_todo, DismissClickListener.INSTANCE);
        Dialog createDialog = d2.createDialog(2);
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.show();
        if (titleRes == R.string.dlg_freeze_real_cloud_title) {
            ReportFacade.addItem(83820);
        } else {
            ReportFacade.addItem(83825);
        }
    }

    /**
     * Listener with an empty body for the wait button of the cloud dialog.
     */
    static final class DismissClickListener implements DialogInterface.OnClickListener {
        public static final DismissClickListener INSTANCE = new DismissClickListener();

        @Override
        public final void onClick(DialogInterface dialogInterface, int i2) {
        }
    }
}
