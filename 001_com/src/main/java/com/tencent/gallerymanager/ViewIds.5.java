package com.tencent.gallerymanager;

/**
 * Every field here is a static final int with a constant initializer, so javac copies the value
 * into each class that reads it. Changing a number here has no effect on already-compiled callers
 * until they are rebuilt too. These compile-time constants can also serve as switch case labels,
 * where two equal values would fail to compile as duplicate labels. Keep every value distinct.
 */
public final class ViewIds {

    /**
     * Values rise by exactly one per declaration, following the order of the names. This first
     * entry is 2131297906 and the last, rl_five_head_head_1, is 2131298329, which is 423 above it
     * and 423 declarations later. A new name inserted mid-list either breaks this step of one or
     * forces every later value to shift. A shift is harmless only if all users are recompiled.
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
    /**
     * Short or generic names such as mini, mirror and middle are ordinary entries in the sequence.
     * Their position comes only from sorting, and their values from their place in that order.
     */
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
    /**
     * msg1 to msg4 are consecutive, 2131297953 to 2131297956, so msg1 + 3 equals msg4 here. Like
     * every offset trick on this class, it holds only while the block stays contiguous.
     */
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
    public static final int numIndicator = 2131298013;
    public static final int numIndicatorInside = 2131298014;
    /**
     * The number_appeal entries share one prefix, so ASCII ordering keeps them as a single
     * unbroken run from 2131298015 to 2131298040. A new number_appeal_ name sorts inside this run,
     * not at the end of the class.
     */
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
    /**
     * off, ok and on sort around ok_icon, old_price and the ole_ entries by plain character order.
     * For example, on (2131298051) follows ole_un_backup (2131298050) because the letter e sorts
     * before n.
     */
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
     * These names read like listener or method names, but each is only another int in the same
     * ascending sequence, 2131298052 to 2131298054. Nothing in this class ties them to any
     * behaviour.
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
     * Declaration order is plain ASCII order of the names, where uppercase letters sort before the
     * underscore. That is why parentPanel and parentRelative come before parent_matrix, and each
     * value still increases by one across the group.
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
    /**
     * pic_1 and pic_2 are adjacent, 2131298135 and 2131298136, so pic_1 + 1 equals pic_2 in this
     * listing.
     */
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
    /**
     * The four quadra_pic ids are consecutive, 2131298197 to 2131298200. quadra_pic_0 + i equals
     * quadra_pic_i for i from 0 to 3 in this listing. That holds only while no name is added
     * between them and their values are not renumbered.
     */
    public static final int quadra_pic_0 = 2131298197;
    public static final int quadra_pic_1 = 2131298198;
    public static final int quadra_pic_2 = 2131298199;
    public static final int quadra_pic_3 = 2131298200;
    public static final int quality = 2131298201;
    public static final int quality_item = 2131298202;
    public static final int quantity_tv = 2131298203;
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
     * The relationN values follow name order, not numeric suffix order, so relation10 (2131298253)
     * sits between relation1 (2131298252) and relation2 (2131298254). Computing relation1 + (n -
     * 1) gives the right id only for n from 1 to 2. For relation3 it lands on relation2's value,
     * and for relation10 it lands on relation9's. Look up each id by name instead of by offset.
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
    /**
     * relation_ll1 to relation_ll5 are single-digit suffixes, so name order and numeric order
     * agree. The values run 2131298263 to 2131298267 with no gap, and offsets from relation_ll1
     * stay valid, unlike the relation1 to relation10 block above.
     */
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
     * The camel-case right* names (rightBottom through rightTopCrop) sort ahead of the right_*
     * names for the same ASCII reason. The values run unbroken from 2131298286 to 2131298300.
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
    /**
     * rl_baby1 to rl_baby3 are consecutive, 2131298309 to 2131298311, and share the same
     * single-digit pattern as relation_ll.
     */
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
}
