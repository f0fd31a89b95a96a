package com.tencent.gallerymanager;

/**
 * Integer identifiers of view resources.
 */
public final class ViewIds {
    /**
     * Each constant is a static final int with a literal initializer, so javac copies the value
     * into every class that reads it. Changing a number here has no effect on a caller until that
     * caller is recompiled too. Values rise by one per line in declaration order: file_organize_rv
     * is 2131297074 and fill is 2131297075. Because they are compile-time constants, they can be
     * used as switch case labels, and distinct values mean two of these names in one switch never
     * clash.
     */
    public static final int file_organize_rv = 2131297074;
    public static final int fill = 2131297075;
    public static final int fill_horizontal = 2131297076;
    public static final int fill_vertical = 2131297077;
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
     * Names sort by character code, so an uppercase letter sorts after lowercase letters only in
     * the same position. fitAuto through fitXY sit between fit and fix_button because 't' sorts
     * before 'x'. Each value is larger than that of every name sorting before it.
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
    /**
     * guide_title and guide_tittle are two separate identifiers, 2131297174 and 2131297175. A
     * lookup with one never finds a view tagged with the other.
     */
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
     * Digits sort before '_', so head1 and head2 come before head_card_content, and their values
     * are lower.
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
    public static final int image = 2131297249;
    /**
     * 'V' sorts before '_', which sorts before lowercase letters. That places imageView
     * (2131297250) and imageView4 (2131297251) ahead of image_banner (2131297252).
     */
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
    /**
     * imagebannerview has no underscores, so its lowercase 'b' sorts after every image_ name. Its
     * value, 2131297264, is one more than image_user_head.
     */
    public static final int imagebannerview = 2131297264;
    /**
     * imageview and imageView differ only in case but are different identifiers, 2131297265 and
     * 2131297250. Java names are case-sensitive, so using the wrong one compiles and silently
     * refers to the other view.
     */
    public static final int imageview = 2131297265;
    /**
     * img1 to img4 precede img_album because digits sort before '_'. Their values run 2131297266
     * to 2131297269.
     */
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
    /**
     * item_tv_cloud_spce and item_tv_cloud_space_desc are distinct identifiers, 2131297340 and
     * 2131297339. Neither name resolves to the other's view.
     */
    public static final int item_tv_cloud_spce = 2131297340;
    public static final int item_tv_desc = 2131297341;
    public static final int item_tv_extr_space = 2131297342;
    public static final int item_tv_name = 2131297343;
    public static final int item_tv_space_desc = 2131297344;
    public static final int item_tv_space_use = 2131297345;
    public static final int item_val = 2131297346;
    public static final int ivBack;
    public static final int ivMore;
    /**
     * iv_001 to iv_004 come before iv_accept_switch because digits sort before letters. Their
     * values run 2131297349 to 2131297352.
     */
    public static final int iv_001 = 2131297349;
    public static final int iv_002 = 2131297350;
    public static final int iv_003 = 2131297351;
    public static final int iv_004 = 2131297352;
    public static final int iv_accept_switch = 2131297353;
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
    public static final int iv_network = 2131297500;
}
