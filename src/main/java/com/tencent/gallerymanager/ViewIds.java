/*
 * Holds integer identifiers for views, one public static final int per name, so other code can
 * refer to a view by a named constant instead of a raw number. Most constants carry literal
 * values, written in hex at first and in decimal further down; both notations form one run in
 * which, with names sorted in code-point order, the value climbs by one per name. A set of fields
 * is declared without an initializer and gets its number in the static block at the end, which
 * places each one in the slot between its sorted neighbours. A middle stretch copies its values
 * from R.id fields instead of writing numbers out. The class has no methods and no mutable state,
 * so reading a field is its only use.
 */
package com.tencent.gallerymanager;

/**
 * Declared final, so it cannot be subclassed. Every field is a static final int, so a value is
 * read through the class name and no instance is needed.
 */
public final class ViewIds {
    /**
     * Names are ordered by code point, which puts uppercase letters before lowercase ones, and the
     * hex values climb by one down the list: ALT is 0x7f090000, BEZIER 0x7f090001, and so on. A
     * static final field set from a literal is a compile-time constant, so the Java compiler
     * copies the number into every class that reads it. Changing a value here therefore means
     * recompiling those readers as well, or they keep the old number.
     */
    public static final int ALT = 0x7f090000;
    public static final int BEZIER = 0x7f090001;
    /**
     * BY_DISTANCE, BY_LAYOUT and BY_RADIUS share a prefix and are then ordered by their next
     * letter, D before L before R, which gives 0x7f090002, 0x7f090003 and 0x7f090004.
     */
    public static final int BY_DISTANCE = 0x7f090002;
    public static final int BY_LAYOUT = 0x7f090003;
    public static final int BY_RADIUS = 0x7f090004;
    /**
     * Button_Vcode_Cancel comes after BY_RADIUS because its second character, 'u' (117), is above
     * 'Y' (89). Mixed-case names are compared one character at a time and not case-insensitively,
     * so this name sorts among the uppercase ones only up to its second letter.
     */
    public static final int Button_Vcode_Cancel = 0x7f090005;
    public static final int Button_Vcode_OK = 0x7f090006;
    /**
     * CIRCLE comes before CIRCLE_LINE because a name that is a prefix of another sorts first. This
     * gives CIRCLE 0x7f090007 and CIRCLE_LINE 0x7f090008.
     */
    public static final int CIRCLE = 0x7f090007;
    public static final int CIRCLE_LINE = 0x7f090008;
    public static final int CTRL = 0x7f090009;
    /**
     * CropOverlayView (0x7f09000a) sorts after CTRL (0x7f090009) because its second character, 'r'
     * (114), is above 'T' (84).
     */
    public static final int CropOverlayView = 0x7f09000a;
    public static final int EditText_VCode = 0x7f09000b;
    public static final int FILL = 0x7f09000c;
    public static final int FUNCTION = 0x7f09000d;
    /**
     * ImageView_VCode (0x7f09000e) comes before ImageView_image (0x7f09000f). After the shared
     * prefix, 'V' (86) is below 'i' (105).
     */
    public static final int ImageView_VCode = 0x7f09000e;
    public static final int ImageView_image = 0x7f09000f;
    public static final int LINE = 0x7f090010;
    public static final int META = 0x7f090011;
    public static final int NO_DEBUG = 0x7f090012;
    public static final int SHIFT = 0x7f090013;
    /**
     * SHIFT comes before SHOW_ALL because 'I' is below 'O'. SHOW_ALL, SHOW_PATH and SHOW_PROGRESS
     * then take 0x7f090014 through 0x7f090016.
     */
    public static final int SHOW_ALL = 0x7f090014;
    public static final int SHOW_PATH = 0x7f090015;
    public static final int SHOW_PROGRESS = 0x7f090016;
    public static final int SPRING = 0x7f090017;
    public static final int STROKE = 0x7f090018;
    public static final int SYM = 0x7f090019;
    /**
     * TextView_Next and TextView_Title (0x7f09001a and 0x7f09001b) are the last names that start
     * with an uppercase letter. about_bottom_layout takes the next value, 0x7f09001c, because any
     * lowercase initial sorts after any uppercase one.
     */
    public static final int TextView_Next = 0x7f09001a;
    public static final int TextView_Title = 0x7f09001b;
    public static final int about_bottom_layout = 0x7f09001c;
    public static final int about_btn_text = 0x7f09001d;
    public static final int about_logo = 0x7f09001e;
    public static final int about_select_title_back = 0x7f09001f;
    public static final int about_version_text = 0x7f090020;
    /**
     * accelerate (0x7f090021) comes before accessibility_action_clickable_span because, after the
     * shared "acce", 'l' is below 's'.
     */
    public static final int accelerate = 0x7f090021;
    public static final int accessibility_action_clickable_span = 0x7f090022;
    public static final int accessibility_custom_action_0 = 0x7f090023;
    public static final int accessibility_custom_action_1 = 0x7f090024;
    /**
     * accessibility_custom_action_10 follows _1 directly. Digits are compared as characters: "10"
     * starts with "1" and is longer, so it goes right after "1" and before "11". The run from 0 to
     * 31 is therefore not in numeric order.
     */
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
    /**
     * accessibility_custom_action_2 is 0x7f09002f and follows _19 (0x7f09002e). The id for action
     * N therefore cannot be found by adding N to _0's value. _0 is 0x7f090023, and 0x7f090025
     * belongs to _10, not to _2.
     */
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
    /**
     * _3 takes 0x7f09003a, after _29 at 0x7f090039. Likewise, _30 and _31 come before _4.
     */
    public static final int accessibility_custom_action_3 = 0x7f09003a;
    public static final int accessibility_custom_action_30 = 0x7f09003b;
    public static final int accessibility_custom_action_31 = 0x7f09003c;
    /**
     * _4 through _9 end the run at 0x7f09003d to 0x7f090042. The 32 action constants, _0 through
     * _31, span 0x7f090023 to 0x7f090042, which is 0x42 - 0x23 + 1 = 32 values.
     */
    public static final int accessibility_custom_action_4 = 0x7f09003d;
    public static final int accessibility_custom_action_5 = 0x7f09003e;
    public static final int accessibility_custom_action_6 = 0x7f09003f;
    public static final int accessibility_custom_action_7 = 0x7f090040;
    public static final int accessibility_custom_action_8 = 0x7f090041;
    public static final int accessibility_custom_action_9 = 0x7f090042;
    public static final int account_tips_wording = 0x7f090043;
    public static final int account_tips_wording2 = 0x7f090044;
    /**
     * action0 (0x7f090045) comes before action_bar because '0' (48) is below '_' (95).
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
    /**
     * actions (0x7f090057) comes after every action_ name because 's' (115) is above '_' (95). It
     * follows action_text at 0x7f090056.
     */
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
     * alertTitle (0x7f090065) comes before alert_sub_title_tv (0x7f090066). 'T' (84) is below '_'
     * (95), so a camel-case name sorts ahead of its underscore siblings.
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
    /**
     * asConfigured (0x7f09007e) comes before askMergeTv (0x7f09007f) because 'C' (67) is below 'k'
     * (107).
     */
    public static final int asConfigured = 0x7f09007e;
    public static final int askMergeTv = 0x7f09007f;
    public static final int async = 0x7f090080;
    public static final int author_headview = 0x7f090081;
    public static final int author_name = 0x7f090082;
    public static final int auto = 0x7f090083;
    /**
     * autoComplete, autoCompleteToEnd and autoCompleteToStart (0x7f090084 to 0x7f090086) sort
     * ahead of auto_backup_arrow_iv (0x7f090087) because 'C' is below '_'.
     */
    public static final int autoComplete = 0x7f090084;
    public static final int autoCompleteToEnd = 0x7f090085;
    public static final int autoCompleteToStart = 0x7f090086;
    public static final int auto_backup_arrow_iv = 0x7f090087;
    public static final int auto_backup_switch_iv = 0x7f090088;
    public static final int auto_backup_tv = 0x7f090089;
    public static final int auto_pay = 0x7f09008a;
    public static final int auto_pay_red_dot = 0x7f09008b;
    /**
     * autofix (0x7f09008c) follows auto_pay_red_dot (0x7f09008b) because 'f' (102) is above '_'.
     */
    public static final int autofix = 0x7f09008c;
    public static final int automatic = 0x7f09008d;
    public static final int baby_account_age = 0x7f09008e;
    public static final int baby_account_back = 0x7f09008f;
    public static final int baby_account_content = 0x7f090090;
    public static final int baby_account_delete = 0x7f090091;
    /**
     * baby_account_delete_item shares the whole of baby_account_delete as a prefix and is longer,
     * so it comes right after it: 0x7f090091, then 0x7f090092.
     */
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
    /**
     * back is 0x7f0900ed. The next declaration, back_btn, carries no value here, and back_iv then
     * continues at 0x7f0900ef.
     */
    public static final int back = 0x7f0900ed;
    /**
     * back_btn has no initializer; the static block assigns it 2131296494, which is 0x7f0900ee,
     * the value between back (0x7f0900ed) and back_iv (0x7f0900ef). A blank static final must be
     * assigned exactly once in a static initializer, or the class does not compile. Because it is
     * not a compile-time constant, it cannot be used as a switch case label and is read at run
     * time rather than copied into callers.
     */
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
    /**
     * bannerContainer, bannerDefaultImage, bannerTitle and bannerViewPager (0x7f0900f9 to
     * 0x7f0900fc) sort before banner_crystal_luck_rl (0x7f0900fd) because uppercase letters are
     * below '_'.
     */
    public static final int bannerContainer = 0x7f0900f9;
    public static final int bannerDefaultImage = 0x7f0900fa;
    public static final int bannerTitle = 0x7f0900fb;
    public static final int bannerViewPager = 0x7f0900fc;
    public static final int banner_crystal_luck_rl = 0x7f0900fd;
    public static final int banner_img = 0x7f0900fe;
    public static final int banner_pager = 0x7f0900ff;
    public static final int banner_player = 0x7f090100;
    /**
     * barRl (0x7f090101) comes before bar_auto_backup (0x7f090102) because 'R' is below '_'.
     * barrier (0x7f090103) comes after both, because 'r' (114) is above '_' (95).
     */
    public static final int barRl = 0x7f090101;
    public static final int bar_auto_backup = 0x7f090102;
    public static final int barrier = 0x7f090103;
    public static final int barrier_img = 0x7f090104;
    /**
     * barrier_top gets 2131296517 in the static block, which is 0x7f090105. That places it between
     * barrier_img (0x7f090104) and base_layout (0x7f090106). Its value is set when the class
     * initializes, not at compile time.
     */
    public static final int barrier_top;
    public static final int base_layout = 0x7f090106;
    public static final int base_line = 0x7f090107;
    /**
     * baseline (0x7f090108) comes after base_line (0x7f090107) because '_' (95) is below 'l'
     * (108).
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
     * bottom_bar_menu_id_1 is followed by _10 through _17, then _19, then _2. No _18 is declared,
     * and the values stay consecutive across that hole: _17 is 0x7f090122 and _19 is 0x7f090123.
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
    public static final int bottom_bar_menu_id_19 = 0x7f090123;
    /**
     * bottom_bar_menu_id_2 is 0x7f090124, directly after _19. As with the accessibility actions,
     * the suffix number cannot be turned into an id by arithmetic.
     */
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
    /**
     * btn_sp_info_next, btn_sp_intro_black, btn_sp_intro_blue and btn_sp_mgr_invite are all blank.
     * The static block gives them 2131296628 to 2131296631, which is 0x7f090174 to 0x7f090177.
     * That run lies between btn_skin (0x7f090173) and btn_style_fold_go_clean (0x7f090178).
     */
    public static final int btn_sp_info_next;
    /**
     * btn_sp_intro_black gets 2131296629, one below btn_sp_intro_blue's 2131296630, because after
     * "bl" the letter 'a' sorts before 'u'.
     */
    public static final int btn_sp_intro_black;
    public static final int btn_sp_intro_blue;
    public static final int btn_sp_mgr_invite;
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
    /**
     * btn_tx_video ends the hex-written run at 0x7f09018a, which is 2131296650 in decimal. The run
     * continues from there in decimal notation.
     */
    public static final int btn_tx_video = 0x7f09018a;


    /**
     * View resource ID constants.
     */
    public static final int btn_verfiy_pass_ans = 2131296651;
    /**
     * btn_version is 2131296652, which is 0x7f09018c. The change to decimal above affects only how
     * the numbers are written: btn_verfiy_pass_ans at 2131296651 (0x7f09018b) continues directly
     * from btn_tx_video at 0x7f09018a.
     */
    public static final int btn_version = 2131296652;
    public static final int buling_buling_lav = 2131296653;
    public static final int buling_buling_rl = 2131296654;
    /**
     * button (2131296655) is followed by buttonPanel (2131296656) and then button_arrow
     * (2131296657), because 'P' (80) sorts below '_' (95).
     */
    public static final int button = 2131296655;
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
    /**
     * center and its camel-case variants, centerBottom through centerTopCrop (2131296673 to
     * 2131296679), all sort before center_horizontal because uppercase letters are below '_'.
     */
    public static final int center = 2131296673;
    public static final int centerBottom = 2131296674;
    public static final int centerBottomCrop = 2131296675;
    public static final int centerCrop = 2131296676;
    public static final int centerInside = 2131296677;
    public static final int centerTop = 2131296678;
    public static final int centerTopCrop = 2131296679;
    /**
     * center_horizontal (2131296680) starts the center_ names, which run through center_vertical
     * at 2131296686.
     */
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
    public static final int chooose = 2131296704;
    public static final int choose = 2131296705;
    public static final int chronometer = 2131296706;
    public static final int ci_pie_char_head = 2131296707;
    /**
     * circle (2131296708) is a prefix of circleIndicator (2131296709), so it sorts first.
     */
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
    /**
     * close is 2131296721. The blank closeIv comes next, and close_btn continues at 2131296723.
     */
    public static final int close = 2131296721;
    /**
     * closeIv gets 2131296722 in the static block. 'I' (73) is below '_' (95), which puts it
     * between close and close_btn.
     */
    public static final int closeIv;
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
    /**
     * container (2131296757), content (2131296758), contentPanel (2131296759) and content_view
     * (2131296760) show the order: a shorter prefix first, then uppercase letters, then '_'.
     */
    public static final int container = 2131296757;
    public static final int content = 2131296758;
    public static final int contentPanel = 2131296759;
    public static final int content_view = 2131296760;
    public static final int contrast = 2131296761;
    public static final int coord_text = 2131296762;
    public static final int coordinator = 2131296763;
    public static final int coordinator_layout = 2131296764;
    public static final int corrdinator_layout = 2131296765;
    public static final int cos = 2131296766;
    public static final int coupon_add_btn = 2131296767;
    public static final int coupon_entity_list = 2131296768;
    public static final int coupon_entrance = 2131296769;
    public static final int cover_iv = 2131296770;
    public static final int cover_thumb = 2131296771;
    /**
     * cpv_circle gets 2131296772 from the static block, between cover_thumb (2131296771) and
     * crop_bg_view (2131296773).
     */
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
    /**
     * dataBinding (2131296792) comes before data_layout (2131296793) because 'B' is below '_'.
     */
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
    public static final int dialog_button_button = 2131296876;
    /**
     * dialog_button_button1 and dialog_button_button2 (2131296877 and 2131296878) follow
     * dialog_button_button (2131296876). Each is the shorter name with one digit added, so it
     * sorts right after it.
     */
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
    /**
     * edit_text1 (2131296988) comes before edit_text_translation1 (2131296989) because '1' (49) is
     * below '_' (95).
     */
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
    /**
     * empty_layout and empty_main_text are blank. The static block sets them to 2131296999 and
     * 2131297000, the two values between empty_image_view (2131296998) and empty_text
     * (2131297001).
     */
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
     * enterAlways (2131297010) and enterAlwaysCollapsed (2131297011) come before enter_btn
     * (2131297012) because 'A' is below '_'.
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
    /**
     * exitUntilCollapsed (2131297033) comes before exo_ad_overlay (2131297034) because, after
     * "ex", 'i' is below 'o'.
     */
    public static final int exitUntilCollapsed = 2131297033;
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
    /**
     * family_header and family_right receive 2131297064 and 2131297065 in the static block. Those
     * are the values between fake_iv (2131297063) and fast_scroller (2131297066).
     */
    public static final int family_header;
    public static final int family_right;
    public static final int fast_scroller = 2131297066;
    public static final int feed_item_image_desc = 2131297067;
    public static final int feed_item_image_image = 2131297068;
    public static final int feed_item_image_mask = 2131297069;
    public static final int feed_share_numbers = 2131297070;
    public static final int feed_share_numbers_guide = 2131297071;
    public static final int festival_date_text = 2131297072;
    public static final int ff_more_task = 2131297073;

