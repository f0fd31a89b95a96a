package com.tencent.gallerymanager;

// Static view resource ID constants.
public final class ViewIds {
    /**
     * Fields declared without an initializer, like this one, are blank finals and get their values
     * in the static block at the bottom. They are therefore not compile-time constants. Other
     * classes read them through a field access at run time, so a changed value takes effect
     * without recompiling those classes. They cannot serve as case labels in a switch statement,
     * nor as annotation arguments.
     */
    public static final int back_btn;
    public static final int barrier_top;
    public static final int btn_sp_info_next;
    public static final int btn_sp_intro_black;
    public static final int btn_sp_intro_blue;
    public static final int btn_sp_mgr_invite;
    public static final int closeIv;
    public static final int cpv_circle;
    public static final int empty_layout;
    public static final int empty_main_text;
    public static final int family_header;
    public static final int family_right;
    public static final int group_accountd;
    public static final int ivBack;
    public static final int ivMore;
    public static final int iv_accountd_status;
    public static final int iv_deep_complete;
    public static final int iv_deep_icon;
    public static final int iv_item_sign_background;
    public static final int iv_item_sign_hook;
    public static final int iv_sle_icon;
    public static final int iv_sle_vip;
    public static final int iv_sp_info_back;
    public static final int iv_sp_intro_back;
    public static final int iv_sp_item_edit;
    public static final int iv_sp_item_icon;
    public static final int iv_sp_mgr_back;
    public static final int iv_sp_mgr_info;
    public static final int iv_store_item_icon;
    public static final int ll_deep_container;
    public static final int ll_deep_title_wide_click;
    public static final int loading_tv;
    public static final int lottie_deep_loading;
    public static final int mBackIv;
    public static final int mRecyclerView;
    public static final int mTitleTv;
    public static final int main_title_back_btn;
    public static final int nextTv;
    public static final int recycle_header;
    public static final int rl_storage_detail;
    public static final int rvContent;
    public static final int rv_sp_list;
    public static final int selectMsgTv;
    public static final int selectedPhotoRv;
    public static final int share_bg_bottom;
    public static final int titleTv;
    public static final int tvEmpty;
    public static final int tvInviteNew;
    public static final int tvSave;
    public static final int tvSeeSpace;
    public static final int tvTips;
    public static final int tvUpGrade;
    public static final int tv_accoutd_btn;
    public static final int tv_accoutd_content;
    public static final int tv_btn;
    public static final int tv_btn_sign;
    public static final int tv_deep_sub_title;
    public static final int tv_deep_title;
    public static final int tv_item_sign_detail;
    public static final int tv_item_sign_number;
    /**
     * From here on most fields carry their value inline, which makes them compile-time constants.
     * The compiler copies such values into every class that reads them. Changing a number here
     * therefore has no effect on an already compiled caller until that caller is rebuilt. These
     * fields, unlike the blank finals, can be used as switch case labels.
     */
    public static final int tv_recent_delete = 2131299159;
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
     * Blank final placed inside the inline run. The static block gives it 2131299173, the slot
     * between tv_right_tip (2131299172) and tv_save_album (2131299174). Its value still fits the
     * sequence even though it is not a compile-time constant.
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
     * Takes 2131299197 in the static block, between tv_sign_subtitle (2131299196) and tv_size
     * (2131299198).
     */
    public static final int tv_sign_title;
    public static final int tv_size = 2131299198;
    public static final int tv_size_label = 2131299199;
    /**
     * These three blank finals take 2131299200, 2131299201 and 2131299202 in the static block.
     * That closes the gap between tv_size_label (2131299199) and tv_slim_analysing (2131299203).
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
     * Blank finals from here to tv_sp_right_sub share the run with inline constants. tv_sp_btn and
     * tv_sp_intro_skip take 2131299212 and 2131299213, just before tv_sp_intro_title (2131299214).
     * The remaining ones fill 2131299215 to 2131299219, 2131299222, 2131299224 and 2131299225.
     */
    public static final int tv_sp_btn;
    public static final int tv_sp_intro_skip;
    public static final int tv_sp_intro_title = 2131299214;
    public static final int tv_sp_invite;
    public static final int tv_sp_item_name;
    public static final int tv_sp_item_size;
    public static final int tv_sp_item_tag;
    public static final int tv_sp_left_main;
    public static final int tv_sp_left_sub = 2131299220;
    public static final int tv_sp_list_title = 2131299221;
    public static final int tv_sp_mgr_info_tip;
    public static final int tv_sp_mgr_title = 2131299223;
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
     * Takes 2131299235 and, with the next field, 2131299236, sitting between tv_step (2131299234)
     * and tv_story (2131299237).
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
     * Takes 2131299279, between tv_tool_tab (2131299278) and tv_top_left_text (2131299280).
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
     * The three indicators take 2131299328 to 2131299330 in the static block, between v_i_know
     * (2131299327) and v_lottie (2131299331). Code that steps from one indicator to the next by
     * adding one would depend on that adjacency, which only the static block keeps.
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
     * Takes 2131299372 and, with the next field, 2131299373, between view_rv_bottom (2131299371)
     * and view_temp_divider (2131299374).
     */
    public static final int view_sp_item_divider;
    public static final int view_store_item_divider;
    public static final int view_temp_divider = 2131299374;
    public static final int view_touzi_mask = 2131299375;
    public static final int view_vertical = 2131299376;
    public static final int view_vertical_2 = 2131299377;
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
     * Takes 2131299405, between volume_title_bar_ok (2131299404) and vp_main (2131299406).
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
    public static final int wrap = 2131299451;
    public static final int wrap_content = 2131299452;
    public static final int wrapper = 2131299453;
    /**
     * Takes 2131299454 and, with the next field, 2131299455, between wrapper (2131299453) and
     * wx_login_btn_text (2131299456).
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
     * Highest value in the class, 2131299467. A field added after it with a larger value keeps the
     * ascending order intact.
     */
    public static final int zoom = 2131299467;

    static {
        // Each blank final declared above must be assigned exactly once in this block. A missing
        // or repeated assignment is a compile error. Class initialization runs this block once,
        // before any of these fields can be read from outside. No assignment reads another field,
        // so their order here does not matter. The values still rise in the same order as the
        // declarations, from 2131296494 here up to 2131299455 at the end. That keeps them distinct
        // from each other and from the inline constants.
        back_btn = 2131296494;
        barrier_top = 2131296517;
        // The four sp buttons take consecutive values, 2131296628 to 2131296631.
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
        // ivBack and ivMore are adjacent, at 2131297347 and 2131297348.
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
        // The mgr back and info fields continue the iv_sp run, which spans 2131297584 to
        // 2131297589 across six fields in name order.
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
        titleTv = 2131298817;
        // The camel-case tv fields hold consecutive values, from 2131298889 for tvEmpty to
        // 2131298894 for tvUpGrade.
        tvEmpty = 2131298889;
        tvInviteNew = 2131298890;
        tvSave = 2131298891;
        tvSeeSpace = 2131298892;
        tvTips = 2131298893;
        tvUpGrade = 2131298894;
        tv_accoutd_btn = 2131298899;
        tv_accoutd_content = 2131298900;
        tv_btn = 2131298943;
        tv_btn_sign = 2131298944;
        tv_deep_sub_title = 2131298995;
        tv_deep_title = 2131298996;
        tv_item_sign_detail = 2131299065;
        tv_item_sign_number = 2131299066;
        // The assignments from here to the end of the block place values into gaps of the inline
        // run declared above. Each one must match the slot between its neighbours in declaration
        // order to keep that run unbroken.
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
        wv_sp_info = 2131299455;
    }
}
