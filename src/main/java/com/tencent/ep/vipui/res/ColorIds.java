package com.tencent.ep.vipui.res;

import com.tencent.gallerymanager.R;

/** Colors of the vip UI, one holder for the names its files import under many packages. */
public final class ColorIds {
    public static final int epvip_pay_unselect = R.color.epvip_pay_unselect;
    public static final int epvip_qq_pay_select = R.color.epvip_qq_pay_select;
    public static final int epvip_transparent = R.color.epvip_transparent;
    public static final int epvip_wx_pay_select = R.color.epvip_wx_pay_select;

    private ColorIds() {
    }
}