    /**
     * Integer identifiers of view resources.
     */
    public static final int file_organize_rv = 2131297074;
    /**
     * fill is 2131297075, one above file_organize_rv (2131297074) just before it. The doc comment
     * above breaks only the text, not the numbering.
     */
    public static final int fill = 2131297075;
    public static final int fill_horizontal = 2131297076;
    public static final int fill_vertical = 2131297077;
    /**
     * filled (2131297078) follows fill_vertical (2131297077) because '_' (95) is below 'e' (101).
     */
    public static final int filled = 2131297078;
    public static final int filllight = 2131297079;
    public static final int filter_1977 = 2131297080;
    public static final int filter_auto = 2131297081;
    public static final int filter_mix = 2131297082;
    public static final int filter_reset = 2131297083;
    public static final int filter_skin_smooth = 2131297084;
    public static final int fingerprint_description = 2131297085;
    public static final int fingerprint_error = 2131297086;
    public static final int fingerprint_icon = 2131297087;
    public static final int fingerprint_subtitle = 2131297088;
    public static final int first_coupon = 2131297089;
    public static final int first_coupon_icon = 2131297090;
    public static final int first_coupon_title = 2131297091;
    public static final int first_guide_tips = 2131297092;
    public static final int fisheye = 2131297093;
    public static final int fit = 2131297094;
    /**
     * fit (2131297094) is followed by fitAuto, fitCenter, fitEnd, fitStart and fitXY up to
     * 2131297099. fix_button comes next at 2131297100, because after "fi", 't' is below 'x'.
     */
    public static final int fitAuto = 2131297095;
    public static final int fitCenter = 2131297096;
    public static final int fitEnd = 2131297097;
    public static final int fitStart = 2131297098;
    public static final int fitXY = 2131297099;
    public static final int fix_button = 2131297100;
    public static final int fixed = 2131297101;
    public static final int fixed_height = 2131297102;
    public static final int fixed_width = 2131297103;
    public static final int fl_photo = 2131297104;
    public static final int fl_progress = 2131297105;
    public static final int fl_temp = 2131297106;
    public static final int flip = 2131297107;
    public static final int fliphor = 2131297108;
    public static final int flipvert = 2131297109;
    public static final int float_back = 2131297110;
    public static final int float_ic_iv = 2131297111;
    public static final int float_image = 2131297112;
    public static final int float_ly = 2131297113;
    public static final int float_main_text_tv = 2131297114;
    public static final int float_preview = 2131297115;
    public static final int float_preview_layout = 2131297116;
    public static final int float_right_tv = 2131297117;
    public static final int float_share_tv = 2131297118;
    public static final int float_sub_text_tv = 2131297119;
    public static final int float_video_tv = 2131297120;
    public static final int folder_name_tv = 2131297121;
    public static final int foot_print_sub_title_tv = 2131297122;
    public static final int forever = 2131297123;
    public static final int fragment_select_content = 2131297124;
    public static final int frame_content = 2131297125;
    public static final int frame_tips_view = 2131297126;
    public static final int frame_view_pager = 2131297127;
    public static final int friend_iv = 2131297128;
    public static final int front = 2131297129;
    public static final int full_screen = 2131297130;
    public static final int full_screen_img = 2131297131;
    public static final int full_screen_video = 2131297132;
    public static final int function_btn_layout = 2131297133;
    public static final int gap_line = 2131297134;
    public static final int get_btn = 2131297135;
    public static final int ghost_view = 2131297136;
    public static final int gif_camera_guide = 2131297137;
    public static final int gif_guide_mask_view = 2131297138;
    public static final int gif_guide_view = 2131297139;
    public static final int gif_icon = 2131297140;
    public static final int gif_top_bar = 2131297141;
    public static final int gjx = 2131297142;
    public static final int gl_view_photo_edit = 2131297143;
    public static final int glide_custom_view_target_tag = 2131297144;
    public static final int gold_banner_riv = 2131297145;
    public static final int gold_crystal_animation_lay = 2131297146;
    public static final int gold_space_size = 2131297147;
    public static final int gold_task_value_tv = 2131297148;
    public static final int gold_title_tv = 2131297149;
    public static final int gold_top_layout = 2131297150;
    public static final int gold_treasure_lay = 2131297151;
    public static final int gone = 2131297152;
    public static final int grain = 2131297153;
    public static final int graph = 2131297154;
    public static final int graph_wrap = 2131297155;
    public static final int gray_cover = 2131297156;
    public static final int grayscale = 2131297157;
    public static final int group = 2131297158;
    /**
     * group_accountd gets 2131297159 from the static block, between group (2131297158) and
     * group_divider (2131297160).
     */
    public static final int group_accountd;
    public static final int group_divider = 2131297160;
    public static final int group_gi_tip = 2131297161;
    public static final int grouping = 2131297162;
    public static final int groups = 2131297163;
    public static final int guide = 2131297164;
    public static final int guide_animation = 2131297165;
    public static final int guide_btn = 2131297166;
    public static final int guide_cloud = 2131297167;
    public static final int guide_four = 2131297168;
    public static final int guide_head = 2131297169;
    public static final int guide_hide = 2131297170;
    public static final int guide_layout_content = 2131297171;
    public static final int guide_show_icon = 2131297172;
    public static final int guide_third = 2131297173;
    public static final int guide_title = 2131297174;
    public static final int guide_tittle = 2131297175;
    public static final int guide_two = 2131297176;
    public static final int guide_txt = 2131297177;
    public static final int guideline = 2131297178;
    public static final int h5_sample_load_button = 2131297179;
    public static final int h5_sample_url_edittext = 2131297180;
    public static final int h5_sample_webView = 2131297181;
    public static final int hardware = 2131297182;
    public static final int has_open = 2131297183;
    public static final int hb_gd = 2131297184;
    public static final int hb_pyq = 2131297185;
    public static final int hb_qq = 2131297186;
    public static final int hb_wx = 2131297187;
    /**
     * head1 and head2 (2131297188 and 2131297189) come before head_card_content (2131297190)
     * because digits sort below '_'.
     */
    public static final int head1 = 2131297188;
    public static final int head2 = 2131297189;
    public static final int head_card_content = 2131297190;
    public static final int head_circle_image = 2131297191;
    public static final int head_ly = 2131297192;
    public static final int head_photo_iv_first = 2131297193;
    public static final int head_photo_selected = 2131297194;
    public static final int head_portrait_bg_iv = 2131297195;
    public static final int head_portrait_iv = 2131297196;
    public static final int head_portrait_iv_1 = 2131297197;
    public static final int head_portrait_iv_2 = 2131297198;
    public static final int head_portrait_iv_3 = 2131297199;
    public static final int head_portrait_iv_4 = 2131297200;
    public static final int head_sharp_image = 2131297201;
    public static final int header = 2131297202;
    public static final int header_card = 2131297203;
    public static final int header_card_account_area = 2131297204;
    public static final int header_card_bg = 2131297205;
    public static final int header_card_buy_btn = 2131297206;
    public static final int header_card_buy_btn_exposure = 2131297207;
    public static final int header_card_face = 2131297208;
    public static final int header_card_face_avator = 2131297209;
    public static final int header_card_nickname = 2131297210;
    public static final int header_card_title = 2131297211;
    public static final int header_card_vip_info = 2131297212;
    public static final int header_card_vip_logo = 2131297213;
    public static final int high = 2131297214;
    public static final int high_quality = 2131297215;
    public static final int hint_layout = 2131297216;
    public static final int holder_music_item_root = 2131297217;
    public static final int holder_pic1 = 2131297218;
    public static final int holder_pic2 = 2131297219;
    public static final int holder_pic3 = 2131297220;
    public static final int holder_pic4 = 2131297221;
    public static final int holder_pic_ly = 2131297222;
    public static final int holder_select_mask = 2131297223;
    public static final int holder_select_mask_best = 2131297224;
    public static final int holder_select_mask_wording = 2131297225;
    public static final int holder_story_title = 2131297226;
    public static final int home = 2131297227;
    public static final int homeAsUp = 2131297228;
    public static final int home_city = 2131297229;
    public static final int honorRequest = 2131297230;
    public static final int horizontal = 2131297231;
    public static final int huawei = 2131297232;
    public static final int ib_back = 2131297233;
    public static final int ib_close = 2131297234;
    public static final int ic_2016_iv = 2131297235;
    public static final int icon = 2131297236;
    public static final int icon_account_info = 2131297237;
    public static final int icon_group = 2131297238;
    public static final int icon_layout = 2131297239;
    public static final int icon_location = 2131297240;
    public static final int icon_new = 2131297241;
    public static final int icon_play = 2131297242;
    public static final int id_recycle_mytool = 2131297243;
    public static final int id_scrollView = 2131297244;
    public static final int id_tv_mytool = 2131297245;
    public static final int ifRoom = 2131297246;
    public static final int ignore = 2131297247;
    public static final int ignoreRequest = 2131297248;
    /**
     * The image names show the whole ordering in one place: image (2131297249), imageView
     * (2131297250), imageView4 (2131297251), image_banner (2131297252), then after the image_
     * names, imagebannerview (2131297264) and imageview (2131297265). The order of the characters
     * after "image" is: end of name, 'V', '_', 'b', 'v'.
     */
    public static final int image = 2131297249;
    public static final int imageView = 2131297250;
    public static final int imageView4 = 2131297251;
    public static final int image_banner = 2131297252;
    public static final int image_five_head_bg = 2131297253;
    public static final int image_iv = 2131297254;
    public static final int image_layout = 2131297255;
    public static final int image_pie_char_bg = 2131297256;
    public static final int image_preview = 2131297257;
    public static final int image_similar_style = 2131297258;
    public static final int image_switcher = 2131297259;
    public static final int image_three_head_bg = 2131297260;
    public static final int image_tips_header = 2131297261;
    public static final int image_two_head_bg = 2131297262;
    public static final int image_user_head = 2131297263;
    public static final int imagebannerview = 2131297264;
    public static final int imageview = 2131297265;
    public static final int img1 = 2131297266;
    public static final int img2 = 2131297267;
    public static final int img3 = 2131297268;
    public static final int img4 = 2131297269;
    public static final int img_album = 2131297270;
    public static final int img_anim = 2131297271;
    public static final int img_anim_desensitize = 2131297272;
    public static final int img_back = 2131297273;
    public static final int img_beauty_tips_close = 2131297274;
    public static final int img_clean_permission_icon = 2131297275;
    public static final int img_close = 2131297276;
    public static final int img_hot_tag = 2131297277;
    public static final int img_login_agree_tips = 2131297278;
    public static final int img_mask = 2131297279;
    public static final int img_msg = 2131297280;
    public static final int img_only_read = 2131297281;
    public static final int img_photo = 2131297282;
    public static final int img_photo_beauty_tab = 2131297283;
    public static final int img_photo_select_mark = 2131297284;
    public static final int img_photo_thumb = 2131297285;
    public static final int img_recent_add = 2131297286;
    public static final int img_recent_add_1 = 2131297287;
    public static final int img_recent_add_2 = 2131297288;
    public static final int img_rotate_preview = 2131297289;
    public static final int img_select = 2131297290;
    public static final int img_share = 2131297291;
    public static final int img_smart_tips_bg = 2131297292;
    public static final int img_story_item_title = 2131297293;
    public static final int img_tool_tab = 2131297294;
    public static final int img_year_report_share = 2131297295;
    public static final int include_bottom_bar = 2131297296;
    public static final int include_editor_bottom_bar = 2131297297;
    public static final int include_editor_bottom_bar_privacy = 2131297298;
    public static final int include_editor_top_bar = 2131297299;
    public static final int include_metool = 2131297300;
    public static final int include_top_bar = 2131297301;
    public static final int include_top_box_bar = 2131297302;
    public static final int indicatorInside = 2131297303;
    public static final int indicator_circle_line = 2131297304;
    public static final int indicator_layout = 2131297305;
    public static final int info = 2131297306;
    public static final int invisible = 2131297307;
    public static final int invite_dialog_sub_title = 2131297308;
    public static final int invite_dialog_title1 = 2131297309;
    public static final int invite_dialog_title2 = 2131297310;
    public static final int invite_full_desc_img = 2131297311;
    public static final int invite_get_vip_full_subTitle = 2131297312;
    public static final int invite_last_dialog_sub_title = 2131297313;
    public static final int invite_last_dialog_title = 2131297314;
    public static final int invite_now = 2131297315;
    public static final int is_clean_background = 2131297316;
    public static final int is_me_btn = 2131297317;
    public static final int italic = 2131297318;
    public static final int item1 = 2131297319;
    public static final int item2 = 2131297320;
    public static final int item3 = 2131297321;
    public static final int item_iv_name_no_vip = 2131297322;
    public static final int item_lt_desc = 2131297323;
    public static final int item_lt_name = 2131297324;
    public static final int item_make_moment = 2131297325;
    public static final int item_more_head = 2131297326;
    public static final int item_protrait_cv = 2131297327;
    public static final int item_seek_bar = 2131297328;
    public static final int item_select_state_mask = 2131297329;
    public static final int item_share_time = 2131297330;
    public static final int item_share_time_arrow = 2131297331;
    public static final int item_share_time_delete = 2131297332;
    public static final int item_share_time_delete_line = 2131297333;
    public static final int item_share_time_icon = 2131297334;
    public static final int item_share_time_time = 2131297335;
    public static final int item_touch_helper_previous_elevation = 2131297336;
    public static final int item_tv_band = 2131297337;
    public static final int item_tv_band_num = 2131297338;
    public static final int item_tv_cloud_space_desc = 2131297339;
    public static final int item_tv_cloud_spce = 2131297340;
    public static final int item_tv_desc = 2131297341;
    public static final int item_tv_extr_space = 2131297342;
    public static final int item_tv_name = 2131297343;
    public static final int item_tv_space_desc = 2131297344;
    public static final int item_tv_space_use = 2131297345;
    public static final int item_val = 2131297346;
    /**
     * ivBack and ivMore receive 2131297347 and 2131297348, between item_val (2131297346) and
     * iv_001 (2131297349). 'B' and 'M' are below '_', so these camel-case names come before every
     * iv_ name.
     */
    public static final int ivBack;
    public static final int ivMore;
    /**
     * iv_001 through iv_004 take 2131297349 to 2131297352. Digits sort below letters, so they lead
     * the iv_ names.
     */
    public static final int iv_001 = 2131297349;
    public static final int iv_002 = 2131297350;
    public static final int iv_003 = 2131297351;
    public static final int iv_004 = 2131297352;
    public static final int iv_accept_switch = 2131297353;
    /**
     * iv_accountd_status gets 2131297354, between iv_accept_switch (2131297353) and iv_action
     * (2131297355). "acco" sorts after "acce" and before "acti".
     */
    public static final int iv_accountd_status;
    public static final int iv_action = 2131297355;
    public static final int iv_ad_close = 2131297356;
    public static final int iv_ad_icon = 2131297357;
    public static final int iv_add = 2131297358;
    public static final int iv_add_new_feed = 2131297359;
    public static final int iv_album_empty = 2131297360;
    public static final int iv_all = 2131297361;
    public static final int iv_app_icon = 2131297362;
    public static final int iv_auth_taidu = 2131297363;
    public static final int iv_baby1 = 2131297364;
    public static final int iv_baby2 = 2131297365;
    public static final int iv_baby3 = 2131297366;
    public static final int iv_baby_reddot = 2131297367;
    public static final int iv_back = 2131297368;
    public static final int iv_background = 2131297369;
    public static final int iv_backup_gif_switch = 2131297370;
    public static final int iv_backup_photo_switch = 2131297371;
    public static final int iv_backup_video_switch = 2131297372;
    public static final int iv_banner = 2131297373;
    public static final int iv_beauty_red_dot = 2131297374;
    public static final int iv_bg = 2131297375;
    public static final int iv_bgn = 2131297376;
    public static final int iv_bottom = 2131297377;
    public static final int iv_bottom_card_bg = 2131297378;
    public static final int iv_bottom_editor_bar_smart_choose = 2131297379;
    public static final int iv_btn_play = 2131297380;
    public static final int iv_camera = 2131297381;
    public static final int iv_cat = 2131297382;
    public static final int iv_center = 2131297383;
    public static final int iv_change = 2131297384;
    public static final int iv_checkbox = 2131297385;
    public static final int iv_choice = 2131297386;
    public static final int iv_choice_image = 2131297387;
    public static final int iv_choose_city_search_mark = 2131297388;
    public static final int iv_circle_1 = 2131297389;
    public static final int iv_circle_2 = 2131297390;
    public static final int iv_circle_ball = 2131297391;
    public static final int iv_clean = 2131297392;
    public static final int iv_clean_arrow = 2131297393;
    public static final int iv_clean_back_btn = 2131297394;
    public static final int iv_clean_big_ad_close = 2131297395;
    public static final int iv_clean_entry_thumb_1 = 2131297396;
    public static final int iv_clean_entry_thumb_2 = 2131297397;
    public static final int iv_clean_entry_thumb_3 = 2131297398;
    public static final int iv_clean_entry_thumb_4 = 2131297399;
    public static final int iv_clean_entry_thumb_5 = 2131297400;
    public static final int iv_clean_entry_thumb_6 = 2131297401;
    public static final int iv_close = 2131297402;
    public static final int iv_close_dialog = 2131297403;
    public static final int iv_close_editor = 2131297404;
    public static final int iv_closer = 2131297405;
    public static final int iv_cloud_album_shadow = 2131297406;
    public static final int iv_cloud_blue_bg = 2131297407;
    public static final int iv_cloud_btn_mark = 2131297408;
    public static final int iv_cloud_btn_up = 2131297409;
    public static final int iv_cloud_green_bg = 2131297410;
    public static final int iv_cloud_operation = 2131297411;
    public static final int iv_commit_input = 2131297412;
    public static final int iv_complete = 2131297413;
    public static final int iv_compress_after = 2131297414;
    public static final int iv_compress_after_mask = 2131297415;
    public static final int iv_compress_before = 2131297416;
    public static final int iv_content = 2131297417;
    public static final int iv_content_pic = 2131297418;
    public static final int iv_content_shade = 2131297419;
    public static final int iv_cover = 2131297420;
    public static final int iv_dad = 2131297421;
    /**
     * iv_deep_complete and iv_deep_icon get 2131297422 and 2131297423 in the static block. That
     * places them between iv_dad (2131297421) and iv_del (2131297424).
     */
    public static final int iv_deep_complete;
    public static final int iv_deep_icon;
    public static final int iv_del = 2131297424;
    public static final int iv_delete = 2131297425;
    public static final int iv_detail_photo_taidu_print = 2131297426;
    public static final int iv_dia_invite_qq = 2131297427;
    public static final int iv_dia_invite_wx = 2131297428;
    public static final int iv_dialog_bg = 2131297429;
    public static final int iv_disk = 2131297430;
    public static final int iv_divider = 2131297431;
    public static final int iv_download = 2131297432;
    public static final int iv_edge_1 = 2131297433;
    public static final int iv_edge_2 = 2131297434;
    public static final int iv_editor_center = 2131297435;
    public static final int iv_editor_center_alone = 2131297436;
    public static final int iv_end_icon = 2131297437;
    public static final int iv_finger_lock = 2131297438;
    public static final int iv_five_head_head_1 = 2131297439;
    public static final int iv_five_head_head_2 = 2131297440;
    public static final int iv_five_head_head_3 = 2131297441;
    public static final int iv_five_head_head_4 = 2131297442;
    public static final int iv_five_head_head_5 = 2131297443;
    public static final int iv_frame_content_clear = 2131297444;
    public static final int iv_frame_more_entry = 2131297445;
    public static final int iv_frequency = 2131297446;
    public static final int iv_gallery = 2131297447;
    public static final int iv_gesture_lock = 2131297448;
    public static final int iv_gi_head = 2131297449;
    public static final int iv_gi_info = 2131297450;
    public static final int iv_gif_item = 2131297451;
    public static final int iv_gif_save_share_image = 2131297452;
    public static final int iv_goto = 2131297453;
    public static final int iv_green_color = 2131297454;
    public static final int iv_guanjia_logo = 2131297455;
    public static final int iv_guide = 2131297456;
    public static final int iv_guide_close = 2131297457;
    public static final int iv_guide_tips = 2131297458;
    public static final int iv_head = 2131297459;
    public static final int iv_head_bg = 2131297460;
    public static final int iv_holder_tag_section = 2131297461;
    public static final int iv_hypo = 2131297462;
    public static final int iv_icon = 2131297463;
    public static final int iv_icon_left = 2131297464;
    public static final int iv_icon_right = 2131297465;
    public static final int iv_image = 2131297466;
    public static final int iv_img = 2131297467;
    public static final int iv_intro = 2131297468;
    public static final int iv_item_cover = 2131297469;
    /**
     * iv_item_sign_background and iv_item_sign_hook get 2131297470 and 2131297471. They come after
     * iv_item_cover (2131297469) and before iv_layout (2131297472).
     */
    public static final int iv_item_sign_background;
    public static final int iv_item_sign_hook;
    public static final int iv_layout = 2131297472;
    public static final int iv_left_online_img = 2131297473;
    public static final int iv_left_selected_tag_mask = 2131297474;
    public static final int iv_license_check = 2131297475;
    public static final int iv_list_empty = 2131297476;
    public static final int iv_loading = 2131297477;
    public static final int iv_local = 2131297478;
    public static final int iv_local_search_back = 2131297479;
    public static final int iv_location = 2131297480;
    public static final int iv_lottie_close = 2131297481;
    public static final int iv_lover = 2131297482;
    public static final int iv_main = 2131297483;
    public static final int iv_make = 2131297484;
    public static final int iv_market = 2131297485;
    public static final int iv_mask = 2131297486;
    public static final int iv_me = 2131297487;
    public static final int iv_mic = 2131297488;
    public static final int iv_mini_group_item_bg = 2131297489;
    public static final int iv_mini_group_item_pic = 2131297490;
    public static final int iv_moment_play_ad = 2131297491;
    public static final int iv_moment_tab_ad = 2131297492;
    public static final int iv_moment_tip = 2131297493;
    public static final int iv_more = 2131297494;
    public static final int iv_more_edit = 2131297495;
    public static final int iv_more_reddot = 2131297496;
    public static final int iv_mum = 2131297497;
    public static final int iv_music_tab_mark = 2131297498;
    public static final int iv_my_photo = 2131297499;
    /**
     * iv_network is 2131297500. iv_new follows at 2131297501 after the next doc comment, because
     * "net" sorts before "new" ('t' is below 'w').
     */
    public static final int iv_network = 2131297500;

