/*
 * Coupon offer panel. bind fills a price, name, spend-threshold line, expiry line and three
 * message lines from a ShowCoupon, using built-in Chinese defaults when the coupon's own texts are
 * empty. initViews wires the two buttons to a DiscountListener. The expiry shown depends on
 * expireType: 2 counts expireDay days from now, and any other value uses the fixed expireTime.
 * Clicks are ignored until a listener is set.
 */
package com.tencent.ep.vipui.api.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;

import vip.coupon.ShowCoupon;

import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPresenter;
import vip.pay.TypefaceLoader;
import vip.pay.core.VipManager;

import java.text.DecimalFormat;

public class DiscountView extends FrameLayout {
    private Button cancelButton;
    private Button selectButton;
    private TextView priceView;
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    private TextView msg1View;
    private TextView msg2View;
    private TextView msg3View;
    public DiscountListener listener;

    public DiscountView(Context context) {
        super(context);
        initViews(context);

    }

    /**
     * Inflates with the context from VipManager.resolveContext. Each button reads the listener
     * field at click time.
     */
    private void initViews(Context context) {
        VipManager vipManager = VipManager.getInstance();
        context = vipManager.resolveContext(context);
        View view = LayoutInflater.from(context).inflate(LayoutIds.epvip_layout_discount, null);
        addView(view);
        cancelButton = view.findViewById(ViewIds.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        selectButton = view.findViewById(ViewIds.select);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect();
                }
            }
        });
        priceView = view.findViewById(ViewIds.price);
        title1View = view.findViewById(ViewIds.title1);
        title2View = view.findViewById(ViewIds.title2);
        title3View = view.findViewById(ViewIds.title3);

        msg1View = view.findViewById(ViewIds.msg1);
        msg2View = view.findViewById(ViewIds.msg2);
        msg3View = view.findViewById(ViewIds.msg3);
    }

    /**
     * A null listener or coupon returns before any view changes. Otherwise the listener is
     * replaced and every text view is rewritten, since each field has a fallback.
     */
    public void bind(ShowCoupon coupon, DiscountListener listener) {
        if (listener == null) {
            return;
        }
        if (coupon == null) {
            return;
        }
        this.listener = listener;
        // Same pattern as the coupon banner: no grouping and no trailing zeros, so 20 shows as
        // "20" and 9.5 as "9.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        String priceText = decimalFormat.format(coupon.amount);
        priceView.setText(String.valueOf(priceText));
        priceView.setTypeface(TypefaceLoader.getTypeface());

        title1View.setText(coupon.couponName);

        String discountText = decimalFormat.format(coupon.discountOn);
        title2View.setText("满" + discountText + "减" + priceText);

        // Type 2 is relative: expireDay days in seconds are added to the current Unix time in
        // seconds, so expireDay 7 adds 604800. Other types pass expireTime to formatDate directly,
        // so it must be in that same seconds unit for the date to match.
        if (coupon.expireType == 2) {
            title3View.setText(VipCenterPresenter.formatDate((coupon.expireDay * 24 * 60 * 60) + (System.currentTimeMillis() / 1000)) + "前有效");
        } else {
            title3View.setText(VipCenterPresenter.formatDate(coupon.expireTime) + "前有效");
        }
        // Each message falls back to a default built from the formatted price when the coupon's
        // doc is empty. For example, amount 20 gives "现在开通会员可立减20元" on the second line.
        if (!TextUtils.isEmpty(coupon.doc1)) {
            msg1View.setText(coupon.doc1);
        } else {
            msg1View.setText("赠送你一张会员" + priceText + "元抵扣券");
        }
        if (!TextUtils.isEmpty(coupon.doc2)) {
            msg2View.setText(coupon.doc2);
        } else {
            msg2View.setText("现在开通会员可立减" + priceText + "元");
        }
        // Without doc3, the third line uses the same expiry rule as title3, recomputed from the
        // current time.
        if (!TextUtils.isEmpty(coupon.doc3)) {
            msg3View.setText(coupon.doc3);
        } else if (coupon.expireType == 2) {
            msg3View.setText("有效期至" + VipCenterPresenter.formatDate((coupon.expireDay * 24 * 60 * 60) + (System.currentTimeMillis() / 1000)));
        } else {
            msg3View.setText("有效期至" + VipCenterPresenter.formatDate(coupon.expireTime));
        }
        if (!TextUtils.isEmpty(coupon.leftBtnDoc)) {
            cancelButton.setText(coupon.leftBtnDoc);
        } else {
            cancelButton.setText("忍痛放弃");
        }
        if (!TextUtils.isEmpty(coupon.rightBtnDoc)) {
            selectButton.setText(coupon.rightBtnDoc);
        } else {
            selectButton.setText("立即购买");
        }
    }

    public interface DiscountListener {
        void cancel();

        void onSelect();


    }

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
