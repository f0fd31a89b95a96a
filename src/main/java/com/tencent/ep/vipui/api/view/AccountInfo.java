package com.tencent.ep.vipui.api.view;

import android.view.View;

import com.tencent.ep.vipui.api.page.ItemConfig;

import java.util.List;

import app.product.ProductInfo;

/**
 * Account shown on a vip header card (MineAccountView, MyHeaderCardView): login state, the
 * membership flags, the membership the card is for (vipType) and the card's style.
 */
public class AccountInfo {

    public boolean isLogin;

    /** How the account signed in, e.g. 1 or 2 (the card shows a matching login mark). */
    public int loginType;

    /** Membership flags; a flag counts only together with the matching vipType: 1, 2 or 3. */
    public boolean isVip;
    public boolean isImaxSvip;
    public boolean isSvip;

    public int vipType;

    public String vipInfoText;

    public ItemConfig style;

    /** Taps on the account area, and on the face while logged out. */
    public View.OnClickListener loginClickListener;

    public View.OnClickListener buyClickListener;

    public ExtraInfo extraInfo;

    /** Hears the card's product load (VipHeadView): its start, then the list, which may be null or empty. */
    public Callbacks callbacks;

    public interface Callbacks {
        ProductCallback productCallback();
    }

    public interface ProductCallback {
        void onLoadStart();

        void onLoaded(List<ProductInfo> products);
    }

    /** Extra data of the card that goes into its click reports. */
    public interface ExtraInfo {
        String getReportValue();
    }
}
