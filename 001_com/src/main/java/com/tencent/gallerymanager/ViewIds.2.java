package com.tencent.gallerymanager;

/**
 * View resource ID constants.
 */
public final class ViewIds {
    /**
     * Each value here is a compile-time constant, so Java copies it into every class that reads
     * it. Changing a number in this file has no effect on already-compiled callers until they are
     * rebuilt against it.
     */
    public static final int btn_verfiy_pass_ans = 2131296651;
    public static final int btn_version = 2131296652;
    public static final int buling_buling_lav = 2131296653;
    public static final int buling_buling_rl = 2131296654;
    public static final int button = 2131296655;
    /**
     * Name order is by character code, not dictionary order. Uppercase letters sort before the
     * underscore, so buttonPanel sits between button and button_arrow and gets 2131296656.
     */
    public static final int buttonPanel = 2131296656;
    public static final int button_arrow = 2131296657;
    public static final int button_text = 2131296658;
    public static final int buy_success_content = 2131296659;
    public static final int bvp_layout_indicator = 2131296660;
    public static final int bw = 2131296661;
    public static final int cache_clean_icon = 2131296662;
    public static final int cache_clean_sub_title = 2131296663;
    public static final int cache_measures = 2131296664;
    public static final int camera_preview = 2131296665;
    public static final int cancel = 2131296666;
    public static final int cancel_action = 2131296667;
    public static final int cancel_btn = 2131296668;
    public static final int cancel_question = 2131296669;
    public static final int cancel_select_layout = 2131296670;
    public static final int card_pager = 2131296671;
    public static final int card_view = 2131296672;
    public static final int center = 2131296673;
    /**
     * This follows the same character-code order: centerBottom and centerBottomCrop come before
     * centerCrop, because 'B' sorts before 'C'.
     */
    public static final int centerBottom = 2131296674;
    public static final int centerBottomCrop = 2131296675;
    public static final int centerCrop = 2131296676;
    public static final int centerInside = 2131296677;
    public static final int centerTop = 2131296678;
    public static final int centerTopCrop = 2131296679;
    public static final int center_horizontal = 2131296680;
    public static final int center_mark = 2131296681;
    public static final int center_reference_1 = 2131296682;
    public static final int center_reference_2 = 2131296683;
    public static final int center_reference_3 = 2131296684;
    public static final int center_start = 2131296685;
    public static final int center_vertical = 2131296686;
    public static final int cev_icon = 2131296687;
    public static final int chain = 2131296688;
    public static final int chains = 2131296689;
    public static final int change_brightness = 2131296690;
    public static final int change_brightness_progress = 2131296691;
    public static final int change_cover_tv = 2131296692;
    public static final int change_position = 2131296693;
    public static final int change_position_current = 2131296694;
    public static final int change_position_progress = 2131296695;
    public static final int change_volume = 2131296696;
    public static final int change_volume_progress = 2131296697;
    public static final int check_wrong_btn = 2131296698;
    public static final int check_xmh_tv = 2131296699;
    public static final int checkbox = 2131296700;
    public static final int checked = 2131296701;
    public static final int child_recycle_view = 2131296702;
    public static final int choice_btn = 2131296703;
    /**
     * chooose and choose are two separate constants with different values, 2131296704 and
     * 2131296705. Code that uses one will not match a view tagged with the other.
     */
    public static final int chooose = 2131296704;
    public static final int choose = 2131296705;
    public static final int chronometer = 2131296706;
    public static final int ci_pie_char_head = 2131296707;
    public static final int circle = 2131296708;
    public static final int circleIndicator = 2131296709;
    public static final int civ_avatar = 2131296710;
    public static final int civ_person = 2131296711;
    public static final int clamp = 2131296712;
    public static final int clarity = 2131296713;
    public static final int classify_baby_item_layout = 2131296714;
    public static final int classify_tips_view = 2131296715;
    public static final int clean_size = 2131296716;
    public static final int clearline = 2131296717;
    public static final int clickarea = 2131296718;
    public static final int clip_horizontal = 2131296719;
    public static final int clip_vertical = 2131296720;
    public static final int close = 2131296721;
    public static final int closeIv;
    /**
     * close_btn, close_icon and close_iv each carry their own value. A lookup under one of these
     * names never finds a view registered under another.
     */
    public static final int close_btn = 2131296723;
    public static final int close_icon = 2131296724;
    public static final int close_iv = 2131296725;
    public static final int cloud_add = 2131296726;
    public static final int cloud_baseline = 2131296727;
    public static final int cloud_download = 2131296728;
    public static final int cloud_recent_add_backup_guide = 2131296729;
    public static final int cloud_search = 2131296730;
    public static final int cloud_space_cloud_album_rv = 2131296731;
    public static final int cloud_space_cloud_photo = 2131296732;
    public static final int cloud_space_head_vip = 2131296733;
    public static final int cloud_space_headicon = 2131296734;
    public static final int cloud_space_pp_around = 2131296735;
    public static final int cloud_space_pp_video_view = 2131296736;
    public static final int cloud_space_totalspace = 2131296737;
    public static final int cloud_space_tv_all_pp = 2131296738;
    public static final int cloud_space_tv_backup = 2131296739;
    public static final int cloud_space_usedspace = 2131296740;
    public static final int clv_loading_view = 2131296741;
    public static final int code = 2131296742;
    public static final int collapseActionView = 2131296743;
    public static final int color = 2131296744;
    public static final int color_1 = 2131296745;
    public static final int color_2 = 2131296746;
    public static final int color_3 = 2131296747;
    public static final int color_4 = 2131296748;
    public static final int color_select_menu = 2131296749;
    public static final int color_selector = 2131296750;
    public static final int commit_btn = 2131296751;
    public static final int community_entry = 2131296752;
    public static final int completed = 2131296753;
    public static final int confirm = 2131296754;
    public static final int confirm_btn = 2131296755;
    public static final int contact_us = 2131296756;
    public static final int container = 2131296757;
    public static final int content = 2131296758;
    public static final int contentPanel = 2131296759;
    public static final int content_view = 2131296760;
    public static final int contrast = 2131296761;
    public static final int coord_text = 2131296762;
    public static final int coordinator = 2131296763;
    /**
     * coordinator, coordinator_layout and corrdinator_layout are three distinct constants,
     * 2131296763 to 2131296765. Each spelling is a separate identifier, so it must be used exactly
     * as written.
     */
    public static final int coordinator_layout = 2131296764;
    public static final int corrdinator_layout = 2131296765;
    /**
     * This takes the next value after corrdinator_layout, 2131296765 + 1 = 2131296766, because
     * "cor" sorts before "cos".
     */
    public static final int cos = 2131296766;
    public static final int coupon_add_btn = 2131296767;
    public static final int coupon_entity_list = 2131296768;
    public static final int coupon_entrance = 2131296769;
    public static final int cover_iv = 2131296770;
    public static final int cover_thumb = 2131296771;
    public static final int cpv_circle;
    public static final int crop_bg_view = 2131296773;
    public static final int crop_view = 2131296774;
    public static final int crossprocess = 2131296775;
    public static final int crpv_crop_view = 2131296776;
    public static final int crystal_score_tv = 2131296777;
    public static final int crystal_task_name_tv = 2131296778;
    public static final int current_music_name = 2131296779;
    public static final int current_owner = 2131296780;
    public static final int current_play_time_bar = 2131296781;
    public static final int current_time = 2131296782;
    public static final int current_time_radio = 2131296783;
    public static final int custom = 2131296784;
    public static final int customPanel = 2131296785;
    public static final int custom_time = 2131296786;
    public static final int custom_time_radio = 2131296787;
    public static final int cv_banner = 2131296788;
    public static final int cv_player = 2131296789;
    public static final int cv_video = 2131296790;
    public static final int dash = 2131296791;
    public static final int dataBinding = 2131296792;
    public static final int data_layout = 2131296793;
    public static final int date = 2131296794;
    public static final int date_info = 2131296795;
    public static final int date_layout = 2131296796;
    public static final int date_picker = 2131296797;
    public static final int date_text = 2131296798;
    public static final int date_tv = 2131296799;
    public static final int day_sign_day = 2131296800;
    public static final int day_sign_layer = 2131296801;
    public static final int day_sign_layout = 2131296802;
    public static final int day_sign_lunar_date = 2131296803;
    public static final int day_sign_month = 2131296804;
    public static final int day_sign_subtext = 2131296805;
    public static final int day_sign_text = 2131296806;
    public static final int deal_check_area = 2131296807;
    public static final int deal_check_click_area = 2131296808;
    public static final int deal_checkbox = 2131296809;
    public static final int deal_content = 2131296810;
    public static final int deal_tips_text = 2131296811;
    public static final int decelerate = 2131296812;
    public static final int decelerateAndComplete = 2131296813;
    public static final int decor_content_parent = 2131296814;
    /**
     * Because these are constant expressions, they can be used as switch case labels. Two names
     * sharing one value would then make that switch fail to compile, which is why each value here
     * is unique.
     */
    public static final int default_activity_button = 2131296815;
    public static final int delete_album_tv = 2131296816;
    public static final int delete_tv = 2131296817;
    public static final int deltaRelative = 2131296818;
    public static final int demo_player = 2131296819;
    public static final int dense_red_dot = 2131296820;
    public static final int dependency_ordering = 2131296821;
    public static final int des = 2131296822;
    public static final int desc = 2131296823;
    public static final int desc_tv = 2131296824;
    public static final int description_tv = 2131296825;
    public static final int design_bottom_sheet = 2131296826;
    public static final int design_menu_item_action_area = 2131296827;
    public static final int design_menu_item_action_area_stub = 2131296828;
    public static final int design_menu_item_text = 2131296829;
    public static final int design_navigation_view = 2131296830;
    public static final int desktop_pop_up_icon = 2131296831;
    public static final int desktop_pop_up_img = 2131296832;
    public static final int desktop_pop_up_sub_title = 2131296833;
    public static final int desktop_pop_up_title = 2131296834;
    public static final int detail_clean_guide = 2131296835;
    public static final int detail_clean_guide_icon = 2131296836;
    public static final int detail_clean_guide_text = 2131296837;
    public static final int detail_photo_back_btn = 2131296838;
    public static final int detail_photo_bottom_edit_view = 2131296839;
    public static final int detail_photo_bottom_function_view = 2131296840;
    public static final int detail_photo_bottom_view = 2131296841;
    public static final int detail_photo_cancel = 2131296842;
    public static final int detail_photo_cancel_btn = 2131296843;
    public static final int detail_photo_cut_btn = 2131296844;
    public static final int detail_photo_download_btn = 2131296845;
    public static final int detail_photo_draw_btn = 2131296846;
    public static final int detail_photo_draw_man_btn = 2131296847;
    public static final int detail_photo_draw_man_new = 2131296848;
    public static final int detail_photo_draw_view = 2131296849;
    public static final int detail_photo_edit_gif = 2131296850;
    public static final int detail_photo_filter_btn = 2131296851;
    public static final int detail_photo_lock_btn = 2131296852;
    public static final int detail_photo_lock_layout = 2131296853;
    public static final int detail_photo_lock_new = 2131296854;
    public static final int detail_photo_movie_share_view = 2131296855;
    public static final int detail_photo_ok_btn = 2131296856;
    public static final int detail_photo_recover_btn = 2131296857;
    public static final int detail_photo_remove_btn = 2131296858;
    public static final int detail_photo_rotation_btn = 2131296859;
    public static final int detail_photo_save_share = 2131296860;
    public static final int detail_photo_share_iv = 2131296861;
    public static final int detail_photo_share_iv_old = 2131296862;
    public static final int detail_photo_taidu_print = 2131296863;
    public static final int detail_photo_top_commit_view = 2131296864;
    public static final int detail_photo_top_normal_view = 2131296865;
    public static final int detail_photo_upload_btn = 2131296866;
    public static final int detail_tv = 2131296867;
    public static final int detailframe = 2131296868;
    public static final int device_name_tv = 2131296869;
    public static final int dialog_back = 2131296870;
    public static final int dialog_banner = 2131296871;
    public static final int dialog_btn = 2131296872;
    public static final int dialog_btn_invite_confirm = 2131296873;
    public static final int dialog_btn_sub = 2131296874;
    public static final int dialog_button = 2131296875;
    /**
     * The dialog_button_* and dialog_checkbox_* groups use parallel names, such as button, button1
     * and button2, but with different values. A view from one group does not answer to the other
     * group's constants.
     */
    public static final int dialog_button_button = 2131296876;
    public static final int dialog_button_button1 = 2131296877;
    public static final int dialog_button_button2 = 2131296878;
    public static final int dialog_button_icon = 2131296879;
    public static final int dialog_button_message = 2131296880;
    public static final int dialog_button_message_edit = 2131296881;
    public static final int dialog_button_nonecontent = 2131296882;
    public static final int dialog_button_sub_message = 2131296883;
    public static final int dialog_button_title = 2131296884;
    public static final int dialog_checkbox_button_button = 2131296885;
    public static final int dialog_checkbox_button_button1 = 2131296886;
    public static final int dialog_checkbox_button_button2 = 2131296887;
    public static final int dialog_checkbox_message = 2131296888;
    public static final int dialog_checkbox_nonecontent = 2131296889;
    public static final int dialog_checkbox_one_button_layout = 2131296890;
    public static final int dialog_checkbox_radio_button = 2131296891;
    public static final int dialog_checkbox_sub_message = 2131296892;
    public static final int dialog_checkbox_title = 2131296893;
    public static final int dialog_checkbox_two_button_layout = 2131296894;
    public static final int dialog_close = 2131296895;
    public static final int dialog_data_picker = 2131296896;
    public static final int dialog_data_picker_ok = 2131296897;
    public static final int dialog_data_type = 2131296898;
    public static final int dialog_et_input = 2131296899;
    public static final int dialog_header = 2131296900;
    public static final int dialog_icon = 2131296901;
    public static final int dialog_icon1 = 2131296902;
    public static final int dialog_icon2 = 2131296903;
    public static final int dialog_invite_code = 2131296904;
    public static final int dialog_invite_send = 2131296905;
    public static final int dialog_loading_text = 2131296906;
    public static final int dialog_login_content = 2131296907;
    public static final int dialog_login_select_msg = 2131296908;
    public static final int dialog_login_select_msg_sub = 2131296909;
    public static final int dialog_main_tv = 2131296910;
    public static final int dialog_message = 2131296911;
    public static final int dialog_message_sub = 2131296912;
    public static final int dialog_msg = 2131296913;
    public static final int dialog_negative_btn = 2131296914;
    public static final int dialog_nickname = 2131296915;
    public static final int dialog_one_button_layout = 2131296916;
    public static final int dialog_positive_btn = 2131296917;
    public static final int dialog_qq_vip_divider = 2131296918;
    public static final int dialog_qq_vip_gift_message = 2131296919;
    public static final int dialog_sub_btn = 2131296920;
    public static final int dialog_sub_msg = 2131296921;
    public static final int dialog_sub_tv = 2131296922;
    public static final int dialog_time_type_current = 2131296923;
    public static final int dialog_time_type_custom = 2131296924;
    public static final int dialog_time_type_taken = 2131296925;
    public static final int dialog_title = 2131296926;
    public static final int dialog_title_image = 2131296927;
    public static final int dialog_tv_invite_tip = 2131296928;
    public static final int dialog_tv_title = 2131296929;
    public static final int dialog_two_button_layout = 2131296930;
    public static final int dimensions = 2131296931;
    public static final int direct = 2131296932;
    public static final int disableHome = 2131296933;
    public static final int disablePostScroll = 2131296934;
    public static final int disableScroll = 2131296935;
    public static final int disable_iv = 2131296936;
    public static final int divider = 2131296937;
    public static final int divider2 = 2131296938;
    public static final int divider3 = 2131296939;
    public static final int divider_line_choose = 2131296940;
    public static final int documentary = 2131296941;
    public static final int doge_view = 2131296942;
    public static final int doubleRipple = 2131296943;
    public static final int download_choose_all = 2131296944;
    public static final int download_count_bottom = 2131296945;
    public static final int dragDown = 2131296946;
    public static final int dragEnd = 2131296947;
    public static final int dragLeft = 2131296948;
    public static final int dragRight = 2131296949;
    public static final int dragStart = 2131296950;
    public static final int dragUp = 2131296951;
    public static final int draw_activity_arrow = 2131296952;
    public static final int draw_activity_bottom_bar = 2131296953;
    public static final int draw_activity_cut = 2131296954;
    public static final int draw_activity_mosaic = 2131296955;
    public static final int draw_activity_photo_view = 2131296956;
    public static final int draw_activity_rectangle = 2131296957;
    public static final int draw_activity_return = 2131296958;
    public static final int draw_activity_share = 2131296959;
    public static final int draw_activity_share_ok_btn = 2131296960;
    public static final int draw_activity_text = 2131296961;
    public static final int draw_activity_top_bar = 2131296962;
    public static final int draw_activity_undo = 2131296963;
    public static final int draw_main_layout = 2131296964;
    public static final int draw_man_guide_toast_text = 2131296965;
    public static final int draw_share_again = 2131296966;
    public static final int draw_share_more_img = 2131296967;
    public static final int draw_share_qqsession = 2131296968;
    public static final int draw_share_qqsession_img = 2131296969;
    public static final int draw_share_redo = 2131296970;
    public static final int draw_share_wxsession = 2131296971;
    public static final int draw_share_wxsession_img = 2131296972;
    public static final int draw_share_wxtimeline = 2131296973;
    public static final int draw_share_wxtimeline_img = 2131296974;
    public static final int draw_view_root = 2131296975;
    public static final int duang = 2131296976;
    public static final int duotone = 2131296977;
    public static final int duration = 2131296978;
    public static final int easeIn = 2131296979;
    public static final int easeInOut = 2131296980;
    public static final int easeOut = 2131296981;
    public static final int ed_main = 2131296982;
    public static final int ed_post_text = 2131296983;
    public static final int edit_query = 2131296984;
    public static final int edit_save = 2131296985;
    public static final int edit_sticker_title = 2131296986;
    public static final int edit_text = 2131296987;
    public static final int edit_text1 = 2131296988;
    public static final int edit_text_translation1 = 2131296989;
    public static final int edit_title = 2131296990;
    public static final int edit_title_layout = 2131296991;
    public static final int edit_tool_layout = 2131296992;
    public static final int edit_view = 2131296993;
    public static final int editor_bottom_bar = 2131296994;
    public static final int effectsview = 2131296995;
    public static final int empty_btn = 2131296996;
    public static final int empty_image = 2131296997;
    public static final int empty_image_view = 2131296998;
    public static final int empty_layout;
    public static final int empty_main_text;
    public static final int empty_text = 2131297001;
    public static final int empty_text_tv = 2131297002;
    public static final int empty_view = 2131297003;
    public static final int enable_finger_print_switch = 2131297004;
    public static final int end = 2131297005;
    public static final int endInside = 2131297006;
    public static final int end_padder = 2131297007;
    public static final int end_time = 2131297008;
    public static final int energy_bar = 2131297009;
    /**
     * As elsewhere, names that differ only by a suffix stay adjacent. enterAlways is 2131297010,
     * enterAlwaysCollapsed is 2131297011, and enter_btn follows at 2131297012 because 'A' sorts
     * before '_'.
     */
    public static final int enterAlways = 2131297010;
    public static final int enterAlwaysCollapsed = 2131297011;
    public static final int enter_btn = 2131297012;
    public static final int entry_image_iv = 2131297013;
    public static final int entry_tips_tv = 2131297014;
    public static final int error = 2131297015;
    public static final int et_choose_city_search = 2131297016;
    public static final int et_common_input_box = 2131297017;
    public static final int et_frame_content_search_input = 2131297018;
    public static final int et_frame_titile_search = 2131297019;
    public static final int et_from = 2131297020;
    public static final int et_head_title = 2131297021;
    public static final int et_local_search_titile_search = 2131297022;
    public static final int et_name = 2131297023;
    public static final int et_password_answ_one = 2131297024;
    public static final int et_phone_number = 2131297025;
    public static final int et_start = 2131297026;
    public static final int et_verification = 2131297027;
    public static final int ex_effect_name_tv = 2131297028;
    public static final int ex_gif_editor = 2131297029;
    public static final int ex_select_edge_iv = 2131297030;
    public static final int exchange_time = 2131297031;
    public static final int exchange_tv = 2131297032;
    public static final int exitUntilCollapsed = 2131297033;
    /**
     * The exo_* constants run as one unbroken block from 2131297034 to 2131297057, which is 24
     * values for 24 names in character-code order.
     */
    public static final int exo_ad_overlay = 2131297034;
    public static final int exo_artwork = 2131297035;
    public static final int exo_buffering = 2131297036;
    public static final int exo_content_frame = 2131297037;
    public static final int exo_controller = 2131297038;
    public static final int exo_controller_placeholder = 2131297039;
    public static final int exo_duration = 2131297040;
    public static final int exo_error_message = 2131297041;
    public static final int exo_ffwd = 2131297042;
    public static final int exo_next = 2131297043;
    public static final int exo_overlay = 2131297044;
    public static final int exo_pause = 2131297045;
    public static final int exo_play = 2131297046;
    public static final int exo_position = 2131297047;
    public static final int exo_prev = 2131297048;
    public static final int exo_progress = 2131297049;
    public static final int exo_progress_placeholder = 2131297050;
    public static final int exo_repeat_toggle = 2131297051;
    public static final int exo_rew = 2131297052;
    public static final int exo_shuffle = 2131297053;
    public static final int exo_shutter = 2131297054;
    public static final int exo_subtitles = 2131297055;
    public static final int exo_track_selection_view = 2131297056;
    public static final int exo_vr = 2131297057;
    public static final int expand_activities_button = 2131297058;
    public static final int expanded_menu = 2131297059;
    public static final int export_tv = 2131297060;
    public static final int face_traffic = 2131297061;
    public static final int fake_btn = 2131297062;
    public static final int fake_iv = 2131297063;
    public static final int family_header;
    public static final int family_right;
    public static final int fast_scroller = 2131297066;
    public static final int feed_item_image_desc = 2131297067;
    public static final int feed_item_image_image = 2131297068;
    public static final int feed_item_image_mask = 2131297069;
    public static final int feed_share_numbers = 2131297070;
    public static final int feed_share_numbers_guide = 2131297071;
    public static final int festival_date_text = 2131297072;
    /**
     * This is the largest value declared here, 2131297073. It still leaves 2147483647 - 2131297073
     * = 16186574 before the int range overflows, so stepping by one for later names stays within a
     * positive int.
     */
    public static final int ff_more_task = 2131297073;
}