    /**
     * Resource identifier constants for views.
     */

    public static final int iv_new=2131297501;
    /**
     * iv_new_mark is 2131297502. The missing spaces around "=" on these lines affect only
     * formatting; the values continue the same run.
     */
    public static final int iv_new_mark=2131297502;
    public static final int iv_ok=2131297503;
    public static final int iv_one_shot_cover=2131297504;
    public static final int iv_online_close=2131297505;
    public static final int iv_online_pic=2131297506;
    public static final int iv_orange_color=2131297507;
    public static final int iv_origin_preview=2131297508;
    public static final int iv_page_year_report_1=2131297509;
    public static final int iv_page_year_report_2=2131297510;
    public static final int iv_page_year_report_big_event_bg1=2131297511;
    public static final int iv_page_year_report_big_event_bg2=2131297512;
    public static final int iv_page_year_report_big_event_bg3=2131297513;
    public static final int iv_page_year_report_big_event_bg4=2131297514;
    public static final int iv_page_year_report_big_event_bg_group1=2131297515;
    public static final int iv_page_year_report_big_event_bg_group2=2131297516;
    public static final int iv_page_year_report_change=2131297517;
    public static final int iv_page_year_report_change_photo=2131297518;
    public static final int iv_page_year_report_face_1=2131297519;
    public static final int iv_page_year_report_face_2=2131297520;
    public static final int iv_page_year_report_face_3=2131297521;
    public static final int iv_page_year_report_home_bg=2131297522;
    public static final int iv_page_year_report_most_bg=2131297523;
    public static final int iv_page_year_report_tips=2131297524;
    public static final int iv_page_year_report_tips_msg=2131297525;
    public static final int iv_page_year_report_tips_msg1=2131297526;
    public static final int iv_page_year_report_tips_msg2=2131297527;
    public static final int iv_page_year_report_travel_image=2131297528;
    public static final int iv_page_year_report_travel_local_mark=2131297529;
    public static final int iv_pager_year_report_classify_title=2131297530;
    public static final int iv_photo=2131297531;
    public static final int iv_photo_all_photo=2131297532;
    public static final int iv_photo_circle=2131297533;
    public static final int iv_photo_cover=2131297534;
    public static final int iv_photo_cover_add=2131297535;
    public static final int iv_photo_delete=2131297536;
    public static final int iv_photo_item=2131297537;
    public static final int iv_photo_item_pan=2131297538;
    public static final int iv_pic=2131297539;
    public static final int iv_play=2131297540;
    public static final int iv_play_btn=2131297541;
    public static final int iv_player_bg=2131297542;
    public static final int iv_post_code=2131297543;
    public static final int iv_post_content=2131297544;
    public static final int iv_post_local=2131297545;
    public static final int iv_preview=2131297546;
    public static final int iv_print_red_dot=2131297547;
    public static final int iv_privacy_empty=2131297548;
    public static final int iv_push_close=2131297549;
    public static final int iv_push_content=2131297550;
    public static final int iv_push_detail=2131297551;
    public static final int iv_push_like_detail=2131297552;
    public static final int iv_push_see_detail=2131297553;
    public static final int iv_push_setting=2131297554;
    public static final int iv_recent_delete=2131297555;
    public static final int iv_red_color=2131297556;
    public static final int iv_red_dot=2131297557;
    public static final int iv_remark_age=2131297558;
    public static final int iv_remark_home_city_item=2131297559;
    public static final int iv_remark_home_city_item1=2131297560;
    public static final int iv_remark_quality_item=2131297561;
    public static final int iv_right_online_img=2131297562;
    public static final int iv_right_selected_tag_mask=2131297563;
    public static final int iv_ring=2131297564;
    public static final int iv_search_clear=2131297565;
    public static final int iv_section_icon_mark=2131297566;
    public static final int iv_select=2131297567;
    public static final int iv_seperator=2131297568;
    public static final int iv_share=2131297569;
    public static final int iv_share_back=2131297570;
    public static final int iv_share_bg=2131297571;
    public static final int iv_share_holder_filter_bg=2131297572;
    public static final int iv_share_holder_filter_mask=2131297573;
    public static final int iv_share_icon=2131297574;
    public static final int iv_share_mini_programe_img=2131297575;
    public static final int iv_share_more=2131297576;
    public static final int iv_show_pos=2131297577;
    public static final int iv_sle_goto=2131297578;
    /**
     * iv_sle_icon and iv_sle_vip get 2131297579 and 2131297580 from the static block. They follow
     * iv_sle_goto (2131297578) and come before iv_slim_doing (2131297581).
     */
    public static final int iv_sle_icon;
    public static final int iv_sle_vip;
    public static final int iv_slim_doing=2131297581;
    public static final int iv_slimming_ok=2131297582;
    public static final int iv_snapshot=2131297583;
    /**
     * The six blank iv_sp_ fields, iv_sp_info_back through iv_sp_mgr_info, receive 2131297584 to
     * 2131297589 in sorted order. That is the run between iv_snapshot (2131297583) and iv_sparate
     * (2131297590).
     */
    public static final int iv_sp_info_back;
    public static final int iv_sp_intro_back;
    public static final int iv_sp_item_edit;
    public static final int iv_sp_item_icon;
    public static final int iv_sp_mgr_back;
    public static final int iv_sp_mgr_info;
    public static final int iv_sparate=2131297590;
    public static final int iv_status=2131297591;
    public static final int iv_stick_0=2131297592;
    public static final int iv_stick_1=2131297593;
    public static final int iv_stick_2=2131297594;
    public static final int iv_store=2131297595;
    /**
     * iv_store_item_icon gets 2131297596, between iv_store (2131297595) and iv_story (2131297597).
     */
    public static final int iv_store_item_icon;
    public static final int iv_story=2131297597;
    public static final int iv_story_bg_photo=2131297598;
    public static final int iv_story_new_icon=2131297599;
    public static final int iv_style_one_image_one=2131297600;
    public static final int iv_style_two_image_one=2131297601;
    public static final int iv_svip=2131297602;
    public static final int iv_tab_icon=2131297603;
    public static final int iv_tab_mark=2131297604;
    public static final int iv_tag=2131297605;
    public static final int iv_tag_down_mask=2131297606;
    public static final int iv_tag_up_mask=2131297607;
    public static final int iv_three_head_left=2131297608;
    public static final int iv_three_head_left_king_ring=2131297609;
    public static final int iv_three_head_right=2131297610;
    public static final int iv_three_head_right_king_ring=2131297611;
    public static final int iv_three_head_up=2131297612;
    public static final int iv_thumbnail=2131297613;
    public static final int iv_timeline=2131297614;
    public static final int iv_timeline_reddot=2131297615;
    public static final int iv_title_back=2131297616;
    public static final int iv_title_setting=2131297617;
    public static final int iv_title_share=2131297618;
    public static final int iv_title_upload=2131297619;
    public static final int iv_top_back=2131297620;
    public static final int iv_top_bar_shadow=2131297621;
    public static final int iv_top_card_bg=2131297622;
    public static final int iv_top_view=2131297623;
    public static final int iv_touzi_reddot=2131297624;
    public static final int iv_touzi_switch=2131297625;
    public static final int iv_traffic_green=2131297626;
    public static final int iv_traffic_red=2131297627;
    public static final int iv_traffic_yellow=2131297628;
    public static final int iv_trans_queue_image=2131297629;
    /**
     * iv_turn_over_thumb_1 (2131297630) is followed by _10 through _15 (2131297631 to 2131297636).
     * _2 comes only at 2131297637, so the suffix and the value are not in step.
     */
    public static final int iv_turn_over_thumb_1=2131297630;
    public static final int iv_turn_over_thumb_10=2131297631;
    public static final int iv_turn_over_thumb_11=2131297632;
    public static final int iv_turn_over_thumb_12=2131297633;
    public static final int iv_turn_over_thumb_13=2131297634;
    public static final int iv_turn_over_thumb_14=2131297635;
    public static final int iv_turn_over_thumb_15=2131297636;
    public static final int iv_turn_over_thumb_2=2131297637;
    public static final int iv_turn_over_thumb_3=2131297638;
    public static final int iv_turn_over_thumb_4=2131297639;
    public static final int iv_turn_over_thumb_5=2131297640;
    public static final int iv_turn_over_thumb_6=2131297641;
    public static final int iv_turn_over_thumb_7=2131297642;
    public static final int iv_turn_over_thumb_8=2131297643;
    public static final int iv_turn_over_thumb_9=2131297644;
    public static final int iv_two_head_left=2131297645;
    public static final int iv_two_head_link_line_two=2131297646;
    public static final int iv_two_head_right=2131297647;
    public static final int iv_uninstall=2131297648;
    public static final int iv_upload_wallpaper=2131297649;
    public static final int iv_user_img=2131297650;
    public static final int iv_user_img_1=2131297651;
    public static final int iv_user_img_2=2131297652;
    public static final int iv_user_img_3=2131297653;
    public static final int iv_video=2131297654;
    public static final int iv_video_shadow=2131297655;
    public static final int iv_video_story=2131297656;
    public static final int iv_video_thumb=2131297657;
    public static final int iv_videobackground=2131297658;
    public static final int iv_vip=2131297659;
    public static final int iv_voice_close=2131297660;
    public static final int iv_warnning=2131297661;
    public static final int iv_white_color=2131297662;
    public static final int iv_year_page_down=2131297663;
    public static final int iv_year_report_key_word=2131297664;
    public static final int iv_yellow_color=2131297665;
    public static final int jian1=2131297666;
    public static final int jifen_notify_switch_iv=2131297667;
    public static final int jumpToEnd=2131297668;
    public static final int jumpToStart=2131297669;
    public static final int jump_to_apply_permission=2131297670;
    public static final int jump_to_upload_tv=2131297671;
    public static final int label=2131297672;
    public static final int labeled=2131297673;
    public static final int largeLabel=2131297674;
    public static final int lately_added_toast_title=2131297675;
    public static final int lately_added_toast_wrap=2131297676;
    public static final int latest_memory_header_layout=2131297677;
    public static final int latest_story_layout=2131297678;
    public static final int latest_story_player=2131297679;
    public static final int latest_story_player_bg=2131297680;
    public static final int latest_story_player_holder=2131297681;
    public static final int latest_story_title=2131297682;
    /**
     * layout (2131297683) is followed by layout1 to layout4 (2131297684 to 2131297687) and then
     * layout_all_music (2131297688), because digits sort below '_'.
     */
    public static final int layout=2131297683;
    public static final int layout1=2131297684;
    public static final int layout2=2131297685;
    public static final int layout3=2131297686;
    public static final int layout4=2131297687;
    public static final int layout_all_music=2131297688;
    public static final int layout_bgm=2131297689;
    public static final int layout_choose_city_title=2131297690;
    public static final int layout_cloude_guide_tips_viewstub=2131297691;
    public static final int layout_content=2131297692;
    public static final int layout_create_album=2131297693;
    public static final int layout_crystal_task=2131297694;
    public static final int layout_desensitization=2131297695;
    public static final int layout_edit_tab=2131297696;
    public static final int layout_empty=2131297697;
    public static final int layout_float_text=2131297698;
    public static final int layout_goto_sg=2131297699;
    public static final int layout_hide=2131297700;
    public static final int layout_introduce=2131297701;
    public static final int layout_loading=2131297702;
    public static final int layout_music=2131297703;
    public static final int layout_music_info=2131297704;
    public static final int layout_none_select=2131297705;
    public static final int layout_paylog_topbar=2131297706;
    public static final int layout_shop=2131297707;
    public static final int layout_story_empty=2131297708;
    public static final int layout_story_loading=2131297709;
    public static final int layout_story_share_common=2131297710;
    public static final int layout_story_title=2131297711;
    public static final int layout_tab_select=2131297712;
    public static final int layout_tag=2131297713;
    public static final int layout_task_content=2131297714;
    public static final int layout_task_list=2131297715;
    public static final int layout_trans=2131297716;
    public static final int layout_video_player=2131297717;
    public static final int layout_video_voice=2131297718;
    public static final int layout_volume_balance=2131297719;
    public static final int layout_waveform_edit=2131297720;
    /**
     * left (2131297721) and its camel-case variants up to leftTopCrop (2131297727) come before
     * left_blue_divider (2131297728).
     */
    public static final int left=2131297721;
    public static final int leftBottom=2131297722;
    public static final int leftBottomCrop=2131297723;
    public static final int leftCenter=2131297724;
    public static final int leftCenterCrop=2131297725;
    public static final int leftTop=2131297726;
    public static final int leftTopCrop=2131297727;
    public static final int left_blue_divider=2131297728;
    public static final int left_container=2131297729;
    public static final int left_img=2131297730;
    public static final int left_iv=2131297731;
    public static final int left_rl=2131297732;
    public static final int length=2131297733;
    /**
     * line (2131297734), line1 (2131297735) and line3 (2131297736) are followed by line_blue
     * (2131297737). No line2 is declared, and the values stay consecutive across it.
     */
    public static final int line=2131297734;
    public static final int line1=2131297735;
    public static final int line3=2131297736;
    public static final int line_blue=2131297737;
    public static final int line_gray=2131297738;
    public static final int line_head=2131297739;
    public static final int line_tail=2131297740;
    /**
     * linear (2131297741), linearLayout (2131297742) and linearLayout_softlock_applist
     * (2131297743) each extend the previous name, so each sorts right after it.
     */
    public static final int linear=2131297741;
    public static final int linearLayout=2131297742;
    public static final int linearLayout_softlock_applist=2131297743;
    public static final int listMode=2131297744;
    public static final int list_item=2131297745;
    public static final int list_item_auto_backup=2131297746;
    public static final int list_item_jifen_notify=2131297747;
    public static final int listview=2131297748;
    public static final int ll_agree_privacy=2131297749;
    public static final int ll_all_cloud_photo=2131297750;
    public static final int ll_apk_clean=2131297751;
    public static final int ll_bottom_layout=2131297752;
    public static final int ll_classify_location=2131297753;
    public static final int ll_classify_section=2131297754;
    public static final int ll_clean_entry_thumb=2131297755;
    public static final int ll_cloud_info=2131297756;
    public static final int ll_cloud_photo_pparound=2131297757;
    public static final int ll_compress=2131297758;
    public static final int ll_control=2131297759;
    public static final int ll_date_version_size=2131297760;
    /**
     * ll_deep_container and ll_deep_title_wide_click get 2131297761 and 2131297762. That places
     * them between ll_date_version_size (2131297760) and ll_edit_change_bedeck (2131297763).
     */
    public static final int ll_deep_container;
    public static final int ll_deep_title_wide_click;
    public static final int ll_edit_change_bedeck=2131297763;
    public static final int ll_edit_text=2131297764;
    public static final int ll_edit_time=2131297765;
    public static final int ll_empty=2131297766;
    public static final int ll_filter=2131297767;
    public static final int ll_image=2131297768;
    public static final int ll_input_layout=2131297769;
    public static final int ll_license=2131297770;
    public static final int ll_more_story=2131297771;
    public static final int ll_paylog=2131297772;
    public static final int ll_people_around=2131297773;
    public static final int ll_post_action=2131297774;
    public static final int ll_post_content=2131297775;
    public static final int ll_score=2131297776;
    public static final int ll_score_download_times=2131297777;
    public static final int ll_see_all_text_layout=2131297778;
    public static final int ll_set_second=2131297779;
    public static final int ll_share_layout=2131297780;
    public static final int ll_step=2131297781;
    public static final int ll_story_item_title=2131297782;
    public static final int ll_style_one_dynamic_action=2131297783;
    public static final int ll_style_two_dynamic_action=2131297784;
    public static final int ll_style_two_go_action=2131297785;
    public static final int ll_temp=2131297786;
    public static final int ll_template=2131297787;
    public static final int ll_tips=2131297788;
    public static final int ll_treasure_watch_past=2131297789;
    public static final int ll_type_file=2131297790;
    public static final int ll_wide_click=2131297791;
    public static final int load_text=2131297792;
    public static final int loading=2131297793;
    public static final int loading_bar=2131297794;
    public static final int loading_layout=2131297795;
    public static final int loading_siv=2131297796;
    /**
     * loading_tv gets 2131297797 from the static block, between loading_siv (2131297796) and
     * loading_view (2131297798).
     */
    public static final int loading_tv;
    public static final int loading_view=2131297798;
    public static final int local_baseline=2131297799;
    public static final int local_no_data=2131297800;
    public static final int lock_screen=2131297801;
    public static final int login_all_btn=2131297802;
    public static final int login_select_title_back=2131297803;
    public static final int login_user_acept=2131297804;
    public static final int login_user_check=2131297805;
    public static final int login_user_protocol=2131297806;
    public static final int lomoish=2131297807;
    public static final int lottie_clean_champion=2131297808;
    /**
     * lottie_deep_loading gets 2131297809, between lottie_clean_champion (2131297808) and
     * lottie_face_white (2131297810).
     */
    public static final int lottie_deep_loading;
    public static final int lottie_face_white=2131297810;
    public static final int lottie_get_crystal=2131297811;
    public static final int lottie_gold=2131297812;
    public static final int lottie_gold_get=2131297813;
    public static final int lottie_layer_name=2131297814;
    public static final int lottie_main_header=2131297815;
    public static final int lottie_main_header_temp=2131297816;
    public static final int lottie_red_pack=2131297817;
    public static final int lottie_red_pack_bomb=2131297818;
    public static final int lp_section_expand=2131297819;
    public static final int lpv_lock_pattern_view=2131297820;
    public static final int lset_local_search_titile_search=2131297821;
    /**
     * lv (2131297822) and lv_share (2131297823) come before lwv_winner (2131297824) because 'v'
     * (118) is below 'w' (119).
     */
    public static final int lv=2131297822;
    public static final int lv_share=2131297823;
    public static final int lwv_winner=2131297824;
    public static final int ly_beauty=2131297825;
    public static final int ly_beauty_tips=2131297826;
    public static final int ly_bottom_wide=2131297827;
    public static final int ly_choose=2131297828;
    public static final int ly_choose_city_city=2131297829;
    public static final int ly_cloud=2131297830;
    public static final int ly_color_plane=2131297831;
    public static final int ly_edit_bottom_bar=2131297832;
    public static final int ly_filter=2131297833;
    public static final int ly_local=2131297834;
    public static final int ly_logint_bottom=2131297835;
    public static final int ly_permission=2131297836;
    public static final int ly_preview_layout=2131297837;
    public static final int ly_select=2131297838;
    public static final int ly_share_edit_btn=2131297839;
    public static final int ly_share_mini_programe=2131297840;
    public static final int ly_share_more=2131297841;
    public static final int ly_share_qqsession=2131297842;
    public static final int ly_share_title_bar=2131297843;
    public static final int ly_share_weibo=2131297844;
    public static final int ly_share_wxsession=2131297845;
    public static final int ly_share_wxtimeline=2131297846;
    public static final int ly_size=2131297847;
    public static final int ly_smart_tips=2131297848;
    public static final int ly_storage=2131297849;
    public static final int ly_template_list=2131297850;
    public static final int ly_tips_header=2131297851;
    public static final int ly_tips_header_img=2131297852;
    public static final int ly_tips_text=2131297853;
    public static final int ly_welcome_text=2131297854;
    /**
     * mBackIv and mRecyclerView get 2131297855 and 2131297856 from the static block. mTitleLy
     * keeps its literal 2131297857, and the blank mTitleTv gets 2131297858. All four sort ahead of
     * magicbox_view_stub (2131297859) because their second letters, 'B', 'R' and 'T', are below
     * 'a'.
     */
    public static final int mBackIv;
    public static final int mRecyclerView;
    public static final int mTitleLy=2131297857;
    /**
     * mTitleTv gets 2131297858, one above mTitleLy, because 'L' is below 'T'.
     */
    public static final int mTitleTv;
    public static final int magicbox_view_stub=2131297859;
    public static final int main_editor_top_bar=2131297860;
    public static final int main_head_tips_close=2131297861;
    public static final int main_head_tips_icon=2131297862;
    public static final int main_head_tips_loading_icon=2131297863;
    public static final int main_head_tips_text=2131297864;
    public static final int main_head_tips_view=2131297865;
    /**
     * main_title_back_btn gets 2131297866, between main_head_tips_view (2131297865) and
     * main_title_back_new_btn (2131297867). After the shared "main_title_back_", 'b' sorts before
     * 'n'.
     */
    public static final int main_title_back_btn;
    public static final int main_title_back_new_btn=2131297867;
    public static final int main_title_close_btn=2131297868;
    public static final int main_title_feedback_btn=2131297869;
    public static final int main_title_more=2131297870;
    public static final int main_title_more_btn=2131297871;
    public static final int main_title_more_tv=2131297872;
    public static final int main_title_set_btn=2131297873;
    public static final int main_title_setting_btn=2131297874;
    public static final int main_title_setting_red=2131297875;
    public static final int main_title_tv=2131297876;
    public static final int main_title_upload_btn=2131297877;
    public static final int main_title_wenjuan_btn=2131297878;
    public static final int main_top_bar=2131297879;
    public static final int main_top_bar_cloud_search=2131297880;
    public static final int main_top_bar_search=2131297881;
    public static final int main_view_pager=2131297882;
    public static final int mainview=2131297883;
    public static final int make_beauty_photo_viewpager=2131297884;
    public static final int make_moment_add_btn=2131297885;
    public static final int make_moment_detail_layout=2131297886;
    public static final int make_moment_view_pager=2131297887;
    public static final int make_video_banner=2131297888;
    public static final int manager_member_tv=2131297889;
    public static final int mask=2131297890;
    public static final int mask_down=2131297891;
    public static final int mask_up=2131297892;
    public static final int masked=2131297893;
    public static final int media_actions=2131297894;
    public static final int media_type=2131297895;
    public static final int memory_story_photo=2131297896;
    public static final int men_story_close=2131297897;
    public static final int menu_baby_info=2131297898;
    public static final int menu_copy_text=2131297899;
    public static final int menu_item_add_baby=2131297900;
    public static final int menu_item_add_baby_line=2131297901;
    public static final int menu_item_change_password=2131297902;
    public static final int menu_item_close_lock=2131297903;
    public static final int menu_item_forget_password=2131297904;
    public static final int menu_item_photo_correct=2131297905;


