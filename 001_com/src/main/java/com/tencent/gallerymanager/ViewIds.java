package com.tencent.gallerymanager;

/**
 * Holds integer ids for views and layout options, one static constant per name, with no instance
 * state. Each assigned value shares the high 16 bits 0x7f09, and the low 16 bits count up by one
 * per line in the order the fields are listed. Values strictly increase down the list, so no two
 * assigned constants are equal and any of them can serve as a distinct key or switch label.
 */
public final class ViewIds {
    /**
     * An int static final field with a constant initializer is a compile-time constant, so javac
     * copies its value into every class that reads it. Changing a number here without recompiling
     * those readers leaves them holding the old value. The low half is the position in the list:
     * 0x0000 here, and 0x001a for TextView_Next on the 27th line of the run.
     */
    public static final int ALT = 0x7f090000;
    public static final int BEZIER = 0x7f090001;
    public static final int BY_DISTANCE = 0x7f090002;
    public static final int BY_LAYOUT = 0x7f090003;
    public static final int BY_RADIUS = 0x7f090004;
    /**
     * Ordering compares names character by character with case counted, not alphabetically by
     * word. Here "Bu" follows "BY" because lowercase 'u' (117) sorts after uppercase 'Y' (89),
     * which is why this entry takes 0x7f090005 after BY_RADIUS at 0x7f090004.
     */
    public static final int Button_Vcode_Cancel = 0x7f090005;
    public static final int Button_Vcode_OK = 0x7f090006;
    public static final int CIRCLE = 0x7f090007;
    public static final int CIRCLE_LINE = 0x7f090008;
    public static final int CTRL = 0x7f090009;
    /**
     * Same case-sensitive rule: lowercase 'r' (114) is greater than 'T' (84), so CropOverlayView
     * comes after CTRL and takes the next value, 0x7f09000a.
     */
    public static final int CropOverlayView = 0x7f09000a;
    public static final int EditText_VCode = 0x7f09000b;
    public static final int FILL = 0x7f09000c;
    public static final int FUNCTION = 0x7f09000d;
    public static final int ImageView_VCode = 0x7f09000e;
    public static final int ImageView_image = 0x7f09000f;
    public static final int LINE = 0x7f090010;
    public static final int META = 0x7f090011;
    public static final int NO_DEBUG = 0x7f090012;
    public static final int SHIFT = 0x7f090013;
    public static final int SHOW_ALL = 0x7f090014;
    public static final int SHOW_PATH = 0x7f090015;
    public static final int SHOW_PROGRESS = 0x7f090016;
    public static final int SPRING = 0x7f090017;
    public static final int STROKE = 0x7f090018;
    public static final int SYM = 0x7f090019;
    public static final int TextView_Next = 0x7f09001a;
    public static final int TextView_Title = 0x7f09001b;
    /**
     * Every name starting with a lowercase letter sorts after all uppercase-led names, so the
     * lowercase run begins here at 0x7f09001c, right after TextView_Title at 0x7f09001b.
     */
    public static final int about_bottom_layout = 0x7f09001c;
    public static final int about_btn_text = 0x7f09001d;
    public static final int about_logo = 0x7f09001e;
    public static final int about_select_title_back = 0x7f09001f;
    public static final int about_version_text = 0x7f090020;
    public static final int accelerate = 0x7f090021;
    public static final int accessibility_action_clickable_span = 0x7f090022;
    /**
     * The numeric suffixes are ordered as text, not as numbers. Thus _10 through _19 fall between
     * _1 and _2, and _2 gets 0x7f09002f, one past _19 at 0x7f09002e. Code that derives one of
     * these ids by adding an index to _0 would land on the wrong field.
     */
    public static final int accessibility_custom_action_0 = 0x7f090023;
    public static final int accessibility_custom_action_1 = 0x7f090024;
    public static final int accessibility_custom_action_10 = 0x7f090025;
    public static final int accessibility_custom_action_11 = 0x7f090026;
    public static final int accessibility_custom_action_12 = 0x7f090027;
    public static final int accessibility_custom_action_13 = 0x7f090028;
    public static final int accessibility_custom_action_14 = 0x7f090029;
    public static final int accessibility_custom_action_15 = 0x7f09002a;
    public static final int accessibility_custom_action_16 = 0x7f09002b;
    public static final int accessibility_custom_action_17 = 0x7f09002c;
    public static final int accessibility_custom_action_18 = 0x7f09002d;
    public static final int accessibility_custom_action_19 = 0x7f09002e;
    public static final int accessibility_custom_action_2 = 0x7f09002f;
    public static final int accessibility_custom_action_20 = 0x7f090030;
    public static final int accessibility_custom_action_21 = 0x7f090031;
    public static final int accessibility_custom_action_22 = 0x7f090032;
    public static final int accessibility_custom_action_23 = 0x7f090033;
    public static final int accessibility_custom_action_24 = 0x7f090034;
    public static final int accessibility_custom_action_25 = 0x7f090035;
    public static final int accessibility_custom_action_26 = 0x7f090036;
    public static final int accessibility_custom_action_27 = 0x7f090037;
    public static final int accessibility_custom_action_28 = 0x7f090038;
    public static final int accessibility_custom_action_29 = 0x7f090039;
    public static final int accessibility_custom_action_3 = 0x7f09003a;
    public static final int accessibility_custom_action_30 = 0x7f09003b;
    public static final int accessibility_custom_action_31 = 0x7f09003c;
    public static final int accessibility_custom_action_4 = 0x7f09003d;
    public static final int accessibility_custom_action_5 = 0x7f09003e;
    public static final int accessibility_custom_action_6 = 0x7f09003f;
    public static final int accessibility_custom_action_7 = 0x7f090040;
    public static final int accessibility_custom_action_8 = 0x7f090041;
    public static final int accessibility_custom_action_9 = 0x7f090042;
    public static final int account_tips_wording = 0x7f090043;
    public static final int account_tips_wording2 = 0x7f090044;
    /**
     * A digit sorts before an underscore ('0' is 48, '_' is 95), so action0 comes before
     * action_bar. A letter sorts after it, which is why actions follows action_text further down.
     */
    public static final int action0 = 0x7f090045;
    public static final int action_bar = 0x7f090046;
    public static final int action_bar_activity_content = 0x7f090047;
    public static final int action_bar_container = 0x7f090048;
    public static final int action_bar_root = 0x7f090049;
    public static final int action_bar_spinner = 0x7f09004a;
    public static final int action_bar_subtitle = 0x7f09004b;
    public static final int action_bar_title = 0x7f09004c;
    public static final int action_container = 0x7f09004d;
    public static final int action_context_bar = 0x7f09004e;
    public static final int action_divider = 0x7f09004f;
    public static final int action_image = 0x7f090050;
    public static final int action_menu_divider = 0x7f090051;
    public static final int action_menu_presenter = 0x7f090052;
    public static final int action_mode_bar = 0x7f090053;
    public static final int action_mode_bar_stub = 0x7f090054;
    public static final int action_mode_close_button = 0x7f090055;
    public static final int action_text = 0x7f090056;
    public static final int actions = 0x7f090057;
    public static final int activity_chooser_view_content = 0x7f090058;
    public static final int ad_btn_close = 0x7f090059;
    public static final int ad_custom_tv = 0x7f09005a;
    public static final int ad_logo = 0x7f09005b;
    public static final int ad_push_switch = 0x7f09005c;
    public static final int ad_signal_tv = 0x7f09005d;
    public static final int add = 0x7f09005e;
    public static final int add_cloud_effect_iv = 0x7f09005f;
    public static final int add_divider = 0x7f090060;
    public static final int add_name_tv = 0x7f090061;
    public static final int add_question_iv = 0x7f090062;
    public static final int add_to_item = 0x7f090063;
    public static final int add_tv = 0x7f090064;
    /**
     * An uppercase letter sorts before an underscore ('T' is 84, '_' is 95), so alertTitle
     * precedes alert_sub_title_tv and alert_title_tv.
     */
    public static final int alertTitle = 0x7f090065;
    public static final int alert_sub_title_tv = 0x7f090066;
    public static final int alert_title_tv = 0x7f090067;
    public static final int aligned = 0x7f090068;
    public static final int all = 0x7f090069;
    public static final int all_cloud_photo_text = 0x7f09006a;
    public static final int all_music = 0x7f09006b;
    public static final int always = 0x7f09006c;
    public static final int animateToEnd = 0x7f09006d;
    public static final int animateToStart = 0x7f09006e;
    public static final int any = 0x7f09006f;
    public static final int app_bar = 0x7f090070;
    public static final int app_detail_btn = 0x7f090071;
    public static final int app_detail_icon = 0x7f090072;
    public static final int app_detail_name = 0x7f090073;
    public static final int app_detail_privilege_list = 0x7f090074;
    public static final int app_detail_subtitle = 0x7f090075;
    public static final int app_icon = 0x7f090076;
    public static final int app_list_arrow = 0x7f090077;
    public static final int app_list_container = 0x7f090078;
    public static final int app_list_title = 0x7f090079;
    public static final int app_vip_logo = 0x7f09007a;
    public static final int area_icon = 0x7f09007b;
    public static final int arrow_iv = 0x7f09007c;
    public static final int arrow_tv = 0x7f09007d;
    public static final int asConfigured = 0x7f09007e;
    public static final int askMergeTv = 0x7f09007f;
    public static final int async = 0x7f090080;
    public static final int author_headview = 0x7f090081;
    public static final int author_name = 0x7f090082;
    public static final int auto = 0x7f090083;
    public static final int autoComplete = 0x7f090084;
    public static final int autoCompleteToEnd = 0x7f090085;
    public static final int autoCompleteToStart = 0x7f090086;
    public static final int auto_backup_arrow_iv = 0x7f090087;
    public static final int auto_backup_switch_iv = 0x7f090088;
    public static final int auto_backup_tv = 0x7f090089;
    public static final int auto_pay = 0x7f09008a;
    public static final int auto_pay_red_dot = 0x7f09008b;
    public static final int autofix = 0x7f09008c;
    public static final int automatic = 0x7f09008d;
    public static final int baby_account_age = 0x7f09008e;
    public static final int baby_account_back = 0x7f09008f;
    public static final int baby_account_content = 0x7f090090;
    public static final int baby_account_delete = 0x7f090091;
    public static final int baby_account_delete_item = 0x7f090092;
    public static final int baby_account_dialog_delete = 0x7f090093;
    public static final int baby_account_dialog_head = 0x7f090094;
    public static final int baby_account_done = 0x7f090095;
    public static final int baby_account_edit_name = 0x7f090096;
    public static final int baby_account_edit_name_page = 0x7f090097;
    public static final int baby_account_gender = 0x7f090098;
    public static final int baby_account_gender_title = 0x7f090099;
    public static final int baby_account_head = 0x7f09009a;
    public static final int baby_account_head_remark = 0x7f09009b;
    public static final int baby_account_item_age = 0x7f09009c;
    public static final int baby_account_item_birthday = 0x7f09009d;
    public static final int baby_account_item_gender = 0x7f09009e;
    public static final int baby_account_item_head = 0x7f09009f;
    public static final int baby_account_item_name = 0x7f0900a0;
    public static final int baby_account_name = 0x7f0900a1;
    public static final int baby_account_name_clear = 0x7f0900a2;
    public static final int baby_account_title = 0x7f0900a3;
    public static final int baby_album_account_recycler_view = 0x7f0900a4;
    public static final int baby_album_add_timeline = 0x7f0900a5;
    public static final int baby_album_head_bg = 0x7f0900a6;
    public static final int baby_album_head_item = 0x7f0900a7;
    public static final int baby_album_head_name = 0x7f0900a8;
    public static final int baby_album_head_portrait = 0x7f0900a9;
    public static final int baby_album_head_recycler_view = 0x7f0900aa;
    public static final int baby_album_head_tag = 0x7f0900ab;
    public static final int baby_album_head_tag_recycler_view = 0x7f0900ac;
    public static final int baby_album_loading = 0x7f0900ad;
    public static final int baby_album_main_header = 0x7f0900ae;
    public static final int baby_album_main_magicbox_view_stub = 0x7f0900af;
    public static final int baby_album_main_recycler_view = 0x7f0900b0;
    public static final int baby_album_main_top_bar = 0x7f0900b1;
    public static final int baby_album_share_fragment = 0x7f0900b2;
    public static final int baby_album_similar_recycler_view = 0x7f0900b3;
    public static final int baby_album_tab_content = 0x7f0900b4;
    public static final int baby_album_tab_local = 0x7f0900b5;
    public static final int baby_album_tab_timeline = 0x7f0900b6;
    public static final int baby_album_tag_head_icon = 0x7f0900b7;
    public static final int baby_album_tag_head_title = 0x7f0900b8;
    public static final int baby_album_timeline_recycler_view = 0x7f0900b9;
    public static final int baby_anim_btn = 0x7f0900ba;
    public static final int baby_anim_lottie = 0x7f0900bb;
    public static final int baby_anim_progress = 0x7f0900bc;
    public static final int baby_anim_progress_bar = 0x7f0900bd;
    public static final int baby_anim_sub_text = 0x7f0900be;
    public static final int baby_back_btn = 0x7f0900bf;
    public static final int baby_correct_indication_1 = 0x7f0900c0;
    public static final int baby_correct_indication_2 = 0x7f0900c1;
    public static final int baby_correct_no_page = 0x7f0900c2;
    public static final int baby_correct_other_portrait = 0x7f0900c3;
    public static final int baby_correct_pager_view = 0x7f0900c4;
    public static final int baby_correct_recycler_view = 0x7f0900c5;
    public static final int baby_correct_select_ok = 0x7f0900c6;
    public static final int baby_guide_bottom_bar = 0x7f0900c7;
    public static final int baby_guide_choice_all_no = 0x7f0900c8;
    public static final int baby_guide_choice_name = 0x7f0900c9;
    public static final int baby_guide_choice_one_layout = 0x7f0900ca;
    public static final int baby_guide_choice_recycler_view = 0x7f0900cb;
    public static final int baby_guide_choice_select_ok = 0x7f0900cc;
    public static final int baby_guide_choice_sub_name = 0x7f0900cd;
    public static final int baby_guide_close = 0x7f0900ce;
    public static final int baby_guide_gallery_view = 0x7f0900cf;
    public static final int baby_guide_head_portrait = 0x7f0900d0;
    public static final int baby_guide_head_portrait_check = 0x7f0900d1;
    public static final int baby_guide_indication = 0x7f0900d2;
    public static final int baby_guide_iv_back = 0x7f0900d3;
    public static final int baby_guide_lottie_view = 0x7f0900d4;
    public static final int baby_guide_one_head_portrait = 0x7f0900d5;
    public static final int baby_info_birthday = 0x7f0900d6;
    public static final int baby_info_birthday_ino = 0x7f0900d7;
    public static final int baby_info_create_album = 0x7f0900d8;
    public static final int baby_info_create_album_sub = 0x7f0900d9;
    public static final int baby_info_edit_top = 0x7f0900da;
    public static final int baby_info_head_portrait = 0x7f0900db;
    public static final int baby_info_name = 0x7f0900dc;
    public static final int baby_info_name_ino = 0x7f0900dd;
    public static final int baby_info_root = 0x7f0900de;
    public static final int baby_main_head_layout = 0x7f0900df;
    public static final int baby_more_item = 0x7f0900e0;
    public static final int baby_multi_feed_recycler_view = 0x7f0900e1;
    public static final int baby_name = 0x7f0900e2;
    public static final int baby_ok_btn = 0x7f0900e3;
    public static final int baby_other_add = 0x7f0900e4;
    public static final int baby_other_cancel = 0x7f0900e5;
    public static final int baby_other_opt_ll = 0x7f0900e6;
    public static final int baby_scan_loading_layout = 0x7f0900e7;
    public static final int baby_similar_back = 0x7f0900e8;
    public static final int baby_tab_local = 0x7f0900e9;
    public static final int baby_tab_timeline = 0x7f0900ea;
    public static final int baby_title_line = 0x7f0900eb;
    public static final int baby_two_way_view = 0x7f0900ec;
    public static final int back = 0x7f0900ed;
    public static final int back_btn;
    public static final int back_iv = 0x7f0900ef;
    public static final int back_up_safe_tip_shield = 0x7f0900f0;
    public static final int back_up_safe_tip_title = 0x7f0900f1;
    public static final int back_up_safe_tip_wrap = 0x7f0900f2;
    public static final int background = 0x7f0900f3;
    public static final int background_float = 0x7f0900f4;
    public static final int backup_empty_btn = 0x7f0900f5;
    public static final int backup_empty_contain = 0x7f0900f6;
    public static final int bady_correct_top_bar = 0x7f0900f7;
    public static final int bady_info_top_bar = 0x7f0900f8;
    public static final int bannerContainer = 0x7f0900f9;
    public static final int bannerDefaultImage = 0x7f0900fa;
    public static final int bannerTitle = 0x7f0900fb;
    public static final int bannerViewPager = 0x7f0900fc;
    public static final int banner_crystal_luck_rl = 0x7f0900fd;
    public static final int banner_img = 0x7f0900fe;
    public static final int banner_pager = 0x7f0900ff;
    public static final int banner_player = 0x7f090100;
    public static final int barRl = 0x7f090101;
    public static final int bar_auto_backup = 0x7f090102;
    public static final int barrier = 0x7f090103;
    public static final int barrier_img = 0x7f090104;
    public static final int barrier_top;
    public static final int base_layout = 0x7f090106;
    public static final int base_line = 0x7f090107;
    /**
     * An underscore sorts before a lowercase letter, so base_line (0x7f090107) precedes baseline
     * (0x7f090108) even though the two names read alike.
     */
    public static final int baseline = 0x7f090108;
    public static final int battery = 0x7f090109;
    public static final int battery_time = 0x7f09010a;
    public static final int bedeck_item_cover = 0x7f09010b;
    public static final int beginOnFirstDraw = 0x7f09010c;
    public static final int beginning = 0x7f09010d;
    public static final int best_choice_fragment = 0x7f09010e;
    public static final int bg_login_select = 0x7f09010f;
    public static final int bgm_checkbox = 0x7f090110;
    public static final int bgm_volume_bar = 0x7f090111;
    public static final int big_pic = 0x7f090112;
    public static final int black_dialog_ly = 0x7f090113;
    public static final int blocking = 0x7f090114;
    public static final int board_bottom_view = 0x7f090115;
    public static final int board_top_view = 0x7f090116;
    public static final int bold = 0x7f090117;
    public static final int border_item_cover = 0x7f090118;
    public static final int bottom = 0x7f090119;
    /**
     * The suffixed menu ids follow the same text order: _1 at 0x7f09011a, then _10 to _17, then
     * _19, then _2 to _9. The number in a name therefore says nothing about the distance between
     * values.
     */
    public static final int bottom_bar_menu_id_1 = 0x7f09011a;
    public static final int bottom_bar_menu_id_10 = 0x7f09011b;
    public static final int bottom_bar_menu_id_11 = 0x7f09011c;
    public static final int bottom_bar_menu_id_12 = 0x7f09011d;
    public static final int bottom_bar_menu_id_13 = 0x7f09011e;
    public static final int bottom_bar_menu_id_14 = 0x7f09011f;
    public static final int bottom_bar_menu_id_15 = 0x7f090120;
    public static final int bottom_bar_menu_id_16 = 0x7f090121;
    public static final int bottom_bar_menu_id_17 = 0x7f090122;
    /**
     * The value here is 0x7f090123, exactly one past _17 at 0x7f090122. Consecutive values track
     * consecutive lines, not consecutive suffixes. Inserting a name into the list would shift the
     * value of every field after it, and every reader that inlined the old numbers would need
     * recompiling.
     */
    public static final int bottom_bar_menu_id_19 = 0x7f090123;
    public static final int bottom_bar_menu_id_2 = 0x7f090124;
    public static final int bottom_bar_menu_id_3 = 0x7f090125;
    public static final int bottom_bar_menu_id_4 = 0x7f090126;
    public static final int bottom_bar_menu_id_5 = 0x7f090127;
    public static final int bottom_bar_menu_id_6 = 0x7f090128;
    public static final int bottom_bar_menu_id_7 = 0x7f090129;
    public static final int bottom_bar_menu_id_8 = 0x7f09012a;
    public static final int bottom_bar_menu_id_9 = 0x7f09012b;
    public static final int bottom_box_recycler_view = 0x7f09012c;
    public static final int bottom_buy = 0x7f09012d;
    public static final int bottom_editor_bar = 0x7f09012e;
    public static final int bottom_editor_bar_backup_layout = 0x7f09012f;
    public static final int bottom_editor_bar_layout = 0x7f090130;
    public static final int bottom_editor_bar_origin_backup = 0x7f090131;
    public static final int bottom_editor_bar_original_pic_label = 0x7f090132;
    public static final int bottom_editor_bar_rom = 0x7f090133;
    public static final int bottom_editor_bar_switch_original = 0x7f090134;
    public static final int bottom_editor_bar_wide_layout = 0x7f090135;
    public static final int bottom_layout = 0x7f090136;
    public static final int bottom_line = 0x7f090137;
    public static final int bottom_more_back = 0x7f090138;
    public static final int bottom_view = 0x7f090139;
    public static final int bounce = 0x7f09013a;
    public static final int brightness = 0x7f09013b;
    public static final int btn_ad = 0x7f09013c;
    public static final int btn_all_gif = 0x7f09013d;
    public static final int btn_all_photo = 0x7f09013e;
    public static final int btn_area = 0x7f09013f;
    public static final int btn_auth = 0x7f090140;
    public static final int btn_auto_run_active = 0x7f090141;
    public static final int btn_back = 0x7f090142;
    public static final int btn_backup_submit = 0x7f090143;
    public static final int btn_bg = 0x7f090144;
    public static final int btn_cancel = 0x7f090145;
    public static final int btn_capture = 0x7f090146;
    public static final int btn_card_photo = 0x7f090147;
    public static final int btn_choose_one_picture = 0x7f090148;
    public static final int btn_close = 0x7f090149;
    public static final int btn_compare = 0x7f09014a;
    public static final int btn_complete = 0x7f09014b;
    public static final int btn_confirm = 0x7f09014c;
    public static final int btn_container = 0x7f09014d;
    public static final int btn_content = 0x7f09014e;
    public static final int btn_coupon = 0x7f09014f;
    public static final int btn_delete = 0x7f090150;
    public static final int btn_download_app = 0x7f090151;
    public static final int btn_exciting_back = 0x7f090152;
    public static final int btn_exposure = 0x7f090153;
    public static final int btn_feedback = 0x7f090154;
    public static final int btn_frame_cloud = 0x7f090155;
    public static final int btn_gif_camera_close = 0x7f090156;
    public static final int btn_gif_camera_switch_face = 0x7f090157;
    public static final int btn_gif_camera_switch_face_2 = 0x7f090158;
    public static final int btn_goto = 0x7f090159;
    public static final int btn_goto_all = 0x7f09015a;
    public static final int btn_grant_helper = 0x7f09015b;
    public static final int btn_grant_manual = 0x7f09015c;
    public static final int btn_i_know = 0x7f09015d;
    public static final int btn_id_photo = 0x7f09015e;
    public static final int btn_king_card = 0x7f09015f;
    public static final int btn_layout = 0x7f090160;
    public static final int btn_logout = 0x7f090161;
    public static final int btn_make_video = 0x7f090162;
    public static final int btn_member = 0x7f090163;
    public static final int btn_merge = 0x7f090164;
    public static final int btn_moment_music_item_edit = 0x7f090165;
    public static final int btn_moment_music_item_use = 0x7f090166;
    public static final int btn_negative = 0x7f090167;
    public static final int btn_network_error_retry = 0x7f090168;
    public static final int btn_next = 0x7f090169;
    public static final int btn_no_merge = 0x7f09016a;
    public static final int btn_ok = 0x7f09016b;
    public static final int btn_one_key_clean = 0x7f09016c;
    public static final int btn_one_shot = 0x7f09016d;
    public static final int btn_path_delete = 0x7f09016e;
    public static final int btn_positive = 0x7f09016f;
    public static final int btn_privacy_add = 0x7f090170;
    public static final int btn_review_detail = 0x7f090171;
    public static final int btn_shoot_gif = 0x7f090172;
    public static final int btn_skin = 0x7f090173;
    public static final int btn_sp_info_next;
    public static final int btn_sp_intro_black;
    public static final int btn_sp_intro_blue;
    public static final int btn_sp_mgr_invite;
    /**
     * The fold, one and two groups each list clean, cloud, jifen, main and set in the same order,
     * five lines apart. For example, btn_style_one_go_clean is 0x7f09017d, five more than
     * btn_style_fold_go_clean at 0x7f090178. That spacing holds only while each group keeps
     * exactly these five names.
     */
    public static final int btn_style_fold_go_clean = 0x7f090178;
    public static final int btn_style_fold_go_cloud = 0x7f090179;
    public static final int btn_style_fold_go_jifen = 0x7f09017a;
    public static final int btn_style_fold_go_main = 0x7f09017b;
    public static final int btn_style_fold_go_set = 0x7f09017c;
    public static final int btn_style_one_go_clean = 0x7f09017d;
    public static final int btn_style_one_go_cloud = 0x7f09017e;
    public static final int btn_style_one_go_jifen = 0x7f09017f;
    public static final int btn_style_one_go_main = 0x7f090180;
    public static final int btn_style_one_go_set = 0x7f090181;
    public static final int btn_style_two_go_clean = 0x7f090182;
    public static final int btn_style_two_go_cloud = 0x7f090183;
    public static final int btn_style_two_go_jifen = 0x7f090184;
    public static final int btn_style_two_go_main = 0x7f090185;
    public static final int btn_style_two_go_set = 0x7f090186;
    public static final int btn_submit = 0x7f090187;
    public static final int btn_top_cloud = 0x7f090188;
    public static final int btn_top_cloud_edit = 0x7f090189;
    public static final int btn_tx_video = 0x7f09018a;

}
