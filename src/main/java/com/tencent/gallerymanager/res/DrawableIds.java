/*
 * Holds the int ids of drawable resources as public static final fields, so a drawable id can be
 * passed by field name. Most fields are compile-time constants set where they are declared. Eleven
 * fields are blank finals assigned in the static block at the end: the seven battery_ fields plus
 * ic_player_enlarge, ic_player_pause, ic_player_shrink and ic_player_start. Because they are blank
 * finals, they are not inlined into callers and cannot serve as switch case labels. Field names
 * are listed alphabetically, and the values rise strictly with them, so no two fields share an id.
 */
package com.tencent.gallerymanager.res;

/**
 * Drawable resource ids.
 */

public final class DrawableIds {

    /**
     * Within a run, values usually go up by one per field, with gaps where no field is declared.
     * For example, abc_btn_check_material is 2131230840 and the next field,
     * abc_btn_check_to_on_mtrl_000, is 2131230842.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230837;

    public static final int abc_action_bar_item_background_material = 2131230838;

    public static final int abc_btn_borderless_material = 2131230839;

    public static final int abc_btn_check_material = 2131230840;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230842;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230843;

    public static final int abc_btn_colored_material = 2131230844;

    public static final int abc_btn_default_mtrl_shape = 2131230845;

    public static final int abc_btn_radio_material = 2131230846;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230848;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230849;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230850;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230851;

    public static final int abc_cab_background_internal_bg = 2131230852;

    public static final int abc_cab_background_top_material = 2131230853;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230854;

    public static final int abc_control_background_material = 2131230855;

    public static final int abc_dialog_material_background = 2131230856;

    public static final int abc_edit_text_material = 2131230857;

    /**
     * The abc_ic_ run is unbroken from 2131230858 to 2131230876, one id per field.
     */
    public static final int abc_ic_ab_back_material = 2131230858;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230859;

    public static final int abc_ic_clear_material = 2131230860;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230861;

    public static final int abc_ic_go_search_api_material = 2131230862;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230863;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230864;

    public static final int abc_ic_menu_overflow_material = 2131230865;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230866;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230867;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230868;

    public static final int abc_ic_search_api_material = 2131230869;

    public static final int abc_ic_star_black_16dp = 2131230870;

    public static final int abc_ic_star_black_36dp = 2131230871;

    public static final int abc_ic_star_black_48dp = 2131230872;

    public static final int abc_ic_star_half_black_16dp = 2131230873;

    public static final int abc_ic_star_half_black_36dp = 2131230874;

    public static final int abc_ic_star_half_black_48dp = 2131230875;

    public static final int abc_ic_voice_search_api_material = 2131230876;

    /**
     * The holo list fields take consecutive values from 2131230877 to 2131230890. Keeping the
     * alphabetical order here keeps the values rising.
     */
    public static final int abc_item_background_holo_dark = 2131230877;

    public static final int abc_item_background_holo_light = 2131230878;

    public static final int abc_list_divider_material = 2131230879;

    public static final int abc_list_divider_mtrl_alpha = 2131230880;

    public static final int abc_list_focused_holo = 2131230881;

    public static final int abc_list_longpressed_holo = 2131230882;

    public static final int abc_list_pressed_holo_dark = 2131230883;

    public static final int abc_list_pressed_holo_light = 2131230884;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230885;

    public static final int abc_list_selector_background_transition_holo_light = 2131230886;

    public static final int abc_list_selector_disabled_holo_dark = 2131230887;

    public static final int abc_list_selector_disabled_holo_light = 2131230888;

    public static final int abc_list_selector_holo_dark = 2131230889;

    public static final int abc_list_selector_holo_light = 2131230890;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230891;

    public static final int abc_popup_background_mtrl_mult = 2131230892;

    public static final int abc_ratingbar_indicator_material = 2131230893;

    public static final int abc_ratingbar_material = 2131230894;

    public static final int abc_ratingbar_small_material = 2131230895;