    /**
     * menu_item_set_account is 2131297906, directly after menu_item_photo_correct (2131297905).
     * The blank lines above break only the layout.
     */
    public static final int menu_item_set_account = 2131297906;
    public static final int menu_modify_home = 2131297907;
    public static final int menu_move_in = 2131297908;
    public static final int menu_share_image = 2131297909;
    public static final int menu_share_text = 2131297910;
    public static final int menu_story_add = 2131297911;
    public static final int menu_story_remove = 2131297912;
    public static final int menu_story_rename = 2131297913;
    public static final int message = 2131297914;
    public static final int meta_frame_layout = 2131297915;
    public static final int meta_root_layout = 2131297916;
    public static final int mid_container = 2131297917;
    public static final int middle = 2131297918;
    public static final int middle_title = 2131297919;
    public static final int mini = 2131297920;
    public static final int mirror = 2131297921;
    public static final int modify_pass_tv = 2131297922;
    public static final int modify_tv = 2131297923;
    public static final int moment_drawable_edit_time_vs = 2131297924;
    public static final int moment_edit_filter_rv = 2131297925;
    public static final int moment_edit_fragment_hold = 2131297926;
    public static final int moment_edit_ly = 2131297927;
    public static final int moment_ending_log_root = 2131297928;
    public static final int moment_player = 2131297929;
    public static final int moment_video_player = 2131297930;
    public static final int moment_video_player_story = 2131297931;
    public static final int moment_watermark_switch_iv = 2131297932;
    public static final int more = 2131297933;
    public static final int more_btn = 2131297934;
    public static final int more_item_icon = 2131297935;
    public static final int more_item_icon_bg = 2131297936;
    public static final int more_item_name = 2131297937;
    public static final int more_iv = 2131297938;
    public static final int more_layout = 2131297939;
    public static final int more_main_item_icon = 2131297940;
    public static final int more_main_item_name = 2131297941;
    public static final int more_menu_cancel = 2131297942;
    public static final int more_menu_content = 2131297943;
    public static final int more_menu_title = 2131297944;
    public static final int more_tab_content_bg = 2131297945;
    public static final int more_tab_gold_item = 2131297946;
    public static final int more_version_new = 2131297947;
    public static final int mosaic_big = 2131297948;
    public static final int mosaic_bigger = 2131297949;
    public static final int mosaic_norm = 2131297950;
    public static final int mosaic_small = 2131297951;
    public static final int motion_base = 2131297952;
    public static final int msg1 = 2131297953;
    public static final int msg2 = 2131297954;
    public static final int msg3 = 2131297955;
    public static final int msg4 = 2131297956;
    public static final int mtrl_child_content_container = 2131297957;
    public static final int mtrl_internal_children_alpha_tag = 2131297958;
    public static final int multi_feed_item_desc = 2131297959;
    public static final int multi_feed_item_edit = 2131297960;
    public static final int multi_feed_item_recycler_view = 2131297961;
    public static final int multi_feed_item_time = 2131297962;
    /**
     * multi_page (2131297963), multi_page_overlap and multi_page_scale come before multiply
     * (2131297966), because after "multi", '_' (95) is below 'p' (112).
     */
    public static final int multi_page = 2131297963;
    public static final int multi_page_overlap = 2131297964;
    public static final int multi_page_scale = 2131297965;
    public static final int multiply = 2131297966;
    public static final int music_play_icon = 2131297967;
    public static final int music_recycler_view = 2131297968;
    public static final int mv_mask_view = 2131297969;
    public static final int my_account_topbar = 2131297970;
    public static final int my_awesome_toolbar = 2131297971;
    public static final int my_similar_topbar = 2131297972;
    public static final int name = 2131297973;
    public static final int name_clear = 2131297974;
    public static final int name_et = 2131297975;
    public static final int name_tv = 2131297976;
    public static final int navigation_header_container = 2131297977;
    public static final int need_open_permission = 2131297978;
    public static final int negative = 2131297979;
    public static final int never = 2131297980;
    public static final int new_red_dot = 2131297981;
    public static final int new_template_tips = 2131297982;
    public static final int new_tips_clv = 2131297983;
    public static final int new_tips_image_iv = 2131297984;
    public static final int new_tips_left_iv = 2131297985;
    public static final int new_tips_loading_left_iv = 2131297986;
    public static final int new_tips_loading_main_tv = 2131297987;
    public static final int new_tips_loading_right_arrow = 2131297988;
    public static final int new_tips_loading_right_close = 2131297989;
    public static final int new_tips_loading_right_tvb = 2131297990;
    public static final int new_tips_progress_bar = 2131297991;
    public static final int new_tips_right_tv = 2131297992;
    public static final int new_tips_sub_tv = 2131297993;
    public static final int new_tips_vip_tag_iv = 2131297994;
    public static final int new_user_once_tag_iv = 2131297995;
    /**
     * nextTv gets 2131297996, between new_user_once_tag_iv (2131297995) and nice_video_player
     * (2131297997). "nex" sorts after "new" because 'x' is above 'w'.
     */
    public static final int nextTv;
    public static final int nice_video_player = 2131297997;
    public static final int no_permission_content = 2131297998;
    public static final int no_permission_layout = 2131297999;
    public static final int nomalvideo = 2131298000;
    public static final int none = 2131298001;
    public static final int none_photo_btn = 2131298002;
    public static final int none_photo_iv = 2131298003;
    public static final int none_photo_layout = 2131298004;
    public static final int none_photo_ll = 2131298005;
    public static final int none_photo_small_tv = 2131298006;
    public static final int none_photo_tv = 2131298007;
    public static final int normal = 2131298008;
    public static final int noti_shortcut_switch = 2131298009;
    public static final int notification_background = 2131298010;
    public static final int notification_main_column = 2131298011;
    public static final int notification_main_column_container = 2131298012;
    /**
     * numIndicator (2131298013) and numIndicatorInside (2131298014) come before
     * number_appeal_content (2131298015) because 'I' (73) is below 'b' (98).
     */
    public static final int numIndicator = 2131298013;
    public static final int numIndicatorInside = 2131298014;
    public static final int number_appeal_content = 2131298015;
    public static final int number_appeal_et_id = 2131298016;
    public static final int number_appeal_et_name = 2131298017;
    public static final int number_appeal_et_old_num = 2131298018;
    public static final int number_appeal_fl_see_gh = 2131298019;
    public static final int number_appeal_fl_see_info = 2131298020;
    public static final int number_appeal_id = 2131298021;
    public static final int number_appeal_id_error = 2131298022;
    public static final int number_appeal_iv_id_gh = 2131298023;
    public static final int number_appeal_iv_id_info = 2131298024;
    public static final int number_appeal_ll_id_gh = 2131298025;
    public static final int number_appeal_ll_id_info = 2131298026;
    public static final int number_appeal_name = 2131298027;
    public static final int number_appeal_name_error = 2131298028;
    public static final int number_appeal_old_num = 2131298029;
    public static final int number_appeal_old_num_error = 2131298030;
    public static final int number_appeal_result = 2131298031;
    public static final int number_appeal_result_btn = 2131298032;
    public static final int number_appeal_result_content = 2131298033;
    public static final int number_appeal_result_icon = 2131298034;
    public static final int number_appeal_result_sub_btn = 2131298035;
    public static final int number_appeal_result_time = 2131298036;
    public static final int number_appeal_result_time_view = 2131298037;
    public static final int number_appeal_result_title = 2131298038;
    public static final int number_appeal_upload_btn = 2131298039;
    public static final int number_appeal_upload_photo_error = 2131298040;
    public static final int nvp_ad = 2131298041;
    public static final int obtain_icon_iv = 2131298042;
    public static final int off = 2131298043;
    public static final int ok = 2131298044;
    public static final int ok_icon = 2131298045;
    public static final int old_price = 2131298046;
    public static final int ole_account_operation = 2131298047;
    public static final int ole_backup = 2131298048;
    public static final int ole_storage_query = 2131298049;
    public static final int ole_un_backup = 2131298050;
    public static final int on = 2131298051;
    /**
     * onAttachStateChangeListener, onDateChanged and onTouch (2131298052 to 2131298054) sort
     * before one (2131298055), because uppercase letters are below 'e'.
     */
    public static final int onAttachStateChangeListener = 2131298052;
    public static final int onDateChanged = 2131298053;
    public static final int onTouch = 2131298054;
    public static final int one = 2131298055;
    public static final int one_content = 2131298056;
    public static final int one_key_logout_center = 2131298057;
    public static final int one_label = 2131298058;
    public static final int one_old_price = 2131298059;
    public static final int one_price = 2131298060;
    public static final int one_price_layout = 2131298061;
    public static final int one_price_unit = 2131298062;
    public static final int one_select_icon = 2131298063;
    public static final int one_title = 2131298064;
    public static final int one_wrapper = 2131298065;
    public static final int open_btn = 2131298066;
    public static final int open_cluster_layout = 2131298067;
    public static final int open_text_1 = 2131298068;
    public static final int open_text_2 = 2131298069;
    public static final int operation_detail_tv = 2131298070;
    public static final int operation_guide_tv = 2131298071;
    public static final int option_sub_tv = 2131298072;
    public static final int option_tv = 2131298073;
    public static final int original = 2131298074;
    public static final int original_quality = 2131298075;
    public static final int our_story_iv = 2131298076;
    public static final int our_story_rv = 2131298077;
    public static final int outline = 2131298078;
    public static final int pack_tab = 2131298079;
    public static final int packed = 2131298080;
    public static final int page_year_report_complex_vs = 2131298081;
    public static final int page_year_report_simple_vs = 2131298082;
    public static final int parallax = 2131298083;
    /**
     * parent (2131298084) is followed by parentPanel and parentRelative, and then by parent_matrix
     * (2131298087) because uppercase letters are below '_'.
     */
    public static final int parent = 2131298084;
    public static final int parentPanel = 2131298085;
    public static final int parentRelative = 2131298086;
    public static final int parent_matrix = 2131298087;
    public static final int password_bg = 2131298088;
    public static final int password_lock_pattern_view = 2131298089;
    public static final int path = 2131298090;
    public static final int pathRelative = 2131298091;
    public static final int path_info = 2131298092;
    public static final int pay_date = 2131298093;
    public static final int pay_log_tips = 2131298094;
    public static final int pay_money = 2131298095;
    public static final int pay_money_title = 2131298096;
    public static final int pay_note = 2131298097;
    public static final int pay_note_title = 2131298098;
    public static final int pay_select_layout = 2131298099;
    public static final int pay_time_title = 2131298100;
    public static final int pay_vip_lottie_view = 2131298101;
    public static final int pb_upload = 2131298102;
    public static final int pc_pie_chat = 2131298103;
    public static final int percent = 2131298104;
    public static final int percent_tv = 2131298105;
    public static final int permission_name_text = 2131298106;
    public static final int permissions_back = 2131298107;
    public static final int permissions_count = 2131298108;
    public static final int permissions_desc = 2131298109;
    public static final int permissions_recyclerview = 2131298110;
    public static final int permissions_top_bg = 2131298111;
    public static final int permissions_unit = 2131298112;
    public static final int person_line = 2131298113;
    public static final int phone_number_appeal = 2131298114;
    public static final int photo_add_from_pc = 2131298115;
    public static final int photo_cloud_iv = 2131298116;
    public static final int photo_count_text = 2131298117;
    public static final int photo_editor_close_button = 2131298118;
    public static final int photo_editor_delete_button_thumb = 2131298119;
    public static final int photo_editor_share_button_thumb = 2131298120;
    public static final int photo_gif_iv = 2131298121;
    public static final int photo_loading = 2131298122;
    public static final int photo_play_iv = 2131298123;
    public static final int photo_remove_tv = 2131298124;
    public static final int photo_selected_count_text = 2131298125;
    public static final int photo_template_edit_fragment = 2131298126;
    public static final int photo_template_title = 2131298127;
    public static final int photo_thumb_gif_mark_iv = 2131298128;
    public static final int photo_thumb_iv = 2131298129;
    public static final int photo_thumb_mark_iv = 2131298130;
    public static final int photo_view = 2131298131;
    public static final int photo_view_pager = 2131298132;
    public static final int photo_weixin_tag = 2131298133;
    public static final int photos_tw_view = 2131298134;
    public static final int pic_1 = 2131298135;
    public static final int pic_2 = 2131298136;
    public static final int pic_classify_pie_view = 2131298137;
    public static final int pic_cover_iv = 2131298138;
    public static final int pic_detail_title = 2131298139;
    public static final int picturehit = 2131298140;
    public static final int pim_permission_proxy_root = 2131298141;
    public static final int pin = 2131298142;
    public static final int placeholder = 2131298143;
    public static final int playView = 2131298144;
    /**
     * playView (2131298144) comes before play_button (2131298145) because 'V' (86) is below '_'
     * (95).
     */
    public static final int play_button = 2131298145;
    public static final int position = 2131298146;
    public static final int postLayout = 2131298147;
    public static final int posterize = 2131298148;
    public static final int price = 2131298149;
    public static final int price_info = 2131298150;
    public static final int price_layout = 2131298151;
    public static final int price_unit = 2131298152;
    public static final int privacy_album_tips = 2131298153;
    public static final int privacy_album_topbar = 2131298154;
    public static final int privacy_album_topbar_edit = 2131298155;
    public static final int privacy_btn_text = 2131298156;
    public static final int privacy_unlock = 2131298157;
    public static final int private_toast_btn = 2131298158;
    public static final int private_toast_sub_title = 2131298159;
    public static final int privilege_btn = 2131298160;
    public static final int privilege_btn_icon = 2131298161;
    public static final int privilege_detail_page_info = 2131298162;
    public static final int privilege_detail_page_return = 2131298163;
    public static final int privilege_detail_page_titlebar = 2131298164;
    public static final int privilege_detail_single_tab_title = 2131298165;
    public static final int privilege_index = 2131298166;
    public static final int privilege_list = 2131298167;
    public static final int privilege_viewpager = 2131298168;
    public static final int process_text = 2131298169;
    public static final int processing_layout = 2131298170;
    public static final int processor = 2131298171;
    public static final int product_act_desc = 2131298172;
    public static final int product_open = 2131298173;
    public static final int product_open_layout = 2131298174;
    public static final int product_select_close_btn = 2131298175;
    public static final int product_select_dialog_view = 2131298176;
    public static final int product_select_list = 2131298177;
    public static final int progress = 2131298178;
    public static final int progress_bar = 2131298179;
    public static final int progress_circular = 2131298180;
    public static final int progress_horizontal = 2131298181;
    public static final int progress_value = 2131298182;
    public static final int project_name = 2131298183;
    public static final int project_title = 2131298184;
    public static final int protrait_select_close = 2131298185;
    public static final int protrait_select_ok = 2131298186;
    public static final int protrait_select_recycler_view = 2131298187;
    public static final int protrait_select_refuse = 2131298188;
    public static final int protrait_select_title = 2131298189;
    public static final int ptv_year_report_key_word_msg = 2131298190;
    public static final int push_left_icon_iv = 2131298191;
    public static final int push_right_btn = 2131298192;
    public static final int qq_login_btn_text = 2131298193;
    public static final int qq_pay = 2131298194;
    public static final int qq_pay_icon = 2131298195;
    public static final int qq_pay_txt = 2131298196;
    public static final int quadra_pic_0 = 2131298197;
    public static final int quadra_pic_1 = 2131298198;
    public static final int quadra_pic_2 = 2131298199;
    public static final int quadra_pic_3 = 2131298200;
    public static final int quality = 2131298201;
    public static final int quality_item = 2131298202;
    public static final int quantity_tv = 2131298203;
    /**
     * radio (2131298204), radioButton (2131298205), then radio_new and radio_old (2131298206 and
     * 2131298207), ordered by the same rule as the other camel-case and underscore pairs.
     */
    public static final int radio = 2131298204;
    public static final int radioButton = 2131298205;
    public static final int radio_new = 2131298206;
    public static final int radio_old = 2131298207;
    public static final int ratio = 2131298208;
    public static final int rc_photo_edit_function = 2131298209;
    public static final int rc_share_function = 2131298210;
    public static final int recommand_rv = 2131298211;
    public static final int recommand_title = 2131298212;
    public static final int recommend_update_close = 2131298213;
    public static final int recommend_update_content = 2131298214;
    public static final int recommend_update_ok = 2131298215;
    public static final int recommend_update_refuse = 2131298216;
    public static final int recommend_update_title = 2131298217;
    public static final int rectangle = 2131298218;
    public static final int rectangles = 2131298219;
    public static final int recycle_edit_tool_tab = 2131298220;
    public static final int recycle_filter_list = 2131298221;
    /**
     * recycle_header gets 2131298222 from the static block, between recycle_filter_list
     * (2131298221) and recycle_sticker_list (2131298223).
     */
    public static final int recycle_header;
    public static final int recycle_sticker_list = 2131298223;
    public static final int recycler_view = 2131298224;
    public static final int recycleview_album = 2131298225;
    public static final int redeem_btn = 2131298226;
    public static final int redeem_desc = 2131298227;
    public static final int redeem_edit_text = 2131298228;
    public static final int rel_backup_folder = 2131298229;
    public static final int rel_bottom_box = 2131298230;
    public static final int rel_bottom_title = 2131298231;
    public static final int rel_btn_jump = 2131298232;
    public static final int rel_clean_entry_thumb_6 = 2131298233;
    public static final int rel_dialog_icon1 = 2131298234;
    public static final int rel_dialog_icon2 = 2131298235;
    public static final int rel_edit_bar = 2131298236;
    public static final int rel_edit_root = 2131298237;
    public static final int rel_market = 2131298238;
    public static final int rel_msg = 2131298239;
    public static final int rel_photo_display = 2131298240;
    public static final int rel_photo_thumb_fault = 2131298241;
    public static final int rel_player_holder = 2131298242;
    public static final int rel_print = 2131298243;
    public static final int rel_root = 2131298244;
    public static final int rel_save = 2131298245;
    public static final int rel_share_info = 2131298246;
    public static final int rel_skip = 2131298247;
    public static final int rel_title = 2131298248;
    public static final int rel_top = 2131298249;
    public static final int rel_top_bar = 2131298250;
    public static final int rel_top_box = 2131298251;
    /**
     * relation1 (2131298252) is followed by relation10 (2131298253), and only then by relation2
     * (2131298254). The relation_layout and relation_ll names come after relation9 because '_' is
     * above the digits.
     */
    public static final int relation1 = 2131298252;
    public static final int relation10 = 2131298253;
    public static final int relation2 = 2131298254;
    public static final int relation3 = 2131298255;
    public static final int relation4 = 2131298256;
    public static final int relation5 = 2131298257;
    public static final int relation6 = 2131298258;
    public static final int relation7 = 2131298259;
    public static final int relation8 = 2131298260;
    public static final int relation9 = 2131298261;
    public static final int relation_layout = 2131298262;
    public static final int relation_ll1 = 2131298263;
    public static final int relation_ll2 = 2131298264;
    public static final int relation_ll3 = 2131298265;
    public static final int relation_ll4 = 2131298266;
    public static final int relation_ll5 = 2131298267;
    public static final int relative = 2131298268;
    public static final int relative_all_layout = 2131298269;
    public static final int relative_qmq_layout = 2131298270;
    public static final int remain_time_tv = 2131298271;
    public static final int remark_tv = 2131298272;
    public static final int remove_tv = 2131298273;
    public static final int repeat = 2131298274;
    public static final int replay = 2131298275;
    public static final int resolution = 2131298276;
    public static final int resolution_info = 2131298277;
    public static final int restart = 2131298278;
    public static final int restart_or_pause = 2131298279;
    public static final int result_progress = 2131298280;
    public static final int retry = 2131298281;
    public static final int retry_load = 2131298282;
    public static final int retry_load_default = 2131298283;
    public static final int reverse = 2131298284;
    public static final int reverseSawtooth = 2131298285;
    /**
     * right (2131298286) and its camel-case variants up to rightTopCrop (2131298292) come before
     * right_blue_divider (2131298293).
     */
    public static final int right = 2131298286;
    public static final int rightBottom = 2131298287;
    public static final int rightBottomCrop = 2131298288;
    public static final int rightCenter = 2131298289;
    public static final int rightCenterCrop = 2131298290;
    public static final int rightTop = 2131298291;
    public static final int rightTopCrop = 2131298292;
    public static final int right_blue_divider = 2131298293;
    public static final int right_btn_tv = 2131298294;
    public static final int right_button = 2131298295;
    public static final int right_container = 2131298296;
    public static final int right_download_btn = 2131298297;
    public static final int right_icon = 2131298298;
    public static final int right_rl = 2131298299;
    public static final int right_side = 2131298300;
    public static final int ring_iv = 2131298301;
    public static final int riqian_notify_switch_iv = 2131298302;
    public static final int rl_3_stick = 2131298303;
    public static final int rl_album_empty = 2131298304;
    public static final int rl_album_grid = 2131298305;
    public static final int rl_album_photo_content = 2131298306;
    public static final int rl_all_album_grid = 2131298307;
    public static final int rl_all_back = 2131298308;
    public static final int rl_baby1 = 2131298309;
    public static final int rl_baby2 = 2131298310;
    public static final int rl_baby3 = 2131298311;
    public static final int rl_bottom = 2131298312;
    public static final int rl_bottom_app_detail = 2131298313;
    public static final int rl_bottom_download = 2131298314;
    public static final int rl_bottom_show = 2131298315;
    public static final int rl_cache_clean_container = 2131298316;
    public static final int rl_cancel = 2131298317;
    public static final int rl_change_gesture = 2131298318;
    public static final int rl_classify_holder = 2131298319;
    public static final int rl_cleanup_size = 2131298320;
    public static final int rl_cleanup_wording = 2131298321;
    public static final int rl_content = 2131298322;
    public static final int rl_dad = 2131298323;
    public static final int rl_deadline_wording = 2131298324;
    public static final int rl_drawable_edit_main_layout = 2131298325;
    public static final int rl_effct_back_for_anim = 2131298326;
    public static final int rl_effect_container = 2131298327;
    public static final int rl_enable_finger_print = 2131298328;
    public static final int rl_five_head_head_1 = 2131298329;

