package com.tencent.gallerymanager;

/**
 * View resource identifier constants.
 */
public final class ViewIds {
    /**
     * Each value is a constant variable, so every class that reads it gets the number copied in at
     * compile time. Changing a value here without rebuilding those classes leaves them using the
     * old number. Each id must also stay distinct from the others, because a lookup by id cannot
     * tell two views with the same number apart. From here the values rise by exactly one in the
     * character order of the names, e.g. rl_five_head_head_2 = 2131298330 and rl_five_head_head_3
     * = 2131298331. An entry's number therefore follows from its place in that order, not from
     * what the view is.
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
    public static final int rl_storage_detail;
    /**
     * The three box groups sort by their middle word: fold, then one, then two. That gives
     * 2131298390 to 2131298393, 2131298394 to 2131298397 and 2131298398 to 2131298401. The group
     * order follows spelling only, so code should name each box directly rather than count across
     * group boundaries.
     */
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
    /**
     * Names without a view-type prefix, such as root, rotate or scale, are ids of the same kind
     * and keep the same one-step order: root is 2131298430 and root_layout is 2131298431. Nothing
     * in this class groups ids by screen or by view type.
     */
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
    public static final int scroll = 2131298498;
    /**
     * Capital letters sort before the underscore. So scrollIndicatorDown (2131298499),
     * scrollIndicatorUp and scrollView (2131298501) all come ahead of scroll_framelayout
     * (2131298502). The lowercase a in scrollable sorts after the underscore, which puts it behind
     * scroll_view: 2131298507 against 2131298506.
     */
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
    public static final int share_bg_bottom;
    public static final int share_cancel_tv = 2131298561;
    public static final int share_feed_detail_recycle = 2131298562;
    public static final int share_layout = 2131298563;
    public static final int share_level_1_tv = 2131298564;
    public static final int share_level_2_tv = 2131298565;
    public static final int share_level_cancel_tv = 2131298566;
    public static final int share_level_group = 2131298567;
    /**
     * Digits compare one character at a time, so share_new_member_10 (2131298568) and
     * share_new_member_11 (2131298569) get lower numbers than share_new_member_2 (2131298570).
     * Stepping through these members by adding to one id follows that order, not the numeric
     * suffix.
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
    /**
     * siv_item_1 to siv_item_7 run from 2131298600 to 2131298606 in steps of one. siv_playing
     * takes 2131298607 only because its name sorts next. A loop that adds an index to siv_item_1
     * depends on that spacing holding.
     */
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
    public static final int start = 2131298646;
    public static final int startHorizontal = 2131298647;
    public static final int startInside = 2131298648;
    public static final int startVertical = 2131298649;
    public static final int start_time = 2131298650;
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
    /**
     * The underscore sorts before lowercase letters, so sub_title (2131298680) and sub_title_tv
     * (2131298681) come before submenuarrow (2131298682). A name that is a prefix of another also
     * comes first, as tab_title (2131298726) does ahead of tab_title1 (2131298727).
     */
    public static final int submenuarrow = 2131298682;
    public static final int submit = 2131298683;
    public static final int submit_area = 2131298684;
    public static final int subtitle = 2131298685;
    public static final int surface_view = 2131298686;
    public static final int sv_nest = 2131298687;
    public static final int sv_set_gesture = 2131298688;
    public static final int sync_gold_layout = 2131298689;
    public static final int sync_gold_tv = 2131298690;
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
    /**
     * Digits come before lowercase letters in character order. So tag_1_tv through tag_3_tv take
     * 2131298733 to 2131298735, and tag_accessibility_actions follows at 2131298736.
     */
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
    public static final int task_icon_iv = 2131298746;
}
