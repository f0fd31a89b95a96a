/*
 * Copies Android resource IDs from this module's generated R class into same-named static fields
 * of holder classes nested in RProxy, such as anim, color, dimen, drawable, id, layout, string,
 * style and styleable. The only work is done by init, which writes one field per line and reads
 * nothing back. Code that reads those RProxy fields sees these IDs only after init has run, and
 * until then sees whatever the fields held before. Calling init again writes the same values
 * again. Each field takes its name from the resource it copies, which ties every line to a
 * resource of that exact name in R.
 */
package com.raltara.ui.api;

import com.raltara.ui.R;
import com.raltara.ui.api.RProxy.*;

/**
 * Holds no state of its own. Every write in init goes to fields reached through the RProxy
 * nested-class import. Because the targets are plain field assignments and not calls, the only
 * effect of this class is the values left in those fields.
 */
public class WifiRImpl implements RProxy.Impl {

    /**
     * The annotation makes the compiler check that init matches the method declared by
     * RProxy.Impl. If that interface renames or re-types the method, this class stops compiling
     * instead of silently adding an unrelated method.
     */
    @Override
    public void init() {
        // R.anim values are int IDs naming animation resources, not animation objects. Each line
        // writes a different field and no line reads a field, so the order of these assignments
        // has no effect. Each resource needs both a field in the RProxy holder and a matching
        // resource in R. Without either one, the line does not compile. A holder field that has no
        // line here keeps whatever value it held before init ran.
        anim.pelmelix_wifi_decelerate_cubic = R.anim.pelmelix_wifi_decelerate_cubic;
        anim.pelmelix_wifi_dialog_enter     = R.anim.pelmelix_wifi_dialog_enter;
        anim.pelmelix_wifi_dialog_exit      = R.anim.pelmelix_wifi_dialog_exit;
        anim.pelmelix_wifi_secure_rotate    = R.anim.pelmelix_wifi_secure_rotate;
        // R.color values are resource IDs, not ARGB color values. Code that reads
        // color.pelmelix_wifi_* still has to resolve the ID through a Context or Resources, and an
        // ID passed where a color int is expected would be drawn as a meaningless color. Since the
        // ID is resolved at runtime, a color overridden for another configuration takes effect
        // without any change to this line.
        color.pelmelix_wifi_bg_color                                   = R.color.pelmelix_wifi_bg_color;
        color.pelmelix_wifi_custom_main_color                          = R.color.pelmelix_wifi_custom_main_color;
        color.pelmelix_wifi_dialog_btn_bg_color                        = R.color.pelmelix_wifi_dialog_btn_bg_color;
        color.pelmelix_wifi_dialog_btn_text_color                      = R.color.pelmelix_wifi_dialog_btn_text_color;
        color.pelmelix_wifi_dialog_des_color                           = R.color.pelmelix_wifi_dialog_des_color;
        color.pelmelix_wifi_dialog_hint                                = R.color.pelmelix_wifi_dialog_hint;
        color.pelmelix_wifi_dlg_edittext_border_color                  = R.color.pelmelix_wifi_dlg_edittext_border_color;
        color.pelmelix_wifi_gray                                       = R.color.pelmelix_wifi_gray;
        color.pelmelix_wifi_item_header_bg                             = R.color.pelmelix_wifi_item_header_bg;
        color.pelmelix_wifi_item_latency_bg_color                      = R.color.pelmelix_wifi_item_latency_bg_color;
        color.pelmelix_wifi_item_ssid_color                            = R.color.pelmelix_wifi_item_ssid_color;
        color.pelmelix_wifi_security_button_bg                         = R.color.pelmelix_wifi_security_button_bg;
        color.pelmelix_wifi_security_header_checking1                  = R.color.pelmelix_wifi_security_header_checking1;
        color.pelmelix_wifi_security_header_checking2                  = R.color.pelmelix_wifi_security_header_checking2;
        color.pelmelix_wifi_security_header_high_danger                = R.color.pelmelix_wifi_security_header_high_danger;
        color.pelmelix_wifi_security_header_normal                     = R.color.pelmelix_wifi_security_header_normal;
        color.pelmelix_wifi_security_item_right_text_danger            = R.color.pelmelix_wifi_security_item_right_text_danger;
        color.pelmelix_wifi_security_item_right_text_safe              = R.color.pelmelix_wifi_security_item_right_text_safe;
        color.pelmelix_wifi_security_item_text                         = R.color.pelmelix_wifi_security_item_text;
        color.pelmelix_wifi_security_recommend_item_sub_text           = R.color.pelmelix_wifi_security_recommend_item_sub_text;
        color.pelmelix_wifi_security_recommend_item_text               = R.color.pelmelix_wifi_security_recommend_item_text;
        color.pelmelix_wifi_tab_selected_bg_color                      = R.color.pelmelix_wifi_tab_selected_bg_color;
        // Transparent and white are copied as IDs like every other color here. The holder gets the
        // ID of this module's own resource, not a platform color constant, so a value defined for
        // it in the module's resources is what callers resolve.
        color.pelmelix_wifi_transparent                                = R.color.pelmelix_wifi_transparent;
        color.pelmelix_wifi_white                                      = R.color.pelmelix_wifi_white;
        // R.dimen values are IDs. Lengths are only produced when resolved through Resources, which
        // applies the density and configuration in effect at that moment. A dimen resource that
        // holds a fraction or float instead of a length has to be read back with a matching
        // accessor, because the ID itself says nothing about the stored type.
        dimen.pelmelix_wifi_container_margin_top                       = R.dimen.pelmelix_wifi_container_margin_top;
        dimen.pelmelix_wifi_dialog_btn                                 = R.dimen.pelmelix_wifi_dialog_btn;
        dimen.pelmelix_wifi_dialog_content_text                        = R.dimen.pelmelix_wifi_dialog_content_text;
        dimen.pelmelix_wifi_dialog_footer_height                       = R.dimen.pelmelix_wifi_dialog_footer_height;
        dimen.pelmelix_wifi_dialog_height_percent                      = R.dimen.pelmelix_wifi_dialog_height_percent;
        dimen.pelmelix_wifi_dialog_margin_left_right                   = R.dimen.pelmelix_wifi_dialog_margin_left_right;
        dimen.pelmelix_wifi_dialog_margin_top_bottom                   = R.dimen.pelmelix_wifi_dialog_margin_top_bottom;
        dimen.pelmelix_wifi_dialog_margin_top_percent                  = R.dimen.pelmelix_wifi_dialog_margin_top_percent;
        dimen.pelmelix_wifi_dialog_min_height                          = R.dimen.pelmelix_wifi_dialog_min_height;
        dimen.pelmelix_wifi_dialog_title_text                          = R.dimen.pelmelix_wifi_dialog_title_text;
        dimen.pelmelix_wifi_dialog_width_percent                       = R.dimen.pelmelix_wifi_dialog_width_percent;
        dimen.pelmelix_wifi_item_best_icon_margin_left                 = R.dimen.pelmelix_wifi_item_best_icon_margin_left;
        dimen.pelmelix_wifi_item_button_margin_left                    = R.dimen.pelmelix_wifi_item_button_margin_left;
        dimen.pelmelix_wifi_item_button_margin_right                   = R.dimen.pelmelix_wifi_item_button_margin_right;
        dimen.pelmelix_wifi_item_button_text_size                      = R.dimen.pelmelix_wifi_item_button_text_size;
        dimen.pelmelix_wifi_item_des_padding                           = R.dimen.pelmelix_wifi_item_des_padding;
        dimen.pelmelix_wifi_item_height                                = R.dimen.pelmelix_wifi_item_height;
        // This is a separate resource ID of its own and not derived from the entry above it. Code
        // that picks between the two reads each field by name, so both lines must stay present for
        // either choice to resolve.
        dimen.pelmelix_wifi_item_height_landscape                      = R.dimen.pelmelix_wifi_item_height_landscape;
        dimen.pelmelix_wifi_item_image_margin_left                     = R.dimen.pelmelix_wifi_item_image_margin_left;
        dimen.pelmelix_wifi_item_image_margin_right                    = R.dimen.pelmelix_wifi_item_image_margin_right;
        dimen.pelmelix_wifi_item_inside_margin                         = R.dimen.pelmelix_wifi_item_inside_margin;
        dimen.pelmelix_wifi_item_star_inside_padding                   = R.dimen.pelmelix_wifi_item_star_inside_padding;
        dimen.pelmelix_wifi_list_item_ssid_max_width                   = R.dimen.pelmelix_wifi_list_item_ssid_max_width;
        dimen.pelmelix_wifi_no_text                                    = R.dimen.pelmelix_wifi_no_text;
        dimen.pelmelix_wifi_poi_margin_left                            = R.dimen.pelmelix_wifi_poi_margin_left;
        dimen.pelmelix_wifi_ssid_text_size                             = R.dimen.pelmelix_wifi_ssid_text_size;
        dimen.pelmelix_wifi_star_margin_left                           = R.dimen.pelmelix_wifi_star_margin_left;
        dimen.pelmelix_wifi_star_size                                  = R.dimen.pelmelix_wifi_star_size;
        dimen.pelmelix_wifi_window_height_margin                       = R.dimen.pelmelix_wifi_window_height_margin;
        dimen.pelmelix_wifi_window_height_percent                      = R.dimen.pelmelix_wifi_window_height_percent;
        dimen.pelmelix_wifi_window_width_margin                        = R.dimen.pelmelix_wifi_window_width_margin;
        dimen.pelmelix_wifi_window_width_percent                       = R.dimen.pelmelix_wifi_window_width_percent;
        // R.drawable values are IDs for drawable resources of any kind, XML shapes and selectors
        // as well as images. The holder stores only the ID, so loading and any state-list
        // behaviour happen in whichever code later resolves it.
        drawable.pelmelix_wifi_banner_button_shape                     = R.drawable.pelmelix_wifi_banner_button_shape;
        drawable.pelmelix_wifi_banner_progress_selector                = R.drawable.pelmelix_wifi_banner_progress_selector;
        drawable.pelmelix_wifi_banner_progress_text_selector           = R.drawable.pelmelix_wifi_banner_progress_text_selector;
        drawable.pelmelix_wifi_bg                                     = R.drawable.pelmelix_wifi_bg;
        drawable.pelmelix_wifi_common_alert_bg                         = R.drawable.pelmelix_wifi_common_alert_bg;
        drawable.pelmelix_wifi_common_alert_btn_right_pressed          = R.drawable.pelmelix_wifi_common_alert_btn_right_pressed;
        drawable.pelmelix_wifi_common_dialog_brand                     = R.drawable.pelmelix_wifi_common_dialog_brand;
        drawable.pelmelix_wifi_common_dialog_btn_left                  = R.drawable.pelmelix_wifi_common_dialog_btn_left;
        drawable.pelmelix_wifi_connecting                              = R.drawable.pelmelix_wifi_connecting;
        drawable.pelmelix_wifi_dlg_edittext_border                     = R.drawable.pelmelix_wifi_dlg_edittext_border;
        drawable.pelmelix_wifi_dlg_left_btn_selected_bg                = R.drawable.pelmelix_wifi_dlg_left_btn_selected_bg;
        drawable.pelmelix_wifi_dlg_left_btn_selector                   = R.drawable.pelmelix_wifi_dlg_left_btn_selector;
        drawable.pelmelix_wifi_dlg_right_btn_selected_bg               = R.drawable.pelmelix_wifi_dlg_right_btn_selected_bg;
        drawable.pelmelix_wifi_dlg_right_btn_selector                  = R.drawable.pelmelix_wifi_dlg_right_btn_selector;
        drawable.pelmelix_wifi_fai_icon                                = R.drawable.pelmelix_wifi_fai_icon;
        drawable.pelmelix_wifi_icon_gps_closed                         = R.drawable.pelmelix_wifi_icon_gps_closed;
        drawable.pelmelix_wifi_icon_no_wifi                            = R.drawable.pelmelix_wifi_icon_no_wifi;
        drawable.pelmelix_wifi_icon_wifi_closed                        = R.drawable.pelmelix_wifi_icon_wifi_closed;
        drawable.pelmelix_wifi_item_button_shape                       = R.drawable.pelmelix_wifi_item_button_shape;
        drawable.pelmelix_wifi_item_button_shape_pressed               = R.drawable.pelmelix_wifi_item_button_shape_pressed;
        drawable.pelmelix_wifi_item_connect_button_selector            = R.drawable.pelmelix_wifi_item_connect_button_selector;
        drawable.pelmelix_wifi_item_latency_bg                         = R.drawable.pelmelix_wifi_item_latency_bg;
        drawable.pelmelix_wifi_item_receive_button_bg                  = R.drawable.pelmelix_wifi_item_receive_button_bg;
        drawable.pelmelix_wifi_logo                                    = R.drawable.pelmelix_wifi_logo;
        drawable.pelmelix_wifi_partner_icon                            = R.drawable.pelmelix_wifi_partner_icon;
        drawable.pelmelix_wifi_permission_button_shape                 = R.drawable.pelmelix_wifi_permission_button_shape;
        drawable.pelmelix_wifi_secure_item_loading                     = R.drawable.pelmelix_wifi_secure_item_loading;
        drawable.pelmelix_wifi_star_off                                = R.drawable.pelmelix_wifi_star_off;
        drawable.pelmelix_wifi_star_on                                 = R.drawable.pelmelix_wifi_star_on;
        drawable.pelmelix_wifi_subway_tag                              = R.drawable.pelmelix_wifi_subway_tag;
        drawable.pelmelix_wifi_tab_selected_bg                         = R.drawable.pelmelix_wifi_tab_selected_bg;
        drawable.pelmelix_wifi_tag                                     = R.drawable.pelmelix_wifi_tag;
        drawable.pelmelix_wifi_tick_icon                               = R.drawable.pelmelix_wifi_tick_icon;
        drawable.pelmelix_wifi_title_back                              = R.drawable.pelmelix_wifi_title_back;
        drawable.pelmelix_wifi_title_gradient                          = R.drawable.pelmelix_wifi_title_gradient;
        drawable.pelmelix_wifi_vip_icon                                = R.drawable.pelmelix_wifi_vip_icon;
        // These numbered drawables are separate IDs with no arithmetic link between them.
        // Generated resource IDs are not guaranteed to be consecutive or ordered by name, so code
        // that wants, for example, the third image of a series has to read the third named field
        // and not add 2 to the first ID. The same rule holds for the _5_ and config_ groups that
        // follow.
        drawable.pelmelix_wifi_wifi_1_1                                = R.drawable.pelmelix_wifi_wifi_1_1;
        drawable.pelmelix_wifi_wifi_1_2                                = R.drawable.pelmelix_wifi_wifi_1_2;
        drawable.pelmelix_wifi_wifi_1_3                                = R.drawable.pelmelix_wifi_wifi_1_3;
        drawable.pelmelix_wifi_wifi_1_4                                = R.drawable.pelmelix_wifi_wifi_1_4;
        drawable.pelmelix_wifi_wifi_5_1                                = R.drawable.pelmelix_wifi_wifi_5_1;
        drawable.pelmelix_wifi_wifi_5_2                                = R.drawable.pelmelix_wifi_wifi_5_2;
        drawable.pelmelix_wifi_wifi_5_3                                = R.drawable.pelmelix_wifi_wifi_5_3;
        drawable.pelmelix_wifi_wifi_5_4                                = R.drawable.pelmelix_wifi_wifi_5_4;
        drawable.pelmelix_wifi_wifi_config_1                           = R.drawable.pelmelix_wifi_wifi_config_1;
        drawable.pelmelix_wifi_wifi_config_2                           = R.drawable.pelmelix_wifi_wifi_config_2;
        drawable.pelmelix_wifi_wifi_config_3                           = R.drawable.pelmelix_wifi_wifi_config_3;
        drawable.pelmelix_wifi_wifi_config_4                           = R.drawable.pelmelix_wifi_wifi_config_4;
        // These two drawable lines sit after the numbered series but belong to the same group.
        // Their position in the sequence has no meaning, because every line writes its own field.
        drawable.pelmelix_wifi_accelerate_outer                        = R.drawable.pelmelix_wifi_accelerate_outer;
        drawable.pelmelix_wifi_download_guide_bg                       = R.drawable.pelmelix_wifi_download_guide_bg;
        // R.id values identify views inside layouts and are the values passed to findViewById. An
        // ID only finds a view when the inflated layout actually declares a view with that ID. A
        // lookup in a layout that does not declare it returns null instead of failing here.
        id.pelmelix_wifi_banner_button                                 = R.id.pelmelix_wifi_banner_button;
        id.pelmelix_wifi_banner_progress                               = R.id.pelmelix_wifi_banner_progress;
        id.pelmelix_wifi_banner_progress_text                          = R.id.pelmelix_wifi_banner_progress_text;
        id.pelmelix_wifi_bottom_anchor                                 = R.id.pelmelix_wifi_bottom_anchor;
        id.pelmelix_wifi_bottom_banner                                 = R.id.pelmelix_wifi_bottom_banner;
        id.pelmelix_wifi_bottom_icon                                   = R.id.pelmelix_wifi_bottom_icon;
        id.pelmelix_wifi_connect                                       = R.id.pelmelix_wifi_connect;
        id.pelmelix_wifi_description                                   = R.id.pelmelix_wifi_description;
        id.pelmelix_wifi_dialog_brand_border                           = R.id.pelmelix_wifi_dialog_brand_border;
        id.pelmelix_wifi_dlg_btn_negative                              = R.id.pelmelix_wifi_dlg_btn_negative;
        id.pelmelix_wifi_dlg_btn_positive                              = R.id.pelmelix_wifi_dlg_btn_positive;
        id.pelmelix_wifi_dlg_message                                   = R.id.pelmelix_wifi_dlg_message;
        id.pelmelix_wifi_dlg_title_txt                                 = R.id.pelmelix_wifi_dlg_title_txt;
        id.pelmelix_wifi_frag_container                                = R.id.pelmelix_wifi_frag_container;
        id.pelmelix_wifi_latency_layout                                = R.id.pelmelix_wifi_latency_layout;
        id.pelmelix_wifi_list_empty_hint                               = R.id.pelmelix_wifi_list_empty_hint;
        id.pelmelix_wifi_list_header_line_for_security                 = R.id.pelmelix_wifi_list_header_line_for_security;
        id.pelmelix_wifi_list_header_rotate                            = R.id.pelmelix_wifi_list_header_rotate;
        id.pelmelix_wifi_list_header_text                              = R.id.pelmelix_wifi_list_header_text;
        id.pelmelix_wifi_listview                                      = R.id.pelmelix_wifi_listview;
        id.pelmelix_wifi_permission_layout                             = R.id.pelmelix_wifi_permission_layout;
        id.pelmelix_wifi_permission_layout_btn                         = R.id.pelmelix_wifi_permission_layout_btn;
        id.pelmelix_wifi_permission_layout_des                         = R.id.pelmelix_wifi_permission_layout_des;
        id.pelmelix_wifi_permission_layout_icon                        = R.id.pelmelix_wifi_permission_layout_icon;
        id.pelmelix_wifi_permission_layout_title                       = R.id.pelmelix_wifi_permission_layout_title;
        id.pelmelix_wifi_permission_layout_upgrade                     = R.id.pelmelix_wifi_permission_layout_upgrade;
        id.pelmelix_wifi_quality                                       = R.id.pelmelix_wifi_quality;
        id.pelmelix_wifi_score                                         = R.id.pelmelix_wifi_score;
        // The five star IDs are independent values, just like the numbered drawables. Code that
        // loops over stars has to gather these five fields explicitly, because no formula links
        // star1 to star5.
        id.pelmelix_wifi_star1                                         = R.id.pelmelix_wifi_star1;
        id.pelmelix_wifi_star2                                         = R.id.pelmelix_wifi_star2;
        id.pelmelix_wifi_star3                                         = R.id.pelmelix_wifi_star3;
        id.pelmelix_wifi_star4                                         = R.id.pelmelix_wifi_star4;
        id.pelmelix_wifi_star5                                         = R.id.pelmelix_wifi_star5;
        id.pelmelix_wifi_title_back_text                               = R.id.pelmelix_wifi_title_back_text;
        id.pelmelix_wifi_title_text                                    = R.id.pelmelix_wifi_title_text;
        id.pelmelix_wifi_tv                                            = R.id.pelmelix_wifi_tv;
        id.pelmelix_wifi_wifi_icon                                     = R.id.pelmelix_wifi_wifi_icon;
        // The three dialog IDs here follow the earlier id block without a break. They are copied
        // the same way, so their place near the end of the id group affects nothing.
        id.pelmelix_wifi_dlg_common                                    = R.id.pelmelix_wifi_dlg_common;
        id.pelmelix_wifi_dlg_password                                  = R.id.pelmelix_wifi_dlg_password;
        id.pelmelix_wifi_dlg_edittext                                  = R.id.pelmelix_wifi_dlg_edittext;
        id.pelmelix_wifi_dl_guide_btn                                  = R.id.pelmelix_wifi_dl_guide_btn;
        id.pelmelix_wifi_dl_guide_progress                             = R.id.pelmelix_wifi_dl_guide_progress;
        id.pelmelix_wifi_dl_guide_progress_text                        = R.id.pelmelix_wifi_dl_guide_progress_text;
        // The booster and boost_done IDs are assigned only here. A view declared with any of these
        // IDs can be found through the RProxy holder only after init has run.
        id.pelmelix_wifi_booster_tx_primary                            = R.id.pelmelix_wifi_booster_tx_primary;
        id.pelmelix_wifi_boosting_tv                                   = R.id.pelmelix_wifi_boosting_tv;
        id.pelmelix_wifi_boosting_dot                                  = R.id.pelmelix_wifi_boosting_dot;
        id.pelmelix_wifi_booster_tx_tips                               = R.id.pelmelix_wifi_booster_tx_tips;
        id.pelmelix_wifi_booster_btn_tv                                = R.id.pelmelix_wifi_booster_btn_tv;
        id.pelmelix_wifi_booster_btn_progress                          = R.id.pelmelix_wifi_booster_btn_progress;
        id.pelmelix_wifi_booster_progress_tv                           = R.id.pelmelix_wifi_booster_progress_tv;
        id.pelmelix_wifi_booster_arc_progress                          = R.id.pelmelix_wifi_booster_arc_progress;
        id.pelmelix_wifi_boost_done_tv_container                       = R.id.pelmelix_wifi_boost_done_tv_container;
        id.pelmelix_wifi_boost_done_tv                                 = R.id.pelmelix_wifi_boost_done_tv;
        // This is the last view ID copied. Any new view ID needed through the holder must get both
        // a field in RProxy's id class and a line in this block.
        id.pelmelix_wifi_download_back_iv                              = R.id.pelmelix_wifi_download_back_iv;
        // The layout resources use a wifi_sdk_ prefix instead of pelmelix_wifi_. Both sides of each
        // line here use that same prefix, and a rename in the resources has to be made on both
        // sides.
        layout.wifi_sdk_activity_fragment              = R.layout.wifi_sdk_activity_fragment;
        layout.wifi_sdk_activity_main_full             = R.layout.wifi_sdk_activity_main_full;
        layout.wifi_sdk_activity_title                 = R.layout.wifi_sdk_activity_title;
        layout.wifi_sdk_dialog_base                    = R.layout.wifi_sdk_dialog_base;
        layout.wifi_sdk_dialog_common                  = R.layout.wifi_sdk_dialog_common;
        layout.wifi_sdk_list_item_header               = R.layout.wifi_sdk_list_item_header;
        layout.wifi_sdk_list_view_item                 = R.layout.wifi_sdk_list_view_item;
        layout.wifi_sdk_activity_guide                 = R.layout.wifi_sdk_activity_guide;
        layout.wifi_sdk_activity_booster               = R.layout.wifi_sdk_activity_booster;
        // R.string values are IDs, and the text for the current locale is only chosen when the ID
        // is resolved through a Context or Resources. An ID passed directly to a method that
        // expects a CharSequence would go through an overload that takes an int, or fail to
        // compile, depending on the callee. Each of these lines stays valid only while a string of
        // exactly this name exists in the module's resources.
        string.pelmelix_wifi_banner_btn_install                        = R.string.pelmelix_wifi_banner_btn_install;
        string.pelmelix_wifi_banner_btn_no_wifi                        = R.string.pelmelix_wifi_banner_btn_no_wifi;
        string.pelmelix_wifi_cancel                                    = R.string.pelmelix_wifi_cancel;
        string.pelmelix_wifi_connect                                   = R.string.pelmelix_wifi_connect;
        string.pelmelix_wifi_connect_limited_wifi_download_now         = R.string.pelmelix_wifi_connect_limited_wifi_download_now;
        string.pelmelix_wifi_connect_limited_wifi_text                 = R.string.pelmelix_wifi_connect_limited_wifi_text;
        string.pelmelix_wifi_connect_limited_wifi_title                = R.string.pelmelix_wifi_connect_limited_wifi_title;
        string.pelmelix_wifi_connection_authenticating                 = R.string.pelmelix_wifi_connection_authenticating;
        string.pelmelix_wifi_connection_connecting                     = R.string.pelmelix_wifi_connection_connecting;
        string.pelmelix_wifi_connection_fail                           = R.string.pelmelix_wifi_connection_fail;
        // Copied as a plain ID like its neighbours. Any format arguments this string takes are
        // supplied by the code that resolves it, not here.
        string.pelmelix_wifi_connection_ip                             = R.string.pelmelix_wifi_connection_ip;
        string.pelmelix_wifi_connection_success                        = R.string.pelmelix_wifi_connection_success;
        string.pelmelix_wifi_disconnect                                = R.string.pelmelix_wifi_disconnect;
        string.pelmelix_wifi_disconnect_msg                            = R.string.pelmelix_wifi_disconnect_msg;
        string.pelmelix_wifi_download_wifi_manager_tip                 = R.string.pelmelix_wifi_download_wifi_manager_tip;
        string.pelmelix_wifi_enable_wlan_fail_tips                     = R.string.pelmelix_wifi_enable_wlan_fail_tips;
        string.pelmelix_wifi_gps_closed_btn                            = R.string.pelmelix_wifi_gps_closed_btn;
        string.pelmelix_wifi_gps_closed_des                            = R.string.pelmelix_wifi_gps_closed_des;
        string.pelmelix_wifi_gps_closed_title                          = R.string.pelmelix_wifi_gps_closed_title;
        string.pelmelix_wifi_install                                   = R.string.pelmelix_wifi_install;
        string.pelmelix_wifi_next_time_say                             = R.string.pelmelix_wifi_next_time_say;
        string.pelmelix_wifi_no_location_permission_btn                = R.string.pelmelix_wifi_no_location_permission_btn;
        string.pelmelix_wifi_no_location_permission_des                = R.string.pelmelix_wifi_no_location_permission_des;
        string.pelmelix_wifi_no_location_permission_title              = R.string.pelmelix_wifi_no_location_permission_title;
        string.pelmelix_wifi_no_wifi_btn                               = R.string.pelmelix_wifi_no_wifi_btn;
        string.pelmelix_wifi_no_wifi_des                               = R.string.pelmelix_wifi_no_wifi_des;
        string.pelmelix_wifi_no_wifi_title                             = R.string.pelmelix_wifi_no_wifi_title;
        string.pelmelix_wifi_ok                                        = R.string.pelmelix_wifi_ok;
        string.pelmelix_wifi_see_more_wifi                             = R.string.pelmelix_wifi_see_more_wifi;
        string.pelmelix_wifi_tips                                      = R.string.pelmelix_wifi_tips;
        string.pelmelix_wifi_updating_list                             = R.string.pelmelix_wifi_updating_list;
        string.pelmelix_wifi_upgrade_wifi_manager                      = R.string.pelmelix_wifi_upgrade_wifi_manager;
        string.pelmelix_wifi_wifi_closed_btn                           = R.string.pelmelix_wifi_wifi_closed_btn;
        string.pelmelix_wifi_wifi_closed_des                           = R.string.pelmelix_wifi_wifi_closed_des;
        string.pelmelix_wifi_wifi_closed_title                         = R.string.pelmelix_wifi_wifi_closed_title;
        // The subway, quality, count_limit and leak_network strings below are ordinary string IDs.
        // Their grouping by name prefix is only a naming convention, and nothing here enforces
        // which of them a caller chooses.
        string.pelmelix_wifi_subway_hint                               = R.string.pelmelix_wifi_subway_hint;
        string.pelmelix_wifi_subway_null                               = R.string.pelmelix_wifi_subway_null;
        string.pelmelix_wifi_subway_downloaded                         = R.string.pelmelix_wifi_subway_downloaded;
        string.pelmelix_wifi_subway_installed                          = R.string.pelmelix_wifi_subway_installed;
        string.pelmelix_wifi_download                                  = R.string.pelmelix_wifi_download;
        string.pelmelix_wifi_open                                      = R.string.pelmelix_wifi_open;
        string.pelmelix_wifi_download_after_connect_title              = R.string.pelmelix_wifi_download_after_connect_title;
        string.pelmelix_wifi_quality_null                              = R.string.pelmelix_wifi_quality_null;
        string.pelmelix_wifi_quality_downloaded                        = R.string.pelmelix_wifi_quality_downloaded;
        string.pelmelix_wifi_quality_installed                         = R.string.pelmelix_wifi_quality_installed;
        string.pelmelix_wifi_count_limit_installed                     = R.string.pelmelix_wifi_count_limit_installed;
        string.pelmelix_wifi_leak_network_null                         = R.string.pelmelix_wifi_leak_network_null;
        string.pelmelix_wifi_download_after_connect_msg                = R.string.pelmelix_wifi_download_after_connect_msg;
        // The agree and cancel IDs here are distinct from pelmelix_wifi_cancel earlier in this
        // group. Each name is its own resource, and replacing one with the other changes which
        // text callers resolve.
        string.pelmelix_wifi_dlg_agree                                 = R.string.pelmelix_wifi_dlg_agree;
        string.pelmelix_wifi_dlg_cancel                                = R.string.pelmelix_wifi_dlg_cancel;
        string.pelmelix_wifi_title_main                                = R.string.pelmelix_wifi_title_main;
        string.pelmelix_wifi_title_booster                             = R.string.pelmelix_wifi_title_booster;
        string.pelmelix_wifi_boost_primary                             = R.string.pelmelix_wifi_boost_primary;
        string.pelmelix_wifi_boost_primary_done                        = R.string.pelmelix_wifi_boost_primary_done;
        // R.style values are IDs of style or theme resources. Whatever code takes this ID applies
        // it, and the second entry names a style in its own right and is not computed from the
        // first.
        style.pelmelix_wifi_wifiDialog                                 = R.style.pelmelix_wifi_wifiDialog;
        style.pelmelix_wifi_wifiDialog_animation                       = R.style.pelmelix_wifi_wifiDialog_animation;

        // R.styleable entries are int arrays, unlike the int IDs in every group above. Assigning
        // one copies the array reference, so the holder field and R share a single array object.
        // Writing into that array through the holder would also change it for any code that reads
        // it from R.
        styleable.pelmelix_wifi_ArcProgress = R.styleable.pelmelix_wifi_ArcProgress;
        // These are index positions into the ArcProgress array above, not attribute IDs. They are
        // only valid against that same array, so the array and its indices must always come from
        // the same R. For example, attributes obtained with styleable.pelmelix_wifi_ArcProgress are
        // read back by passing styleable.pelmelix_wifi_ArcProgress_arcBorderWidth as the index.
        styleable.pelmelix_wifi_ArcProgress_arcBorderWidth = R.styleable.pelmelix_wifi_ArcProgress_arcBorderWidth;
        styleable.pelmelix_wifi_ArcProgress_arcRadius = R.styleable.pelmelix_wifi_ArcProgress_arcRadius;
        styleable.pelmelix_wifi_ArcProgress_arcDegree = R.styleable.pelmelix_wifi_ArcProgress_arcDegree;
        styleable.pelmelix_wifi_ArcProgress_arcStartAngle = R.styleable.pelmelix_wifi_ArcProgress_arcStartAngle;
        // The start and end color indices are positions in the same array as the other ArcProgress
        // indices. Reading attributes with one of them yields values defined for that attribute in
        // the layout or style being read.
        styleable.pelmelix_wifi_ArcProgress_arcStartColor = R.styleable.pelmelix_wifi_ArcProgress_arcStartColor;
        styleable.pelmelix_wifi_ArcProgress_arcEndColor = R.styleable.pelmelix_wifi_ArcProgress_arcEndColor;
        // Each index copies the value generated for its attribute name, so a change to the
        // generated index values reaches the holder with no edit here. A new attribute added to
        // ArcProgress gets its own index field in R, and code can only reach it through the holder
        // once a field and a matching line exist.
        styleable.pelmelix_wifi_ArcProgress_arcBackgroundColor = R.styleable.pelmelix_wifi_ArcProgress_arcBackgroundColor;
    }
}