    /**
     * View resource identifier constants.
     */
    public static final int rl_five_head_head_2 = 2131298330;
    public static final int rl_five_head_head_3 = 2131298331;
    public static final int rl_five_head_head_4 = 2131298332;
    public static final int rl_five_head_head_5 = 2131298333;
    public static final int rl_float_effect = 2131298334;
    public static final int rl_gesture_top = 2131298335;
    public static final int rl_gesture_wording = 2131298336;
    public static final int rl_gif_camera_bottom = 2131298337;
    public static final int rl_gif_preview = 2131298338;
    public static final int rl_gif_save_share_top = 2131298339;
    public static final int rl_head = 2131298340;
    public static final int rl_head_photo = 2131298341;
    public static final int rl_info = 2131298342;
    public static final int rl_item_title = 2131298343;
    public static final int rl_list_empty = 2131298344;
    public static final int rl_local_search = 2131298345;
    public static final int rl_lover = 2131298346;
    public static final int rl_main = 2131298347;
    public static final int rl_main_img = 2131298348;
    public static final int rl_main_layout = 2131298349;
    public static final int rl_me = 2131298350;
    public static final int rl_more = 2131298351;
    public static final int rl_moving_mask = 2131298352;
    public static final int rl_moving_mask_float = 2131298353;
    public static final int rl_mum = 2131298354;
    public static final int rl_none_photo = 2131298355;
    public static final int rl_notify_permission = 2131298356;
    public static final int rl_one_shot_layout = 2131298357;
    public static final int rl_online_pic_root = 2131298358;
    public static final int rl_password_answ_one = 2131298359;
    public static final int rl_password_pt = 2131298360;
    public static final int rl_password_pt_verfiy = 2131298361;
    public static final int rl_password_ques_one = 2131298362;
    public static final int rl_pay_log_empty = 2131298363;
    public static final int rl_phone_num_change = 2131298364;
    public static final int rl_phone_num_verfiy = 2131298365;
    public static final int rl_phone_number = 2131298366;
    public static final int rl_phone_tip = 2131298367;
    public static final int rl_phone_top = 2131298368;
    public static final int rl_photo_type = 2131298369;
    public static final int rl_pic = 2131298370;
    public static final int rl_post_card_sign = 2131298371;
    public static final int rl_post_content = 2131298372;
    public static final int rl_privacy_empty = 2131298373;
    public static final int rl_quadra_pic = 2131298374;
    public static final int rl_recent_delete = 2131298375;
    public static final int rl_recent_delete_bottom = 2131298376;
    public static final int rl_root = 2131298377;
    public static final int rl_screenlock = 2131298378;
    public static final int rl_setting_content = 2131298379;
    public static final int rl_share_album_head = 2131298380;
    public static final int rl_share_more = 2131298381;
    public static final int rl_share_qqsession = 2131298382;
    public static final int rl_share_wxsession = 2131298383;
    public static final int rl_share_wxtimeline = 2131298384;
    public static final int rl_show = 2131298385;
    public static final int rl_slim_space = 2131298386;
    public static final int rl_stamp_from = 2131298387;
    public static final int rl_stamp_local = 2131298388;
    /**
     * rl_storage_detail gets 2131298389, between rl_stamp_local (2131298388) and
     * rl_style_fold_box_1 (2131298390). "sto" sorts between "sta" and "sty".
     */
    public static final int rl_storage_detail;
    public static final int rl_style_fold_box_1 = 2131298390;
    public static final int rl_style_fold_box_2 = 2131298391;
    public static final int rl_style_fold_box_3 = 2131298392;
    public static final int rl_style_fold_box_4 = 2131298393;
    public static final int rl_style_one_box_1 = 2131298394;
    public static final int rl_style_one_box_2 = 2131298395;
    public static final int rl_style_one_box_3 = 2131298396;
    public static final int rl_style_one_box_4 = 2131298397;
    public static final int rl_style_two_box_1 = 2131298398;
    public static final int rl_style_two_box_2 = 2131298399;
    public static final int rl_style_two_box_3 = 2131298400;
    public static final int rl_style_two_box_4 = 2131298401;
    public static final int rl_tag = 2131298402;
    public static final int rl_text = 2131298403;
    public static final int rl_text_container = 2131298404;
    public static final int rl_three_head_left = 2131298405;
    public static final int rl_three_head_right = 2131298406;
    public static final int rl_three_head_up = 2131298407;
    public static final int rl_title = 2131298408;
    public static final int rl_title_status = 2131298409;
    public static final int rl_top = 2131298410;
    public static final int rl_top_app_detail = 2131298411;
    public static final int rl_top_bar_layout = 2131298412;
    public static final int rl_top_content = 2131298413;
    public static final int rl_top_layout = 2131298414;
    public static final int rl_top_navigation = 2131298415;
    public static final int rl_top_privacy = 2131298416;
    public static final int rl_top_transfer_station = 2131298417;
    public static final int rl_topbar = 2131298418;
    public static final int rl_treasure_list = 2131298419;
    public static final int rl_triple_pic = 2131298420;
    public static final int rl_two_head_right = 2131298421;
    public static final int rl_verification = 2131298422;
    public static final int rl_verify = 2131298423;
    public static final int rl_video_change_tip = 2131298424;
    public static final int rl_video_change_top = 2131298425;
    public static final int rl_vip_remain = 2131298426;
    public static final int rl_voice_hint = 2131298427;
    public static final int rl_voice_session = 2131298428;
    public static final int rl_wrap_main = 2131298429;
    public static final int root = 2131298430;
    public static final int root_layout = 2131298431;
    public static final int root_view = 2131298432;
    public static final int rotate = 2131298433;
    public static final int rotate_ccw = 2131298434;
    public static final int rotate_cw = 2131298435;
    public static final int rotate_layout = 2131298436;
    public static final int rotate_save = 2131298437;
    public static final int rotate_title_layout = 2131298438;
    public static final int round_bg = 2131298439;
    public static final int round_layout = 2131298440;
    public static final int round_rect = 2131298441;
    public static final int roundedImageView = 2131298442;
    /**
     * rvContent gets 2131298443. It comes after roundedImageView (2131298442) and before
     * rv_app_detail_page (2131298444) because 'C' is below '_'.
     */
    public static final int rvContent;
    public static final int rv_app_detail_page = 2131298444;
    public static final int rv_category = 2131298445;
    public static final int rv_change = 2131298446;
    public static final int rv_choose_city = 2131298447;
    public static final int rv_chosen_tag = 2131298448;
    public static final int rv_content = 2131298449;
    public static final int rv_effect_container = 2131298450;
    public static final int rv_effects = 2131298451;
    public static final int rv_face_list = 2131298452;
    public static final int rv_folder_list = 2131298453;
    public static final int rv_list = 2131298454;
    public static final int rv_moment_edit_tab = 2131298455;
    public static final int rv_music_list = 2131298456;
    public static final int rv_music_tab = 2131298457;
    public static final int rv_pay_log_list = 2131298458;
    public static final int rv_permisson_ask = 2131298459;
    public static final int rv_photo_show = 2131298460;
    public static final int rv_privacy = 2131298461;
    public static final int rv_recycler_view = 2131298462;
    public static final int rv_recycler_view_around = 2131298463;
    public static final int rv_recycler_view_fixed = 2131298464;
    public static final int rv_recycler_view_loc = 2131298465;
    public static final int rv_recycler_view_senior_enter = 2131298466;
    public static final int rv_slim_entry = 2131298467;
    /**
     * rv_sp_list gets 2131298468, between rv_slim_entry (2131298467) and rv_story_list
     * (2131298469).
     */
    public static final int rv_sp_list;
    public static final int rv_story_list = 2131298469;
    public static final int rv_tab = 2131298470;
    public static final int rv_tag = 2131298471;
    public static final int rv_tag_cloud_search = 2131298472;
    public static final int rv_tag_local_search = 2131298473;
    public static final int rv_team = 2131298474;
    public static final int rv_team_album = 2131298475;
    public static final int rv_template = 2131298476;
    public static final int rv_template_topic = 2131298477;
    public static final int rv_upload_share = 2131298478;
    public static final int ry_edit_text_container = 2131298479;
    public static final int ry_face_select = 2131298480;
    public static final int ry_select_left = 2131298481;
    public static final int ry_select_right = 2131298482;
    public static final int ry_top = 2131298483;
    public static final int safe_back_up_blue_net = 2131298484;
    public static final int same_friend_rv = 2131298485;
    public static final int saturate = 2131298486;
    public static final int save_image_matrix = 2131298487;
    public static final int save_non_transition_alpha = 2131298488;
    public static final int save_scale_type = 2131298489;
    public static final int saved = 2131298490;
    public static final int saveimg = 2131298491;
    public static final int sawtooth = 2131298492;
    public static final int scale = 2131298493;
    public static final int scan_light = 2131298494;
    public static final int screen = 2131298495;
    public static final int screenshot_float_window_layout = 2131298496;
    public static final int screenshot_switch = 2131298497;
    /**
     * scroll (2131298498) is followed by scrollIndicatorDown, scrollIndicatorUp and scrollView (up
     * to 2131298501). Next come scroll_framelayout through scroll_view (2131298502 to 2131298506),
     * and last scrollable (2131298507), because 'V' (86) is below '_' (95), which is below 'a'
     * (97).
     */
    public static final int scroll = 2131298498;
    public static final int scrollIndicatorDown = 2131298499;
    public static final int scrollIndicatorUp = 2131298500;
    public static final int scrollView = 2131298501;
    public static final int scroll_framelayout = 2131298502;
    public static final int scroll_handle = 2131298503;
    public static final int scroll_handle_bg = 2131298504;
    public static final int scroll_parent = 2131298505;
    public static final int scroll_view = 2131298506;
    public static final int scrollable = 2131298507;
    public static final int search_badge = 2131298508;
    public static final int search_bar = 2131298509;
    public static final int search_button = 2131298510;
    public static final int search_close_btn = 2131298511;
    public static final int search_edit_frame = 2131298512;
    public static final int search_go_btn = 2131298513;
    public static final int search_mag_icon = 2131298514;
    public static final int search_plate = 2131298515;
    public static final int search_src_text = 2131298516;
    public static final int search_title_back_btn = 2131298517;
    public static final int search_voice_btn = 2131298518;
    public static final int section_expand_iv = 2131298519;
    public static final int section_recycler = 2131298520;
    public static final int section_right_tv = 2131298521;
    public static final int section_rom_tv = 2131298522;
    public static final int section_select_mark_iv = 2131298523;
    public static final int section_tv = 2131298524;
    public static final int secure_phone = 2131298525;
    public static final int see_more_tv = 2131298526;
    public static final int seek = 2131298527;
    public static final int select = 2131298528;
    /**
     * selectMsgTv gets 2131298529, between select (2131298528) and select_big_photo_back_btn
     * (2131298530).
     */
    public static final int selectMsgTv;
    public static final int select_big_photo_back_btn = 2131298530;
    public static final int select_big_photo_mark_iv = 2131298531;
    public static final int select_big_photo_mark_tv = 2131298532;
    public static final int select_big_photo_title = 2131298533;
    public static final int select_big_photo_top_view = 2131298534;
    public static final int select_big_photo_view_pager = 2131298535;
    public static final int select_dialog_listview = 2131298536;
    public static final int select_high = 2131298537;
    public static final int select_icon = 2131298538;
    public static final int select_iv = 2131298539;
    public static final int select_original = 2131298540;
    public static final int select_portrait_error_tips = 2131298541;
    public static final int select_portrait_error_title = 2131298542;
    public static final int select_skin = 2131298543;
    public static final int selected = 2131298544;
    /**
     * selectedPhotoRv gets 2131298545, between selected (2131298544) and senior_item_layout
     * (2131298546).
     */
    public static final int selectedPhotoRv;
    public static final int senior_item_layout = 2131298546;
    public static final int senior_tool_bg = 2131298547;
    public static final int senior_tool_big_image = 2131298548;
    public static final int senior_tool_detail = 2131298549;
    public static final int senior_tool_icon = 2131298550;
    public static final int senior_tool_icon_bg = 2131298551;
    public static final int senior_tool_loading = 2131298552;
    public static final int senior_tool_name = 2131298553;
    public static final int senior_tool_rad_dot = 2131298554;
    public static final int senior_tool_sub_title = 2131298555;
    public static final int senior_tool_title = 2131298556;
    public static final int seperator = 2131298557;
    public static final int sepia = 2131298558;
    public static final int set_tab = 2131298559;
    /**
     * share_bg_bottom gets 2131298560, between set_tab (2131298559) and share_cancel_tv
     * (2131298561).
     */
    public static final int share_bg_bottom;
    public static final int share_cancel_tv = 2131298561;
    public static final int share_feed_detail_recycle = 2131298562;
    public static final int share_layout = 2131298563;
    public static final int share_level_1_tv = 2131298564;
    public static final int share_level_2_tv = 2131298565;
    public static final int share_level_cancel_tv = 2131298566;
    public static final int share_level_group = 2131298567;
    /**
     * share_new_member_10 and _11 (2131298568 and 2131298569) come before _2 (2131298570). No _1
     * is declared, so the run begins at _10.
     */
    public static final int share_new_member_10 = 2131298568;
    public static final int share_new_member_11 = 2131298569;
    public static final int share_new_member_2 = 2131298570;
    public static final int share_new_member_3 = 2131298571;
    public static final int share_new_member_4 = 2131298572;
    public static final int share_new_member_5 = 2131298573;
    public static final int share_new_member_6 = 2131298574;
    public static final int share_new_member_7 = 2131298575;
    public static final int share_new_member_8 = 2131298576;
    public static final int share_new_member_9 = 2131298577;
    public static final int share_to_team = 2131298578;
    public static final int share_to_timeline = 2131298579;
    public static final int share_to_wx = 2131298580;
    public static final int sharpen = 2131298581;
    public static final int shop_item_cost_tv = 2131298582;
    public static final int shop_item_image_iv = 2131298583;
    public static final int shop_item_image_iv1 = 2131298584;
    public static final int shop_item_img_iv = 2131298585;
    public static final int shop_item_name_tv = 2131298586;
    public static final int shop_item_original_tv = 2131298587;
    public static final int shop_item_sub_title = 2131298588;
    public static final int shop_item_sub_title1 = 2131298589;
    public static final int shop_item_title = 2131298590;
    public static final int shop_item_title1 = 2131298591;
    public static final int shop_recycler_view = 2131298592;
    public static final int shortcut = 2131298593;
    public static final int showCustom = 2131298594;
    public static final int showHome = 2131298595;
    public static final int showImg = 2131298596;
    public static final int showTitle = 2131298597;
    public static final int simpleRipple = 2131298598;
    public static final int sin = 2131298599;
    public static final int siv_item_1 = 2131298600;
    public static final int siv_item_2 = 2131298601;
    public static final int siv_item_3 = 2131298602;
    public static final int siv_item_4 = 2131298603;
    public static final int siv_item_5 = 2131298604;
    public static final int siv_item_6 = 2131298605;
    public static final int siv_item_7 = 2131298606;
    public static final int siv_playing = 2131298607;
    public static final int size = 2131298608;
    public static final int size_info = 2131298609;
    public static final int smallLabel = 2131298610;
    public static final int smooth = 2131298611;
    public static final int snackbar_action = 2131298612;
    public static final int snackbar_text = 2131298613;
    public static final int snap = 2131298614;
    public static final int snapMargins = 2131298615;
    public static final int soft_lock = 2131298616;
    public static final int soft_lock_app_list = 2131298617;
    public static final int soft_lock_app_list_item_block = 2131298618;
    public static final int soft_lock_app_list_item_icon = 2131298619;
    public static final int soft_lock_app_list_item_locked = 2131298620;
    public static final int soft_lock_app_list_item_name = 2131298621;
    public static final int soft_lock_app_name = 2131298622;
    public static final int soft_lock_start = 2131298623;
    public static final int soft_lock_top = 2131298624;
    public static final int software = 2131298625;
    public static final int source_sel_cloud = 2131298626;
    public static final int source_sel_local = 2131298627;
    public static final int source_sel_weixin = 2131298628;
    public static final int sp_question = 2131298629;
    public static final int space = 2131298630;
    public static final int spacer = 2131298631;
    public static final int spherical_view = 2131298632;
    public static final int spinner_text = 2131298633;
    public static final int splash_container = 2131298634;
    public static final int splash_image = 2131298635;
    public static final int spline = 2131298636;
    public static final int split_action_bar = 2131298637;
    public static final int split_layout = 2131298638;
    public static final int spread = 2131298639;
    public static final int spread_inside = 2131298640;
    public static final int square = 2131298641;
    public static final int src_atop = 2131298642;
    public static final int src_in = 2131298643;
    public static final int src_over = 2131298644;
    public static final int standard = 2131298645;
    /**
     * start (2131298646), startHorizontal, startInside and startVertical come before start_time
     * (2131298650), because uppercase letters sort below '_'.
     */
    public static final int start = 2131298646;
    public static final int startHorizontal = 2131298647;
    public static final int startInside = 2131298648;
    public static final int startVertical = 2131298649;
    public static final int start_time = 2131298650;
    /**
     * staticLayout (2131298651) and staticPostLayout (2131298652) come before status_bar
     * (2131298653), because after "stat", 'i' is below 'u'.
     */
    public static final int staticLayout = 2131298651;
    public static final int staticPostLayout = 2131298652;
    public static final int status_bar = 2131298653;
    public static final int status_bar_latest_event_content = 2131298654;
    public static final int status_layout = 2131298655;
    public static final int stop = 2131298656;
    public static final int story_album_layout = 2131298657;
    public static final int story_header_layout = 2131298658;
    public static final int story_image1 = 2131298659;
    public static final int story_image2 = 2131298660;
    public static final int story_intro_btn_know = 2131298661;
    public static final int story_intro_layout = 2131298662;
    public static final int story_item_img = 2131298663;
    public static final int story_loading_layout = 2131298664;
    public static final int story_month_text = 2131298665;
    public static final int story_name_tv = 2131298666;
    public static final int story_photo_1 = 2131298667;
    public static final int story_photo_2 = 2131298668;
    public static final int story_photo_3 = 2131298669;
    public static final int story_spec_title = 2131298670;
    public static final int story_square = 2131298671;
    public static final int story_title_text = 2131298672;
    public static final int stretch = 2131298673;
    public static final int stub_meta_empty_one = 2131298674;
    public static final int stub_meta_empty_two = 2131298675;
    public static final int stub_meta_network_error = 2131298676;
    public static final int stub_meta_tf_loading = 2131298677;
    public static final int sub_date_text = 2131298678;
    public static final int sub_date_tv = 2131298679;
    public static final int sub_title = 2131298680;
    public static final int sub_title_tv = 2131298681;
    public static final int submenuarrow = 2131298682;
    public static final int submit = 2131298683;
    public static final int submit_area = 2131298684;
    public static final int subtitle = 2131298685;
    public static final int surface_view = 2131298686;
    public static final int sv_nest = 2131298687;
    public static final int sv_set_gesture = 2131298688;
    public static final int sync_gold_layout = 2131298689;
    public static final int sync_gold_tv = 2131298690;
    /**
     * tabMode (2131298691) comes before tab_all_relation_iv (2131298692) because 'M' is below '_'.
     */
    public static final int tabMode = 2131298691;
    public static final int tab_all_relation_iv = 2131298692;
    public static final int tab_all_relation_layout = 2131298693;
    public static final int tab_all_relation_tv = 2131298694;
    public static final int tab_big_all_relation_tv = 2131298695;
    public static final int tab_choose_category = 2131298696;
    public static final int tab_cloud = 2131298697;
    public static final int tab_folder = 2131298698;
    public static final int tab_indicator = 2131298699;
    public static final int tab_layout_make_video = 2131298700;
    public static final int tab_layout_story = 2131298701;
    public static final int tab_local = 2131298702;
    public static final int tab_lock = 2131298703;
    public static final int tab_lock_layout = 2131298704;
    public static final int tab_lock_screen_iv = 2131298705;
    public static final int tab_lock_screen_layout = 2131298706;
    public static final int tab_lock_screen_tv = 2131298707;
    public static final int tab_lock_selector = 2131298708;
    public static final int tab_my_photo = 2131298709;
    public static final int tab_my_photo_layout = 2131298710;
    public static final int tab_my_photo_selector = 2131298711;
    public static final int tab_online_wallpaper = 2131298712;
    public static final int tab_online_wallpaper_layout = 2131298713;
    public static final int tab_online_wallpaper_selector = 2131298714;
    public static final int tab_photo_template = 2131298715;
    public static final int tab_relationship_iv = 2131298716;
    public static final int tab_relationship_layout = 2131298717;
    public static final int tab_relationship_tv = 2131298718;
    public static final int tab_template = 2131298719;
    public static final int tab_timeline = 2131298720;
    public static final int tab_tips_local_tab2 = 2131298721;
    public static final int tab_tips_local_tab3 = 2131298722;
    public static final int tab_tips_net_tab2 = 2131298723;
    public static final int tab_tips_net_tab3 = 2131298724;
    public static final int tab_tips_net_tab4 = 2131298725;
    public static final int tab_title = 2131298726;
    public static final int tab_title1 = 2131298727;
    public static final int tab_video = 2131298728;
    public static final int tab_video_story = 2131298729;
    public static final int tab_wallpaper_iv = 2131298730;
    public static final int tab_wallpaper_layout = 2131298731;
    public static final int tab_wallpaper_tv = 2131298732;
    public static final int tag_1_tv = 2131298733;
    public static final int tag_2_tv = 2131298734;
    public static final int tag_3_tv = 2131298735;
    public static final int tag_accessibility_actions = 2131298736;
    public static final int tag_accessibility_clickable_spans = 2131298737;
    public static final int tag_accessibility_heading = 2131298738;
    public static final int tag_accessibility_pane_title = 2131298739;
    public static final int tag_screen_reader_focusable = 2131298740;
    public static final int tag_transition_group = 2131298741;
    public static final int tag_unhandled_key_event_manager = 2131298742;
    public static final int tag_unhandled_key_listeners = 2131298743;
    public static final int taken_time = 2131298744;
    public static final int taken_time_radio = 2131298745;
    /**
     * task_icon_iv, at 2131298746, is the last literal value before the stretch whose values are
     * copied from R.id.
     */
    public static final int task_icon_iv = 2131298746;