    /**
     * The scrubber and seekbar fields fill 2131230896 to 2131230903 in order.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230896;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230897;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230898;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230899;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230900;

    public static final int abc_seekbar_thumb_material = 2131230901;

    public static final int abc_seekbar_tick_mark_material = 2131230902;

    public static final int abc_seekbar_track_material = 2131230903;

    public static final int abc_spinner_mtrl_am_alpha = 2131230904;

    public static final int abc_spinner_textfield_background_material = 2131230905;

    public static final int abc_switch_thumb_material = 2131230906;

    public static final int abc_switch_track_mtrl_alpha = 2131230907;

    public static final int abc_tab_indicator_material = 2131230908;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230909;

    /**
     * The text_select_handle fields come in dark and light pairs on consecutive ids, with dark
     * always one below light.
     */
    public static final int abc_text_cursor_material = 2131230910;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230911;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230912;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230913;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230914;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230915;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230916;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230917;

    public static final int abc_textfield_default_mtrl_alpha = 2131230918;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230919;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230920;

    public static final int abc_textfield_search_material = 2131230921;

    public static final int abc_vector_test = 2131230922;

    /**
     * avd_hide_password and avd_show_password sit at 2131230927 and 2131230928. The battery_ ids
     * assigned in the static block, 2131230937 to 2131230943, come next in value.
     */
    public static final int avd_hide_password = 2131230927;

    public static final int avd_show_password = 2131230928;

    /**
     * Declared without a value; the static block assigns 2131230937. Unlike the inline fields, it
     * is only known once the class has been initialized.
     */
    public static final int battery_10;

    public static final int battery_100;

    public static final int battery_20;

    public static final int battery_50;

    public static final int battery_80;

    public static final int battery_charging;

    public static final int battery_full;

    /**
     * The bg_ fields are not consecutive: 2131230960, 2131230961, 2131230990 and 2131230992.
     */
    public static final int bg_change_clarity_checked = 2131230960;

    public static final int bg_change_clarity_normal = 2131230961;

    public static final int bg_radius_4 = 2131230990;

    public static final int bg_retry = 2131230992;

    /**
     * The design_ fields run unbroken from 2131231171 to 2131231176.
     */
    public static final int design_bottom_navigation_item_background = 2131231171;

    public static final int design_fab_background = 2131231172;

    public static final int design_ic_visibility = 2131231173;

    public static final int design_ic_visibility_off = 2131231174;

    public static final int design_password_eye = 2131231175;

    public static final int design_snackbar_background = 2131231176;

    /**
     * ic_mtrl_chip_ takes 2131231404 to 2131231406, and the ic_palyer_ and ic_player_ fields carry
     * on from 2131231407.
     */
    public static final int ic_mtrl_chip_checked_black = 2131231404;

    public static final int ic_mtrl_chip_checked_circle = 2131231405;

    public static final int ic_mtrl_chip_close_circle = 2131231406;

    /**
     * The name is spelled ic_palyer_ as declared, and callers must use this exact spelling.
     */
    public static final int ic_palyer_brightness = 2131231407;

    public static final int ic_palyer_volume = 2131231408;

    public static final int ic_player_back = 2131231409;

    public static final int ic_player_center_start = 2131231410;

    /**
     * Four ic_player_ fields are assigned in the static block and fall between the inline values
     * by number. Together with ic_player_back, center_start and replay, they cover 2131231409 to
     * 2131231415 with no gap.
     */
    public static final int ic_player_enlarge;

    public static final int ic_player_pause;

    public static final int ic_player_replay = 2131231413;

    public static final int ic_player_shrink;

    public static final int ic_player_start;

    /**
     * loading is 2131231479, and each loadingNN equals 2131231480 plus NN for all thirty frames
     * from 00 to 29. For example, loading15 is 2131231495 and loading29 is 2131231509.
     */
    public static final int loading = 2131231479;

    public static final int loading00 = 2131231480;

    public static final int loading01 = 2131231481;

