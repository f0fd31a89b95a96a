/*
 * Bottom-sheet dialog that lists coupons and reports the user's choice. The constructor only
 * stores the activity, list, listener and starting position. onCreate builds the window and view,
 * gives the same list and listener to a CouponListAdapter and preselects that position. Confirm
 * passes the selected coupon, or null, to the listener, dismisses, and reports a stat picked by
 * the listener's source type; close calls listener.close and dismisses. On dismissal the host
 * activity is started again with a reorder flag.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;

import com.tencent.ep.vipui.impl.view.EpBaseDialog;

import vip.coupon.CouponDiscount;

import vip.pay.CouponListAdapter;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.util.ArrayList;
import java.util.List;

public class CouponListDialog extends EpBaseDialog {
    private CouponListAdapter couponListAdapter;
    private List<CouponDiscount> mCouponEntiries;
    protected Activity mContext;
    private CouponListener mListener;
    private ListView mList;
    private Button mConfirm;
    private int checked;

    /**
     * Callbacks from the dialog. getPageId, getExtraId and getSourceType supply the stat fields
     * read when confirm is tapped.
     */
    public interface CouponListener {
        void onCouponSelected(CouponDiscount coupon);

        void close();

        String getPageId();

        int getSourceType();
        String getExtraId();
    }


    public CouponListDialog(Activity context, List<CouponDiscount> coupon, CouponListener listener, int checkedPosition) {
        super(context);
        couponListAdapter = null;
        mContext = context;
        mCouponEntiries = coupon;
        mListener = listener;
        checked = checkedPosition;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 12 dp of padding on the sides and bottom, with a transparent decor background, makes the
        // sheet float clear of the screen edges.
        int margin = DisplayUtils.dipToPx(mContext, 12);
        View decorView = window.getDecorView();
        decorView.setPadding(margin, 0, margin, margin);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Taps outside the sheet leave it open, so the confirm and close buttons are the on-screen
        // ways out.
        setCanceledOnTouchOutside(false);
        VipManager vipManager = VipManager.getInstance();
        Context context = vipManager.resolveContext(mContext);
        View view = LayoutInflater.from(context).inflate(LayoutIds.epvip_layout_coupon_list_dialog, null);
        mList = view.findViewById(ViewIds.coupon_entity_list);
        couponListAdapter = new CouponListAdapter(mContext, mCouponEntiries, mListener);
        mList.setAdapter(couponListAdapter);
        couponListAdapter.setSelectedPosition(checked);
        mConfirm = view.findViewById(ViewIds.confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = couponListAdapter.getSelectedPosition();
                // Any negative selected position means no coupon, and the listener then receives
                // null.
                if (index >= 0) {
                    mListener.onCouponSelected(mCouponEntiries.get(index));
                } else {
                    mListener.onCouponSelected(null);
                }
                dismiss();
                // The stat's coupon code stays "" when nothing is selected or the selected entry
                // is null; for example, index -1 reports "".
                String couponCode ="";
                if(index>=0){
                    if(mCouponEntiries.get(index)!=null){
                        couponCode = mCouponEntiries.get(index).couponCode;
                    }
                }
                ArrayList<String> params = new ArrayList<String>();
                params.add(mListener.getPageId());
                params.add(couponCode);
                params.add(mListener.getExtraId());

                // Only source types 1, 2 and 3 report, each with its own event id. Any other type
                // sends nothing.
                if(mListener.getSourceType() == 2){
                    StatHelper.reportParams(276350, params);
                }else if(mListener.getSourceType()  == 1){
                    StatHelper.reportParams(275593, params);
                }else if (mListener.getSourceType()  == 3){
                    StatHelper.reportParams(84410, params);
                }
            }
        });
        View closeButton = view.findViewById(ViewIds.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.close();
                dismiss();
            }
        });
        super.setContentView(view);
    }


    @Override
    protected void onDismiss() {
        super.onDismiss();

        // Bring the host activity back to the front
        Intent intent = new Intent(mContext, mContext.getClass());
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing instance of that activity class in the
        // task to the top instead of creating another. A new instance is made only if none exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

}