    // View ID constants, from task_recycler_view through tv_recent_add_img_count.

    // These IDs have no initializer here; they are assigned elsewhere in the class.
    public static final int titleTv;
    /**
     * tvTips and the other fields in this group are set in the static block: titleTv to 2131298817
     * and tvTips to 2131298893. They are declared out of sorted order here, with tvTips before
     * tvSave, but this does not matter, because only the assignments in the static block fix the
     * numbers.
     */
    public static final int tvTips;
    public static final int tvSave;
    public static final int tvSeeSpace;
    public static final int tvInviteNew;
    public static final int tvUpGrade;
    public static final int tvEmpty;
    /**
     * tv_accoutd_content is declared before tv_accoutd_btn, yet it gets the higher value,
     * 2131298900 against 2131298899. The values follow the sorted names, in which "btn" comes
     * before "content".
     */
    public static final int tv_accoutd_content;
    public static final int tv_accoutd_btn;
    /**
     * tv_item_sign_number gets 2131299066 and tv_item_sign_detail gets 2131299065. The value
     * follows the sorted name ("detail" before "number"), not the order of declaration.
     */
    public static final int tv_item_sign_number;
    public static final int tv_item_sign_detail;
    /**
     * tv_deep_title gets 2131298996 and tv_deep_sub_title gets 2131298995, because "sub" sorts
     * before "title".
     */
    public static final int tv_deep_title;
    public static final int tv_deep_sub_title;
    /**
     * tv_btn and tv_btn_sign get 2131298943 and 2131298944. The shorter name is a prefix of the
     * longer, so it takes the lower value.
     */
    public static final int tv_btn;
    public static final int tv_btn_sign;
    /**
     * task_recycler_view takes R.id.task_recycler_view, so its number is whatever that field holds
     * and is not written in this file. If the R.id field is renamed or removed, this line no
     * longer compiles. The compiler does not check that values are distinct, here or in the
     * literal runs, so a repeated number would not be reported.
     */
    public static final int task_recycler_view = R.id.task_recycler_view;
    public static final int temp_panel_view = R.id.temp_panel_view;
    public static final int temperature = R.id.temperature;
    public static final int template_desc = R.id.template_desc;
    public static final int template_info = R.id.template_info;
    public static final int template_list_view = R.id.template_list_view;
    public static final int template_list_viewpager = R.id.template_list_viewpager;
    public static final int template_make_same_btn = R.id.template_make_same_btn;
    public static final int template_preview_image = R.id.template_preview_image;
    /**
     * text, text1 and text2 each mirror the R.id field of the same name. Keeping the names
     * identical lets code use either class without a lookup table.
     */
    public static final int text = R.id.text;
    public static final int text1 = R.id.text1;
    public static final int text2 = R.id.text2;
    public static final int textMessage = R.id.textMessage;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textStart = R.id.textStart;
    public static final int textView = R.id.textView;
    public static final int textView0 = R.id.textView0;
    public static final int textView1 = R.id.textView1;
    public static final int textView11 = R.id.textView11;
    public static final int textView111 = R.id.textView111;
    public static final int textView2 = R.id.textView2;
    public static final int textWatcher = R.id.textWatcher;
    public static final int text_input_password_toggle = R.id.text_input_password_toggle;
    public static final int text_layout = R.id.text_layout;
    public static final int text_line = R.id.text_line;
    public static final int text_make_moment_title = R.id.text_make_moment_title;
    public static final int text_scope = R.id.text_scope;
    public static final int text_style_fold_backup = R.id.text_style_fold_backup;
    public static final int text_style_fold_clean = R.id.text_style_fold_clean;
    public static final int text_style_fold_gallery = R.id.text_style_fold_gallery;
    public static final int text_style_fold_sign = R.id.text_style_fold_sign;
    public static final int text_style_one_backup = R.id.text_style_one_backup;
    public static final int text_style_one_clean = R.id.text_style_one_clean;
    public static final int text_style_one_gallery = R.id.text_style_one_gallery;
    public static final int text_style_one_sign = R.id.text_style_one_sign;
    public static final int text_style_two_backup = R.id.text_style_two_backup;
    public static final int text_style_two_clean = R.id.text_style_two_clean;
    public static final int text_style_two_gallery = R.id.text_style_two_gallery;
    public static final int text_style_two_sign = R.id.text_style_two_sign;
    public static final int text_user_name = R.id.text_user_name;
    public static final int text_view_user_pro = R.id.text_view_user_pro;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int texture_view = R.id.texture_view;
    public static final int thumbnail = R.id.thumbnail;
    public static final int thumbnail_edit_del = R.id.thumbnail_edit_del;
    public static final int thumbnail_edit_mark = R.id.thumbnail_edit_mark;
    public static final int thumbnail_edit_mark_hand = R.id.thumbnail_edit_mark_hand;
    public static final int thumbnail_scroll_view = R.id.thumbnail_scroll_view;
    public static final int thumbnail_time = R.id.thumbnail_time;
    public static final int ti_indicator = R.id.ti_indicator;
    public static final int time = R.id.time;
    public static final int time_chose_view = R.id.time_chose_view;
    public static final int time_line = R.id.time_line;
    public static final int time_line_content = R.id.time_line_content;
    public static final int time_select_ok = R.id.time_select_ok;
    public static final int time_title = R.id.time_title;
    public static final int timeline_guide_close = R.id.timeline_guide_close;
    public static final int timeline_guide_list = R.id.timeline_guide_list;
    public static final int timeline_guide_save = R.id.timeline_guide_save;
    public static final int timeline_guide_title = R.id.timeline_guide_title;
    public static final int tint = R.id.tint;
    public static final int tips_view = R.id.tips_view;
    public static final int title = R.id.title;
    public static final int title1 = R.id.title1;
    public static final int title2 = R.id.title2;
    public static final int title3 = R.id.title3;
    /**
     * In code-point order, the blank titleTv falls between titleDividerNoCustom and titleView. Its
     * value, 2131298817, comes from the static block and not from R.id.
     */
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int titleView = R.id.titleView;
    public static final int title_bar = R.id.title_bar;
    public static final int title_bar_back = R.id.title_bar_back;
    public static final int title_bar_close = R.id.title_bar_close;
    public static final int title_bar_ok = R.id.title_bar_ok;
    public static final int title_bg_iv = R.id.title_bg_iv;
    public static final int title_expand = R.id.title_expand;
    public static final int title_layout = R.id.title_layout;
    public static final int title_red_dot = R.id.title_red_dot;
    public static final int title_template = R.id.title_template;
    public static final int title_tv = R.id.title_tv;
    public static final int title_word = R.id.title_word;
    public static final int tll_local_search = R.id.tll_local_search;
    public static final int toast_root = R.id.toast_root;
    public static final int toast_tv = R.id.toast_tv;
    public static final int toggle = R.id.toggle;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_layout = R.id.toolbar_layout;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int top_bar = R.id.top_bar;
    public static final int top_bar_title_tv = R.id.top_bar_title_tv;
    public static final int top_bg_view = R.id.top_bg_view;
    public static final int top_box_circle_recycler_view = R.id.top_box_circle_recycler_view;
    public static final int top_line_view = R.id.top_line_view;
    public static final int top_section = R.id.top_section;
    public static final int top_summary_tv = R.id.top_summary_tv;
    public static final int top_view = R.id.top_view;
    public static final int topbar_back_btn = R.id.topbar_back_btn;
    public static final int topbar_layout = R.id.topbar_layout;
    public static final int touch_outside = R.id.touch_outside;
    public static final int tqhb_button = R.id.tqhb_button;
    public static final int traffic_light = R.id.traffic_light;
    public static final int traffic_loading = R.id.traffic_loading;
    public static final int trans_text = R.id.trans_text;
    public static final int transfer_none_photo_iv = R.id.transfer_none_photo_iv;
    public static final int transfer_station_album_tips = R.id.transfer_station_album_tips;
    public static final int transitionToEnd = R.id.transitionToEnd;
    public static final int transitionToStart = R.id.transitionToStart;
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int travel_layout_1 = R.id.travel_layout_1;
    public static final int travel_layout_2 = R.id.travel_layout_2;
    public static final int travel_layout_3 = R.id.travel_layout_3;
    public static final int travel_layout_4 = R.id.travel_layout_4;
    public static final int travel_layout_5 = R.id.travel_layout_5;
    public static final int travel_location_1 = R.id.travel_location_1;
    public static final int travel_location_1_img_1 = R.id.travel_location_1_img_1;
    public static final int travel_location_1_img_2 = R.id.travel_location_1_img_2;
    public static final int travel_location_2 = R.id.travel_location_2;
    public static final int travel_location_2_img1 = R.id.travel_location_2_img1;
    public static final int travel_location_2_img2 = R.id.travel_location_2_img2;
    public static final int travel_location_2_img3 = R.id.travel_location_2_img3;
    public static final int travel_location_2_img4 = R.id.travel_location_2_img4;
    public static final int travel_location_2_img5 = R.id.travel_location_2_img5;
    public static final int travel_sp_line_1 = R.id.travel_sp_line_1;
    public static final int travel_sp_line_2 = R.id.travel_sp_line_2;
    public static final int travel_sp_line_3 = R.id.travel_sp_line_3;
    public static final int travel_sp_line_4 = R.id.travel_sp_line_4;
    public static final int travel_total_dist = R.id.travel_total_dist;
    public static final int travel_user_head_img = R.id.travel_user_head_img;
    public static final int triangle = R.id.triangle;
    public static final int triple_pic_0 = R.id.triple_pic_0;
    public static final int triple_pic_1 = R.id.triple_pic_1;
    public static final int triple_pic_2 = R.id.triple_pic_2;
    public static final int triple_pic_3 = R.id.triple_pic_3;
    public static final int tv1 = R.id.tv1;
    public static final int tv2 = R.id.tv2;
    public static final int tv_about_destroy = R.id.tv_about_destroy;
    public static final int tv_account_name = R.id.tv_account_name;
    public static final int tv_accout_name = R.id.tv_accout_name;
    public static final int tv_accout_number = R.id.tv_accout_number;
    public static final int tv_add_new = R.id.tv_add_new;
    public static final int tv_add_share = R.id.tv_add_share;
    public static final int tv_add_to = R.id.tv_add_to;
    public static final int tv_add_to_canel = R.id.tv_add_to_canel;
    public static final int tv_after = R.id.tv_after;
    public static final int tv_ai_title = R.id.tv_ai_title;
    public static final int tv_album_name = R.id.tv_album_name;
    public static final int tv_all = R.id.tv_all;
    public static final int tv_app_date = R.id.tv_app_date;
    public static final int tv_app_detail = R.id.tv_app_detail;
    public static final int tv_app_name = R.id.tv_app_name;
    public static final int tv_app_size = R.id.tv_app_size;
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_around_title = R.id.tv_around_title;
    public static final int tv_artist_name = R.id.tv_artist_name;
    public static final int tv_ask_link = R.id.tv_ask_link;
    public static final int tv_auth_content = R.id.tv_auth_content;
    public static final int tv_auth_title = R.id.tv_auth_title;
    public static final int tv_author = R.id.tv_author;
    public static final int tv_baby1 = R.id.tv_baby1;
    public static final int tv_baby2 = R.id.tv_baby2;
    public static final int tv_baby3 = R.id.tv_baby3;
    public static final int tv_baby_guide = R.id.tv_baby_guide;
    public static final int tv_back_up = R.id.tv_back_up;
    public static final int tv_backup = R.id.tv_backup;
    public static final int tv_backup_tips = R.id.tv_backup_tips;
    public static final int tv_beauty = R.id.tv_beauty;
    public static final int tv_beauty_photo = R.id.tv_beauty_photo;
    public static final int tv_before = R.id.tv_before;
    public static final int tv_big_title = R.id.tv_big_title;
    public static final int tv_bottom = R.id.tv_bottom;
    public static final int tv_bottom_editor_bar_smart_choose = R.id.tv_bottom_editor_bar_smart_choose;
    public static final int tv_bottom_editor_bar_smart_choose2 = R.id.tv_bottom_editor_bar_smart_choose2;
    public static final int tv_bottom_not_bind = R.id.tv_bottom_not_bind;
    public static final int tv_bottom_wide = R.id.tv_bottom_wide;
    public static final int tv_bottom_wide_share = R.id.tv_bottom_wide_share;
    public static final int tv_box_all = R.id.tv_box_all;
    public static final int tv_box_classify = R.id.tv_box_classify;
    public static final int tv_box_index = R.id.tv_box_index;
    public static final int tv_box_location = R.id.tv_box_location;
    public static final int tv_box_people = R.id.tv_box_people;
    public static final int tv_brand = R.id.tv_brand;
    public static final int tv_button = R.id.tv_button;
    public static final int tv_buy_date = R.id.tv_buy_date;
    public static final int tv_cache_true_title = R.id.tv_cache_true_title;
    public static final int tv_camera_title = R.id.tv_camera_title;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_category_name = R.id.tv_category_name;
    public static final int tv_center = R.id.tv_center;
    public static final int tv_change_button = R.id.tv_change_button;
    public static final int tv_change_gesture = R.id.tv_change_gesture;
    public static final int tv_change_phone_num = R.id.tv_change_phone_num;
    public static final int tv_change_sign = R.id.tv_change_sign;
    public static final int tv_change_team = R.id.tv_change_team;
    public static final int tv_choice = R.id.tv_choice;
    public static final int tv_choose_city_tips = R.id.tv_choose_city_tips;
    public static final int tv_choose_pictures = R.id.tv_choose_pictures;
    public static final int tv_chosen_wording = R.id.tv_chosen_wording;
    public static final int tv_className = R.id.tv_className;
    public static final int tv_classify_detail_backup = R.id.tv_classify_detail_backup;
    public static final int tv_clean_btn = R.id.tv_clean_btn;
    public static final int tv_clean_extra = R.id.tv_clean_extra;
    public static final int tv_clean_onekey = R.id.tv_clean_onekey;
    public static final int tv_clean_size = R.id.tv_clean_size;
    public static final int tv_clean_tip = R.id.tv_clean_tip;
    public static final int tv_clean_unit = R.id.tv_clean_unit;
    public static final int tv_cleanup_size = R.id.tv_cleanup_size;
    public static final int tv_cleanup_size_float = R.id.tv_cleanup_size_float;
    public static final int tv_cleanup_space = R.id.tv_cleanup_space;
    public static final int tv_close = R.id.tv_close;
    public static final int tv_cloud_btn_count = R.id.tv_cloud_btn_count;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_count = R.id.tv_count;
    public static final int tv_count_tips = R.id.tv_count_tips;
    public static final int tv_cover_subtitle = R.id.tv_cover_subtitle;
    public static final int tv_cover_title = R.id.tv_cover_title;
    public static final int tv_create_user = R.id.tv_create_user;
    public static final int tv_crystal_obtain_main = R.id.tv_crystal_obtain_main;
    public static final int tv_csh_btn_text = R.id.tv_csh_btn_text;
    public static final int tv_csh_expired = R.id.tv_csh_expired;
    public static final int tv_csh_sub_capacity = R.id.tv_csh_sub_capacity;
    public static final int tv_csh_sub_left = R.id.tv_csh_sub_left;
    public static final int tv_dad = R.id.tv_dad;
    public static final int tv_date = R.id.tv_date;
    public static final int tv_date_1 = R.id.tv_date_1;
    public static final int tv_date_2 = R.id.tv_date_2;
    public static final int tv_date_divider = R.id.tv_date_divider;
    public static final int tv_day = R.id.tv_day;
    public static final int tv_day_sign_fuqi = R.id.tv_day_sign_fuqi;
    public static final int tv_days = R.id.tv_days;
    public static final int tv_deal_now = R.id.tv_deal_now;
    public static final int tv_debug = R.id.tv_debug;
    public static final int tv_delete = R.id.tv_delete;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_desensitization_tips = R.id.tv_desensitization_tips;
    public static final int tv_download = R.id.tv_download;
    public static final int tv_download_times = R.id.tv_download_times;
    public static final int tv_edit_ok = R.id.tv_edit_ok;
    public static final int tv_editor_right = R.id.tv_editor_right;
    public static final int tv_editor_right_copy = R.id.tv_editor_right_copy;
    public static final int tv_editor_title = R.id.tv_editor_title;
    public static final int tv_empty_image = R.id.tv_empty_image;
    public static final int tv_empty_sub_title = R.id.tv_empty_sub_title;
    public static final int tv_empty_title = R.id.tv_empty_title;
    public static final int tv_error_big_word = R.id.tv_error_big_word;
    public static final int tv_exceptionType = R.id.tv_exceptionType;
    public static final int tv_extend = R.id.tv_extend;
    public static final int tv_feed_text = R.id.tv_feed_text;
    public static final int tv_filter_name = R.id.tv_filter_name;
    public static final int tv_five_head_head_1 = R.id.tv_five_head_head_1;
    public static final int tv_five_head_head_2 = R.id.tv_five_head_head_2;
    public static final int tv_five_head_head_3 = R.id.tv_five_head_head_3;
    public static final int tv_five_head_head_4 = R.id.tv_five_head_head_4;
    public static final int tv_five_head_head_5 = R.id.tv_five_head_head_5;
    public static final int tv_forget_gesture = R.id.tv_forget_gesture;
    public static final int tv_frame_content_search_cancal = R.id.tv_frame_content_search_cancal;
    public static final int tv_frame_content_search_input = R.id.tv_frame_content_search_input;
    public static final int tv_frame_float_classify = R.id.tv_frame_float_classify;
    public static final int tv_frame_float_mine = R.id.tv_frame_float_mine;
    public static final int tv_frame_float_moment = R.id.tv_frame_float_moment;
    public static final int tv_frame_float_time_line = R.id.tv_frame_float_time_line;
    public static final int tv_frame_top_bar_title = R.id.tv_frame_top_bar_title;
    public static final int tv_fullException = R.id.tv_fullException;
    public static final int tv_garbage = R.id.tv_garbage;
    public static final int tv_gesture_wording_main = R.id.tv_gesture_wording_main;
    public static final int tv_gesture_wording_sub = R.id.tv_gesture_wording_sub;
    public static final int tv_get_verify_code = R.id.tv_get_verify_code;
    public static final int tv_get_verify_code_verification = R.id.tv_get_verify_code_verification;
    public static final int tv_gi_negative = R.id.tv_gi_negative;
    public static final int tv_gi_nickname = R.id.tv_gi_nickname;
    public static final int tv_gi_positive = R.id.tv_gi_positive;
    public static final int tv_gi_subtitle_1 = R.id.tv_gi_subtitle_1;
    public static final int tv_gi_subtitle_2 = R.id.tv_gi_subtitle_2;
    public static final int tv_gi_subtitle_3 = R.id.tv_gi_subtitle_3;
    public static final int tv_gi_tip = R.id.tv_gi_tip;
    public static final int tv_gi_title = R.id.tv_gi_title;
    public static final int tv_gif_item_sample_mark = R.id.tv_gif_item_sample_mark;
    public static final int tv_go_open = R.id.tv_go_open;
    public static final int tv_gold_shop_title = R.id.tv_gold_shop_title;
    public static final int tv_gold_task_title = R.id.tv_gold_task_title;
    public static final int tv_goto = R.id.tv_goto;
    public static final int tv_green_official = R.id.tv_green_official;
    public static final int tv_green_safe = R.id.tv_green_safe;
    public static final int tv_guide_tips = R.id.tv_guide_tips;
    public static final int tv_guide_user_post = R.id.tv_guide_user_post;
    public static final int tv_have = R.id.tv_have;
    public static final int tv_head_sub_title = R.id.tv_head_sub_title;
    public static final int tv_head_title = R.id.tv_head_title;
    public static final int tv_history = R.id.tv_history;
    public static final int tv_holder_city = R.id.tv_holder_city;
    public static final int tv_holder_city_section = R.id.tv_holder_city_section;
    public static final int tv_holder_classify_item_extend_view = R.id.tv_holder_classify_item_extend_view;
    public static final int tv_holder_classify_item_extend_view_sub = R.id.tv_holder_classify_item_extend_view_sub;
    public static final int tv_holder_tag = R.id.tv_holder_tag;
    public static final int tv_holder_tag_section = R.id.tv_holder_tag_section;
    public static final int tv_i_know = R.id.tv_i_know;
    public static final int tv_img_count = R.id.tv_img_count;
    public static final int tv_invite_suc_msg = R.id.tv_invite_suc_msg;
    public static final int tv_invite_suc_sub_title = R.id.tv_invite_suc_sub_title;
    public static final int tv_invite_suc_title = R.id.tv_invite_suc_title;
    public static final int tv_item_sub_title = R.id.tv_item_sub_title;
    public static final int tv_item_title = R.id.tv_item_title;
    public static final int tv_jump_invite_activity = R.id.tv_jump_invite_activity;
    public static final int tv_jump_invite_rule = R.id.tv_jump_invite_rule;
    public static final int tv_know_beauty = R.id.tv_know_beauty;
    public static final int tv_left = R.id.tv_left;
    public static final int tv_left_tip = R.id.tv_left_tip;
    public static final int tv_license = R.id.tv_license;
    public static final int tv_like = R.id.tv_like;
    public static final int tv_lineNumber = R.id.tv_lineNumber;
    public static final int tv_list_empty = R.id.tv_list_empty;
    public static final int tv_loading = R.id.tv_loading;
    public static final int tv_loc_title = R.id.tv_loc_title;
    public static final int tv_login = R.id.tv_login;
    public static final int tv_login_use_qq = R.id.tv_login_use_qq;
    public static final int tv_login_use_wx = R.id.tv_login_use_wx;
    public static final int tv_lottie_ad = R.id.tv_lottie_ad;
    public static final int tv_lover = R.id.tv_lover;
    public static final int tv_main = R.id.tv_main;
    public static final int tv_main_title = R.id.tv_main_title;
    public static final int tv_make = R.id.tv_make;
    public static final int tv_makevideo = R.id.tv_makevideo;
    public static final int tv_mask_wording = R.id.tv_mask_wording;
    public static final int tv_max_text = R.id.tv_max_text;
    public static final int tv_me = R.id.tv_me;
    public static final int tv_merge = R.id.tv_merge;
    public static final int tv_message = R.id.tv_message;
    public static final int tv_methodName = R.id.tv_methodName;
    public static final int tv_mini_group_item_text = R.id.tv_mini_group_item_text;
    public static final int tv_model = R.id.tv_model;
    public static final int tv_month = R.id.tv_month;
    public static final int tv_more = R.id.tv_more;
    public static final int tv_more_count = R.id.tv_more_count;
    public static final int tv_mum = R.id.tv_mum;
    public static final int tv_music_name = R.id.tv_music_name;
    public static final int tv_music_name_and_artist = R.id.tv_music_name_and_artist;
    public static final int tv_music_tab = R.id.tv_music_tab;
    public static final int tv_must_have_people = R.id.tv_must_have_people;
    public static final int tv_my_reward = R.id.tv_my_reward;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_negative = R.id.tv_negative;
    public static final int tv_network_error_image = R.id.tv_network_error_image;
    public static final int tv_network_error_sub_title = R.id.tv_network_error_sub_title;
    public static final int tv_network_error_title = R.id.tv_network_error_title;
    public static final int tv_new_count = R.id.tv_new_count;
    public static final int tv_next = R.id.tv_next;
    public static final int tv_no_one_see_tips = R.id.tv_no_one_see_tips;
    public static final int tv_open = R.id.tv_open;
    public static final int tv_open_permission_manually = R.id.tv_open_permission_manually;
    public static final int tv_other_title = R.id.tv_other_title;
    public static final int tv_page_year_report_big_event_head = R.id.tv_page_year_report_big_event_head;
    public static final int tv_page_year_report_big_event_local = R.id.tv_page_year_report_big_event_local;
    public static final int tv_page_year_report_big_event_local_mark = R.id.tv_page_year_report_big_event_local_mark;
    public static final int tv_page_year_report_big_event_title_1 = R.id.tv_page_year_report_big_event_title_1;
    public static final int tv_page_year_report_big_event_title_2 = R.id.tv_page_year_report_big_event_title_2;
    public static final int tv_page_year_report_face_title_1 = R.id.tv_page_year_report_face_title_1;
    public static final int tv_page_year_report_head = R.id.tv_page_year_report_head;
    public static final int tv_page_year_report_home_head = R.id.tv_page_year_report_home_head;
    public static final int tv_page_year_report_home_title_1 = R.id.tv_page_year_report_home_title_1;
    public static final int tv_page_year_report_home_title_2 = R.id.tv_page_year_report_home_title_2;
    public static final int tv_page_year_report_most_title_1 = R.id.tv_page_year_report_most_title_1;
    public static final int tv_page_year_report_travel_local = R.id.tv_page_year_report_travel_local;
    public static final int tv_pager_year_report_classify_account = R.id.tv_pager_year_report_classify_account;
    public static final int tv_pay = R.id.tv_pay;
    public static final int tv_people_can_not_small = R.id.tv_people_can_not_small;
    public static final int tv_permission_done = R.id.tv_permission_done;
    public static final int tv_phone_num = R.id.tv_phone_num;
    public static final int tv_phone_prefix = R.id.tv_phone_prefix;
    public static final int tv_phone_wording_main = R.id.tv_phone_wording_main;
    public static final int tv_phone_wording_sub = R.id.tv_phone_wording_sub;
    public static final int tv_photo_beauty_name = R.id.tv_photo_beauty_name;
    public static final int tv_photo_count = R.id.tv_photo_count;
    public static final int tv_photo_edit_save = R.id.tv_photo_edit_save;
    public static final int tv_photo_movie_name = R.id.tv_photo_movie_name;
    public static final int tv_positive = R.id.tv_positive;
    public static final int tv_post = R.id.tv_post;
    public static final int tv_post_from = R.id.tv_post_from;
    public static final int tv_post_from_text = R.id.tv_post_from_text;
    public static final int tv_post_local_text = R.id.tv_post_local_text;
    public static final int tv_privacy_empty = R.id.tv_privacy_empty;
    public static final int tv_privacy_empty_retry = R.id.tv_privacy_empty_retry;
    public static final int tv_privacy_empty_wording = R.id.tv_privacy_empty_wording;
    public static final int tv_privacy_empty_wording_sub = R.id.tv_privacy_empty_wording_sub;
    public static final int tv_private = R.id.tv_private;
    public static final int tv_processName = R.id.tv_processName;
    public static final int tv_process_project = R.id.tv_process_project;
    public static final int tv_proj_name = R.id.tv_proj_name;
    public static final int tv_push_text = R.id.tv_push_text;
    public static final int tv_qq = R.id.tv_qq;
    public static final int tv_question_one = R.id.tv_question_one;
    public static final int tv_question_two = R.id.tv_question_two;
    /**
     * tv_recent_add_img_count is the last field copied from R.id. The next field,
     * tv_recent_delete, returns to written numbers at 2131299159.
     */
    public static final int tv_recent_add_img_count = R.id.tv_recent_add_img_count;

