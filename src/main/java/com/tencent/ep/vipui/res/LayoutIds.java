package com.tencent.ep.vipui.res;

import com.tencent.gallerymanager.R;

/** Layouts of the vip UI, one holder for the names its files import under many packages. */
public final class LayoutIds {
    public static final int activity_pay_h5 = R.layout.activity_pay_h5;
    public static final int epvip_banner = R.layout.epvip_banner;
    public static final int epvip_deal_check_tips = R.layout.epvip_deal_check_tips;
    public static final int epvip_grid_item_welfare_view = R.layout.epvip_grid_item_welfare_view;
    public static final int epvip_header_card_view = R.layout.epvip_header_card_view;
    public static final int epvip_layout_coupon_banner = R.layout.epvip_layout_coupon_banner;
    public static final int epvip_layout_coupon_list_dialog = R.layout.epvip_layout_coupon_list_dialog;
    public static final int epvip_layout_coupon_list_item = R.layout.epvip_layout_coupon_list_item;
    public static final int epvip_layout_detention = R.layout.epvip_layout_detention;
    public static final int epvip_layout_discount = R.layout.epvip_layout_discount;
    public static final int epvip_layout_privilege_detail_page = R.layout.epvip_layout_privilege_detail_page;
    public static final int epvip_layout_privilege_dialog = R.layout.epvip_layout_privilege_dialog;
    public static final int epvip_layout_product_item = R.layout.epvip_layout_product_item;
    public static final int epvip_layout_product_select_dialog = R.layout.epvip_layout_product_select_dialog;
    public static final int epvip_layout_product_select_view = R.layout.epvip_layout_product_select_view;
    public static final int epvip_layout_protocol_check_dialog = R.layout.epvip_layout_protocol_check_dialog;
    public static final int epvip_layout_tab_title = R.layout.epvip_layout_tab_title;
    public static final int epvip_layout_vip_center_page = R.layout.epvip_layout_vip_center_page;
    public static final int epvip_plus_buy_success_page = R.layout.epvip_plus_buy_success_page;
    public static final int epvip_viewpager_item_privilege = R.layout.epvip_viewpager_item_privilege;
    public static final int epvip_vip_center_page_bottom = R.layout.epvip_vip_center_page_bottom;
    public static final int epvip_vipplus_app_detail_view = R.layout.epvip_vipplus_app_detail_view;
    public static final int epvip_vipplus_app_list_view = R.layout.epvip_vipplus_app_list_view;
    public static final int my_epvip_account_card_view = R.layout.my_epvip_account_card_view;

    private LayoutIds() {
    }
}
