package com.tencent.ep.vipui.res;

import com.tencent.gallerymanager.R;

/** Drawables of the vip UI, one holder for the names its files import under many packages. */
public final class VipDrawableIds {
    public static final int epviip_buttonback2 = R.drawable.epviip_buttonback2;
    public static final int epvip_app_list_bg = R.drawable.epvip_app_list_bg;
    public static final int epvip_arrow_down = R.drawable.epvip_arrow_down;
    public static final int epvip_arrow_up = R.drawable.epvip_arrow_up;
    public static final int epvip_black_long = R.drawable.epvip_black_long;
    public static final int epvip_black_radius = R.drawable.epvip_black_radius;
    public static final int epvip_card_common_bg = R.drawable.epvip_card_common_bg;
    public static final int epvip_face_avator = R.drawable.epvip_face_avator;
    public static final int epvip_face_avator_vip = R.drawable.epvip_face_avator_vip;
    public static final int epvip_face_avator_vip_qq = R.drawable.epvip_face_avator_vip_qq;
    public static final int epvip_face_avator_vip_wx = R.drawable.epvip_face_avator_vip_wx;
    public static final int epvip_gray_radius = R.drawable.epvip_gray_radius;
    public static final int epvip_pay_qq_select = R.drawable.epvip_pay_qq_select;
    public static final int epvip_pay_qq_unselect = R.drawable.epvip_pay_qq_unselect;
    public static final int epvip_pay_wx_select = R.drawable.epvip_pay_wx_select;
    public static final int epvip_pay_wx_unselect = R.drawable.epvip_pay_wx_unselect;
    public static final int epvip_privilege_nav_bg_selected = R.drawable.epvip_privilege_nav_bg_selected;
    public static final int epvip_product_select_back = R.drawable.epvip_product_select_back;
    public static final int epvip_product_unselect_back = R.drawable.epvip_product_unselect_back;
    public static final int epvip_qcion_img_backup = R.drawable.epvip_qcion_img_backup;
    public static final int epvip_right_text_bg = R.drawable.epvip_right_text_bg;
    public static final int epvip_tab_tv_bg_unselected = R.drawable.epvip_tab_tv_bg_unselected;
    public static final int epvip_unlogin_default_face = R.drawable.epvip_unlogin_default_face;
    public static final int epvip_vip_plus_app_detail_default_bg = R.drawable.epvip_vip_plus_app_detail_default_bg;
    public static final int epvip_vip_plus_app_list_default_bg = R.drawable.epvip_vip_plus_app_list_default_bg;
    public static final int epvip_vipplus_app_list_title = R.drawable.epvip_vipplus_app_list_title;
    public static final int epvip_vipplus_app_list_title_app_list = R.drawable.epvip_vipplus_app_list_title_app_list;
    public static final int epvip_white_radius = R.drawable.epvip_white_radius;

    private VipDrawableIds() {
    }
}