    // Static view resource ID constants.
    public static final int tv_recent_delete = 2131299159;
    /**
     * tv_recent_delete_recover is 2131299160 and continues from tv_recent_delete (2131299159).
     * From here to the end, the literal values climb by one per name, and the blank fields take
     * the values the literals skip.
     */
    public static final int tv_recent_delete_recover = 2131299160;
    public static final int tv_recent_delete_thorough = 2131299161;
    public static final int tv_recent_delete_tip = 2131299162;
    public static final int tv_redeem_center = 2131299163;
    public static final int tv_relation = 2131299164;
    public static final int tv_remain = 2131299165;
    public static final int tv_remain_label = 2131299166;
    public static final int tv_removeChoice = 2131299167;
    public static final int tv_reselect_photo = 2131299168;
    public static final int tv_right = 2131299169;
    public static final int tv_right_2 = 2131299170;
    public static final int tv_right_find_upgrade = 2131299171;
    public static final int tv_right_tip = 2131299172;
    /**
     * tv_rule gets 2131299173 from the static block, between tv_right_tip (2131299172) and
     * tv_save_album (2131299174).
     */
    public static final int tv_rule;
    public static final int tv_save_album = 2131299174;
    public static final int tv_save_and_share = 2131299175;
    public static final int tv_save_success = 2131299176;
    public static final int tv_saving = 2131299177;
    public static final int tv_score = 2131299178;
    public static final int tv_screenlock = 2131299179;
    public static final int tv_section_title = 2131299180;
    public static final int tv_see_count = 2131299181;
    public static final int tv_select = 2131299182;
    public static final int tv_select_all_photo = 2131299183;
    public static final int tv_select_personal_photo = 2131299184;
    public static final int tv_send_post_card = 2131299185;
    public static final int tv_set_password_question = 2131299186;
    public static final int tv_share = 2131299187;
    public static final int tv_share_filter_text = 2131299188;
    public static final int tv_share_text = 2131299189;
    public static final int tv_share_timeline = 2131299190;
    public static final int tv_share_tips = 2131299191;
    public static final int tv_share_title_tips = 2131299192;
    public static final int tv_show_pos = 2131299193;
    public static final int tv_sign = 2131299194;
    public static final int tv_sign_content = 2131299195;
    public static final int tv_sign_subtitle = 2131299196;
    /**
     * tv_sign_title gets 2131299197, between tv_sign_subtitle (2131299196) and tv_size
     * (2131299198).
     */
    public static final int tv_sign_title;
    public static final int tv_size = 2131299198;
    public static final int tv_size_label = 2131299199;
    /**
     * tv_skip, tv_sle_extra and tv_sle_main get 2131299200 to 2131299202. They lie between
     * tv_size_label (2131299199) and tv_slim_analysing (2131299203).
     */
    public static final int tv_skip;
    public static final int tv_sle_extra;
    public static final int tv_sle_main;
    public static final int tv_slim_analysing = 2131299203;
    public static final int tv_slim_analysing_float = 2131299204;
    public static final int tv_slim_deep = 2131299205;
    public static final int tv_slim_doing = 2131299206;
    public static final int tv_slim_loading_cancel = 2131299207;
    public static final int tv_slim_mb = 2131299208;
    public static final int tv_slimming_done = 2131299209;
    public static final int tv_snf_positive = 2131299210;
    public static final int tv_snf_title = 2131299211;
    /**
     * tv_sp_btn and tv_sp_intro_skip receive 2131299212 and 2131299213. The literal
     * tv_sp_intro_title follows at 2131299214, because "skip" sorts before "title".
     */
    public static final int tv_sp_btn;
    public static final int tv_sp_intro_skip;
    public static final int tv_sp_intro_title = 2131299214;
    /**
     * tv_sp_invite, tv_sp_item_name, tv_sp_item_size, tv_sp_item_tag and tv_sp_left_main get
     * 2131299215 to 2131299219. tv_sp_left_sub resumes the literals at 2131299220.
     */
    public static final int tv_sp_invite;
    public static final int tv_sp_item_name;
    public static final int tv_sp_item_size;
    public static final int tv_sp_item_tag;
    public static final int tv_sp_left_main;
    public static final int tv_sp_left_sub = 2131299220;
    public static final int tv_sp_list_title = 2131299221;
    /**
     * tv_sp_mgr_info_tip gets 2131299222, between tv_sp_list_title (2131299221) and
     * tv_sp_mgr_title (2131299223).
     */
    public static final int tv_sp_mgr_info_tip;
    public static final int tv_sp_mgr_title = 2131299223;
    /**
     * tv_sp_right_main and tv_sp_right_sub get 2131299224 and 2131299225. tv_sr_positive follows
     * at 2131299226.
     */
    public static final int tv_sp_right_main;
    public static final int tv_sp_right_sub;
    public static final int tv_sr_positive = 2131299226;
    public static final int tv_sr_subtitle = 2131299227;
    public static final int tv_sr_subtitle_1 = 2131299228;
    public static final int tv_sr_subtitle_2 = 2131299229;
    public static final int tv_sr_subtitle_3 = 2131299230;
    public static final int tv_sr_tip = 2131299231;
    public static final int tv_sr_title = 2131299232;
    public static final int tv_status = 2131299233;
    public static final int tv_step = 2131299234;
    /**
     * tv_store_item_name and tv_store_item_size get 2131299235 and 2131299236. They lie between
     * tv_step (2131299234) and tv_story (2131299237).
     */
    public static final int tv_store_item_name;
    public static final int tv_store_item_size;
    public static final int tv_story = 2131299237;
    public static final int tv_story_date = 2131299238;
    public static final int tv_story_desc = 2131299239;
    public static final int tv_story_item_content = 2131299240;
    public static final int tv_story_item_title = 2131299241;
    public static final int tv_story_msg_red = 2131299242;
    public static final int tv_story_title = 2131299243;
    public static final int tv_style_one_go = 2131299244;
    public static final int tv_style_one_text = 2131299245;
    public static final int tv_style_two_go = 2131299246;
    public static final int tv_style_two_main_title = 2131299247;
    public static final int tv_style_two_sub_title = 2131299248;
    public static final int tv_sub = 2131299249;
    public static final int tv_sub_title = 2131299250;
    public static final int tv_subtitle = 2131299251;
    public static final int tv_sum_num = 2131299252;
    public static final int tv_sum_photo_label = 2131299253;
    public static final int tv_tab = 2131299254;
    public static final int tv_tag_selected = 2131299255;
    public static final int tv_team_name = 2131299256;
    public static final int tv_test = 2131299257;
    public static final int tv_text_mark = 2131299258;
    public static final int tv_threadName = 2131299259;
    public static final int tv_three_head_left_rate = 2131299260;
    public static final int tv_three_head_right_rate = 2131299261;
    public static final int tv_time = 2131299262;
    public static final int tv_tip = 2131299263;
    public static final int tv_tips = 2131299264;
    public static final int tv_tips1 = 2131299265;
    public static final int tv_tips2 = 2131299266;
    public static final int tv_tips3 = 2131299267;
    public static final int tv_tips_main = 2131299268;
    public static final int tv_tips_sub = 2131299269;
    public static final int tv_tips_sub_right = 2131299270;
    public static final int tv_title = 2131299271;
    public static final int tv_title_finish = 2131299272;
    public static final int tv_title_save = 2131299273;
    public static final int tv_title_text = 2131299274;
    public static final int tv_toast = 2131299275;
    public static final int tv_todo_btn = 2131299276;
    public static final int tv_tool_red = 2131299277;
    public static final int tv_tool_tab = 2131299278;
    /**
     * tv_top_bar_title gets 2131299279, between tv_tool_tab (2131299278) and tv_top_left_text
     * (2131299280).
     */
    public static final int tv_top_bar_title;
    public static final int tv_top_left_text = 2131299280;
    public static final int tv_top_right_button = 2131299281;
    public static final int tv_trans_queue_info = 2131299282;
    public static final int tv_trans_queue_name = 2131299283;
    public static final int tv_two_head_rate = 2131299284;
    public static final int tv_type = 2131299285;
    public static final int tv_uninstall = 2131299286;
    public static final int tv_uninstall_tips = 2131299287;
    public static final int tv_upload = 2131299288;
    public static final int tv_upload_percent = 2131299289;
    public static final int tv_usage = 2131299290;
    public static final int tv_usage_label = 2131299291;
    public static final int tv_use_check = 2131299292;
    public static final int tv_use_check_sub = 2131299293;
    public static final int tv_use_screen_lock = 2131299294;
    public static final int tv_version = 2131299295;
    public static final int tv_video_box_duration = 2131299296;
    public static final int tv_video_story = 2131299297;
    public static final int tv_vip = 2131299298;
    public static final int tv_voice_hint = 2131299299;
    public static final int tv_voice_input = 2131299300;
    public static final int tv_voice_search = 2131299301;
    public static final int tv_wallpaper = 2131299302;
    public static final int tv_wide_action = 2131299303;
    public static final int tv_wording = 2131299304;
    public static final int tv_wx = 2131299305;
    public static final int tv_year_report_share_btn = 2131299306;
    public static final int tv_year_title = 2131299307;
    public static final int tv_youtu_detail = 2131299308;
    public static final int two_way_view = 2131299309;
    public static final int txt_description = 2131299310;
    public static final int txt_grant_state = 2131299311;
    public static final int txt_no_solution = 2131299312;
    public static final int txt_tittle = 2131299313;
    public static final int unchecked = 2131299314;
    public static final int uniform = 2131299315;
    public static final int unlabeled = 2131299316;
    public static final int unselect_skin = 2131299317;
    public static final int up = 2131299318;
    public static final int url_header = 2131299319;
    public static final int useLogo = 2131299320;
    public static final int use_bg = 2131299321;
    public static final int utu_tv = 2131299322;
    public static final int v_add = 2131299323;
    public static final int v_bg = 2131299324;
    public static final int v_divider = 2131299325;
    public static final int v_foot = 2131299326;
    public static final int v_i_know = 2131299327;
    /**
     * v_indicator_1 to v_indicator_3 get 2131299328 to 2131299330 from the static block. They lie
     * between v_i_know (2131299327) and v_lottie (2131299331).
     */
    public static final int v_indicator_1;
    public static final int v_indicator_2;
    public static final int v_indicator_3;
    public static final int v_lottie = 2131299331;
    public static final int v_more = 2131299332;
    public static final int v_more_user = 2131299333;
    public static final int v_pay = 2131299334;
    public static final int v_tips = 2131299335;
    public static final int v_tips_bg = 2131299336;
    public static final int vb_voice_button = 2131299337;
    public static final int vcode_loading_image1 = 2131299338;
    public static final int vcode_loading_image2 = 2131299339;
    public static final int versionNum = 2131299340;
    /**
     * vertical (2131299341) is followed by videoView (2131299342) and then video_checkbox
     * (2131299343), because 'V' (86) is below '_' (95).
     */
    public static final int vertical = 2131299341;
    public static final int videoView = 2131299342;
    public static final int video_checkbox = 2131299343;
    public static final int video_duration = 2131299344;
    public static final int video_init_pic = 2131299345;
    public static final int video_more_subtitle = 2131299346;
    public static final int video_more_title = 2131299347;
    public static final int video_mute_btn = 2131299348;
    public static final int video_play_for_web = 2131299349;
    public static final int video_play_mark = 2131299350;
    public static final int video_player = 2131299351;
    public static final int video_size = 2131299352;
    public static final int video_thumbnail = 2131299353;
    public static final int video_tips_header = 2131299354;
    public static final int video_view = 2131299355;
    public static final int video_volume_bar = 2131299356;
    public static final int viewFrame = 2131299357;
    public static final int view_bottom_divider = 2131299358;
    public static final int view_count_tv = 2131299359;
    public static final int view_csh_btn = 2131299360;
    public static final int view_csh_divider = 2131299361;
    public static final int view_divider = 2131299362;
    public static final int view_fake_btn = 2131299363;
    public static final int view_left_space = 2131299364;
    public static final int view_line = 2131299365;
    public static final int view_loading = 2131299366;
    public static final int view_offset_helper = 2131299367;
    public static final int view_pager = 2131299368;
    public static final int view_pager_indicator = 2131299369;
    public static final int view_right_space = 2131299370;
    public static final int view_rv_bottom = 2131299371;
    /**
     * view_sp_item_divider and view_store_item_divider get 2131299372 and 2131299373. They lie
     * between view_rv_bottom (2131299371) and view_temp_divider (2131299374).
     */
    public static final int view_sp_item_divider;
    public static final int view_store_item_divider;
    public static final int view_temp_divider = 2131299374;
    public static final int view_touzi_mask = 2131299375;
    public static final int view_vertical = 2131299376;
    public static final int view_vertical_2 = 2131299377;
    /**
     * viewpager (2131299378) comes after view_vertical_2 (2131299377), because after "view", '_'
     * (95) is below 'p' (112).
     */
    public static final int viewpager = 2131299378;
    public static final int viewpager_bottom_sheet = 2131299379;
    public static final int vignette = 2131299380;
    public static final int vip_center_iv_back = 2131299381;
    public static final int vip_center_more = 2131299382;
    public static final int vip_center_page_info = 2131299383;
    public static final int vip_center_page_info_extra = 2131299384;
    public static final int vip_center_page_return = 2131299385;
    public static final int vip_center_page_tab = 2131299386;
    public static final int vip_center_page_titlebar = 2131299387;
    public static final int vip_center_page_viewpager = 2131299388;
    public static final int vip_center_privilege_title = 2131299389;
    public static final int vip_center_single_tab_title = 2131299390;
    public static final int vip_center_top_bar = 2131299391;
    public static final int vip_center_tv_title = 2131299392;
    public static final int vip_center_view_pager = 2131299393;
    public static final int vip_gain = 2131299394;
    public static final int vip_gain_text = 2131299395;
    public static final int vip_mark = 2131299396;
    public static final int vip_tab_viewpager = 2131299397;
    public static final int visible = 2131299398;
    public static final int voiceinputButton = 2131299399;
    public static final int voicetext = 2131299400;
    public static final int volume_balance = 2131299401;
    public static final int volume_title_bar = 2131299402;
    public static final int volume_title_bar_back = 2131299403;
    public static final int volume_title_bar_ok = 2131299404;
    /**
     * vp_imgs gets 2131299405, between volume_title_bar_ok (2131299404) and vp_main (2131299406).
     */
    public static final int vp_imgs;
    public static final int vp_main = 2131299406;
    public static final int vp_moment = 2131299407;
    public static final int vp_moment_music = 2131299408;
    public static final int vp_recent_delete = 2131299409;
    public static final int vp_select = 2131299410;
    public static final int vp_share = 2131299411;
    public static final int vp_template = 2131299412;
    public static final int vp_trans_queue = 2131299413;
    public static final int vp_welcome = 2131299414;
    public static final int vp_year_report = 2131299415;
    public static final int vp_year_report_share = 2131299416;
    public static final int vs_bottom_editor_bar = 2131299417;
    public static final int vs_face_content_five_head = 2131299418;
    public static final int vs_face_content_pie_char = 2131299419;
    public static final int vs_face_content_three_head = 2131299420;
    public static final int vs_face_content_two_head = 2131299421;
    public static final int vs_float_tab = 2131299422;
    public static final int vs_include_top_editor_bar = 2131299423;
    public static final int vs_none_photo_layout = 2131299424;
    public static final int vs_photo_gif_iv = 2131299425;
    public static final int vs_photo_play_iv = 2131299426;
    public static final int vs_photo_thumb_item_edit = 2131299427;
    public static final int vs_tag_preview_layout = 2131299428;
    public static final int vs_timeline_ad_bar_s1 = 2131299429;
    public static final int vs_timeline_ad_bar_s2 = 2131299430;
    public static final int vs_timeline_tips_view = 2131299431;
    public static final int vv = 2131299432;
    public static final int vv_cover = 2131299433;
    public static final int vv_video = 2131299434;
    public static final int wave_view = 2131299435;
    public static final int waveform_music_name = 2131299436;
    public static final int waveform_title_bar = 2131299437;
    public static final int waveform_title_bar_back = 2131299438;
    public static final int web_view = 2131299439;
    public static final int webview_container = 2131299440;
    public static final int weixin = 2131299441;
    public static final int welfare_img = 2131299442;
    public static final int welfare_price = 2131299443;
    public static final int welfare_subtitle = 2131299444;
    public static final int welfare_title = 2131299445;
    public static final int when_playing = 2131299446;
    public static final int wifi_only_switch = 2131299447;
    public static final int withText = 2131299448;
    public static final int working_title = 2131299449;
    public static final int worm = 2131299450;
    /**
     * wrap (2131299451), wrap_content (2131299452) and wrapper (2131299453) follow the same order:
     * shorter prefix first, then '_' (95), then 'p' (112).
     */
    public static final int wrap = 2131299451;
    public static final int wrap_content = 2131299452;
    public static final int wrapper = 2131299453;
    /**
     * wvContent and wv_sp_info receive 2131299454 and 2131299455. They lie between wrapper
     * (2131299453) and wx_login_btn_text (2131299456).
     */
    public static final int wvContent;
    public static final int wv_sp_info;
    public static final int wx_login_btn_text = 2131299456;
    public static final int wx_open_btn = 2131299457;
    public static final int wx_pay = 2131299458;
    public static final int wx_pay_icon = 2131299459;
    public static final int wx_pay_txt = 2131299460;
    public static final int year_page_logo = 2131299461;
    public static final int year_report_music_switch = 2131299462;
    public static final int year_report_share_qq = 2131299463;
    public static final int year_report_share_timeline = 2131299464;
    public static final int year_report_share_wx = 2131299465;
    public static final int youtu_logo = 2131299466;
    /**
     * zoom, at 2131299467, is the highest literal value written in the class.
     */
    public static final int zoom = 2131299467;

