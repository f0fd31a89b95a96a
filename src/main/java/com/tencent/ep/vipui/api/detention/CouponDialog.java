/*
 * A centered dialog that shows a ShowCoupon in a DiscountView and passes the view's select and
 * cancel events on to the caller's DiscountListener. The window is full width minus 30 dp on each
 * side, with a transparent background. Touching outside does not close it. Each dismissal restarts
 * the owning activity's class with REORDER_TO_FRONT, so that activity comes back to the front.
 */
package com.tencent.ep.vipui.api.detention;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.gallerymanager.util.DisplayUtils;

import vip.coupon.ShowCoupon;

import com.tencent.ep.vipui.api.view.DiscountView;
import com.tencent.ep.vipui.api.view.DiscountView.DiscountListener;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;

public class CouponDialog extends EpBaseDialog {

    protected Activity mContext;

    private ShowCoupon mShowCoupon;

    private DiscountView mDiscountView;

    private DiscountListener mListener;

    public CouponDialog(Activity context, ShowCoupon coupon, DiscountListener listener) {
        super(context);
        this.mContext = context;
        this.mShowCoupon = coupon;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // The 30 dp padding on the transparent decor view gives the margins on both sides of the
        // full-width layout.
        int pading2 = DisplayUtils.dpToPx(mContext, 30.0F);
        window.getDecorView().setPadding(pading2, 0, pading2, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDiscountView = new DiscountView(mContext);
        // On select the dialog closes before the caller hears of it. On cancel the caller is told
        // first and the dialog closes after. mListener is called without a null check, so it must
        // be given.
        mDiscountView.bind(mShowCoupon, new DiscountListener() {
            @Override
            public void onSelect() {
                dismiss();
                mListener.onSelect();
            }

            @Override
            public void cancel() {
                mListener.cancel();
                dismiss();
            }
        });
        // Only the view's own actions (or whatever the base dialog allows) can close it.
        setCanceledOnTouchOutside(false);
        super.setContentView(mDiscountView);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // An intent for the activity's own class with REORDER_TO_FRONT brings an existing instance
        // forward and does not stack a new one.
        Intent intent = new Intent(mContext, mContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }
}