    public static final int loading02 = 2131231482;

    public static final int loading03 = 2131231483;

    public static final int loading04 = 2131231484;

    public static final int loading05 = 2131231485;

    public static final int loading06 = 2131231486;

    public static final int loading07 = 2131231487;

    public static final int loading08 = 2131231488;

    public static final int loading09 = 2131231489;

    public static final int loading10 = 2131231490;

    public static final int loading11 = 2131231491;

    public static final int loading12 = 2131231492;

    public static final int loading13 = 2131231493;

    public static final int loading14 = 2131231494;

    public static final int loading15 = 2131231495;

    public static final int loading16 = 2131231496;

    public static final int loading17 = 2131231497;

    public static final int loading18 = 2131231498;

    public static final int loading19 = 2131231499;

    public static final int loading20 = 2131231500;

    public static final int loading21 = 2131231501;

    public static final int loading22 = 2131231502;

    public static final int loading23 = 2131231503;

    public static final int loading24 = 2131231504;

    public static final int loading25 = 2131231505;

    public static final int loading26 = 2131231506;

    public static final int loading27 = 2131231507;

    public static final int loading28 = 2131231508;

    public static final int loading29 = 2131231509;

    /**
     * The mtrl_ fields sit at 2131231550 and 2131231551.
     */
    public static final int mtrl_snackbar_background = 2131231550;

    public static final int mtrl_tabs_default_indicator = 2131231551;

    public static final int navigation_empty_icon = 2131231553;

    /**
     * The notification_ fields and notify_panel_notification_icon_bg form one unbroken run from
     * 2131231557 to 2131231568.
     */
    public static final int notification_action_background = 2131231557;

    public static final int notification_bg = 2131231558;

    public static final int notification_bg_low = 2131231559;

    public static final int notification_bg_low_normal = 2131231560;

    public static final int notification_bg_low_pressed = 2131231561;

    public static final int notification_bg_normal = 2131231562;

    public static final int notification_bg_normal_pressed = 2131231563;

    public static final int notification_icon_background = 2131231564;

    public static final int notification_template_icon_bg = 2131231565;

    public static final int notification_template_icon_low_bg = 2131231566;

    public static final int notification_tile_bg = 2131231567;

    public static final int notify_panel_notification_icon_bg = 2131231568;

    /**
     * pb_change and the two player_mask_ fields are not next to each other in value;
     * player_mask_bottom and player_mask_top are consecutive at 2131231597 and 2131231598.
     */
    public static final int pb_change = 2131231578;

    public static final int player_mask_bottom = 2131231597;

    public static final int player_mask_top = 2131231598;

    /**
     * The seek_ fields run from 2131231632 to 2131231635, and select_change_clarity follows at
     * 2131231637.
     */
    public static final int seek_progress = 2131231632;

    public static final int seek_thumb = 2131231633;

    public static final int seek_thumb_normal = 2131231634;

    public static final int seek_thumb_pressed = 2131231635;

    public static final int select_change_clarity = 2131231637;

    /**
     * The tooltip_frame_ fields hold the two highest ids in the class, 2131231750 and 2131231751.
     */
    public static final int tooltip_frame_dark = 2131231750;

    public static final int tooltip_frame_light = 2131231751;

    static {
        // Runs once when the class is initialized, before any of these eleven fields can be read.
        // Each blank final declared above must be assigned exactly once here, or the class does
        // not compile.
        battery_10 = 2131230937;
        battery_100 = 2131230938;
        battery_20 = 2131230939;
        battery_50 = 2131230940;
        battery_80 = 2131230941;
        battery_charging = 2131230942;
        battery_full = 2131230943;
        // ic_player_replay keeps 2131231413 inline, which is why that number is skipped between
        // pause and shrink here.
        ic_player_enlarge = 2131231411;
        ic_player_pause = 2131231412;
        ic_player_shrink = 2131231414;
        ic_player_start = 2131231415;
    }
}