    static {
        // The static block runs once, when the class is first initialized, and gives each blank
        // final declared above its only value. Java rejects the class if any of them is left
        // unassigned or assigned twice. The assignments are listed in ascending value, which
        // matches the sorted names. The first, back_btn = 2131296494, is 0x7f0900ee, the value
        // that the hex run at the top skips.
        back_btn = 2131296494;
        barrier_top = 2131296517;
        btn_sp_info_next = 2131296628;
        btn_sp_intro_black = 2131296629;
        btn_sp_intro_blue = 2131296630;
        btn_sp_mgr_invite = 2131296631;
        closeIv = 2131296722;
        cpv_circle = 2131296772;
        empty_layout = 2131296999;
        empty_main_text = 2131297000;
        family_header = 2131297064;
        family_right = 2131297065;
        group_accountd = 2131297159;
        ivBack = 2131297347;
        ivMore = 2131297348;
        iv_accountd_status = 2131297354;
        iv_deep_complete = 2131297422;
        iv_deep_icon = 2131297423;
        iv_item_sign_background = 2131297470;
        iv_item_sign_hook = 2131297471;
        iv_sle_icon = 2131297579;
        iv_sle_vip = 2131297580;
        iv_sp_info_back = 2131297584;
        iv_sp_intro_back = 2131297585;
        iv_sp_item_edit = 2131297586;
        iv_sp_item_icon = 2131297587;
        iv_sp_mgr_back = 2131297588;
        iv_sp_mgr_info = 2131297589;
        iv_store_item_icon = 2131297596;
        ll_deep_container = 2131297761;
        ll_deep_title_wide_click = 2131297762;
        loading_tv = 2131297797;
        lottie_deep_loading = 2131297809;
        mBackIv = 2131297855;
        mRecyclerView = 2131297856;
        mTitleTv = 2131297858;
        main_title_back_btn = 2131297866;
        nextTv = 2131297996;
        recycle_header = 2131298222;
        rl_storage_detail = 2131298389;
        rvContent = 2131298443;
        rv_sp_list = 2131298468;
        selectMsgTv = 2131298529;
        selectedPhotoRv = 2131298545;
        share_bg_bottom = 2131298560;
        // titleTv gets 2131298817, and tvEmpty through tvUpGrade get 2131298889 to 2131298894.
        // These numbers fall in the stretch whose neighbours come from R.id, so their fit cannot
        // be checked against literals in this file.
        titleTv = 2131298817;
        tvEmpty = 2131298889;
        tvInviteNew = 2131298890;
        tvSave = 2131298891;
        tvSeeSpace = 2131298892;
        tvTips = 2131298893;
        tvUpGrade = 2131298894;
        // tv_accoutd_btn gets 2131298899 and tv_accoutd_content gets 2131298900, following the
        // sorted order, in which "btn" comes before "content".
        tv_accoutd_btn = 2131298899;
        tv_accoutd_content = 2131298900;
        tv_btn = 2131298943;
        tv_btn_sign = 2131298944;
        tv_deep_sub_title = 2131298995;
        tv_deep_title = 2131298996;
        tv_item_sign_detail = 2131299065;
        tv_item_sign_number = 2131299066;
        tv_rule = 2131299173;
        tv_sign_title = 2131299197;
        tv_skip = 2131299200;
        tv_sle_extra = 2131299201;
        tv_sle_main = 2131299202;
        tv_sp_btn = 2131299212;
        tv_sp_intro_skip = 2131299213;
        tv_sp_invite = 2131299215;
        tv_sp_item_name = 2131299216;
        tv_sp_item_size = 2131299217;
        tv_sp_item_tag = 2131299218;
        tv_sp_left_main = 2131299219;
        tv_sp_mgr_info_tip = 2131299222;
        tv_sp_right_main = 2131299224;
        tv_sp_right_sub = 2131299225;
        tv_store_item_name = 2131299235;
        tv_store_item_size = 2131299236;
        tv_top_bar_title = 2131299279;
        v_indicator_1 = 2131299328;
        v_indicator_2 = 2131299329;
        v_indicator_3 = 2131299330;
        view_sp_item_divider = 2131299372;
        view_store_item_divider = 2131299373;
        vp_imgs = 2131299405;
        wvContent = 2131299454;
        // wv_sp_info = 2131299455 is the last assignment. Adding another blank final to the class
        // needs a matching line in this block, or compilation fails.
        wv_sp_info = 2131299455;
    }
}
