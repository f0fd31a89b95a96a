package com.tencent.gallerymanager;

/**
 * Resource identifier constants for views.
 */
public final class ViewIds {

    /**
     * Each initialized constant is one greater than the one above it, in name order: iv_new is
     * 2131297501, iv_new_mark is 2131297502, and menu_item_photo_correct is 2131297905. A new name
     * therefore has a fixed slot, and every value after that slot moves up by one.
     */
    public static final int iv_new=2131297501;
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
    /**
     * The order is by character code, not by word. "page_" sorts before "pager" because '_' is
     * 0x5F and 'r' is 0x72. So this entry follows every iv_page_year_report name and takes
     * 2131297530.
     */
    public static final int iv_pager_year_report_classify_title=2131297530;
    public static final int iv_photo=2131297531;
    /**
     * A name sorts directly after any name it extends. iv_photo is 2131297531, so
     * iv_photo_all_photo is 2131297532.
     */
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
    public static final int iv_sle_icon;
    public static final int iv_sle_vip;
    public static final int iv_slim_doing=2131297581;
    public static final int iv_slimming_ok=2131297582;
    public static final int iv_snapshot=2131297583;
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
     * The numbered suffixes sort as text, not as numbers. iv_turn_over_thumb_1 is 2131297630, then
     * 10 through 15 follow as 2131297631 to 2131297636, and 2 comes after them at 2131297637. Code
     * that works out a thumb's id by adding its index to thumb_1's value would get the wrong view.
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
    /**
     * iv_turn_over_thumb_9 is 2131297644 and is the highest thumb value. So the fifteen thumb ids
     * fill 2131297630 through 2131297644 with no gaps, but not in numeric suffix order.
     */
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
    /**
     * Uppercase letters sort before '_'. That is why jumpToEnd (2131297668) and jumpToStart
     * (2131297669) come before jump_to_apply_permission (2131297670).
     */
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
    public static final int layout=2131297683;
    /**
     * Digits sort before '_'. So layout1 through layout4 take 2131297684 to 2131297687, between
     * layout (2131297683) and layout_all_music (2131297688).
     */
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
    public static final int left=2131297721;
    /**
     * 'B', 'C' and 'T' all sort before '_'. So the camel-case left* names take 2131297722 to
     * 2131297727, ahead of left_blue_divider at 2131297728.
     */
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
    public static final int line=2131297734;
    /**
     * line1 and line3 are adjacent values, 2131297735 and 2131297736. Adding a line2 would fall
     * between them and push every later value up by one.
     */
    public static final int line1=2131297735;
    public static final int line3=2131297736;
    public static final int line_blue=2131297737;
    public static final int line_gray=2131297738;
    public static final int line_head=2131297739;
    public static final int line_tail=2131297740;
    public static final int linear=2131297741;
    /**
     * linear (2131297741), linearLayout (2131297742) and linearLayout_softlock_applist
     * (2131297743) follow the rule that a name sorts right after its own prefix.
     */
    public static final int linearLayout=2131297742;
    public static final int linearLayout_softlock_applist=2131297743;
    /**
     * listMode comes before list_item because 'M' sorts before '_'. It is 2131297744, and
     * list_item is 2131297745.
     */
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
    public static final int mBackIv;
    public static final int mRecyclerView;
    /**
     * Names that start with "m" and an uppercase letter sort before every "ma..." name. This block
     * therefore sits between ly_welcome_text (2131297854) and magicbox_view_stub (2131297859), and
     * takes the four slots 2131297855 to 2131297858.
     */
    public static final int mTitleLy=2131297857;
    public static final int mTitleTv;
    public static final int magicbox_view_stub=2131297859;
    public static final int main_editor_top_bar=2131297860;
    public static final int main_head_tips_close=2131297861;
    public static final int main_head_tips_icon=2131297862;
    public static final int main_head_tips_loading_icon=2131297863;
    public static final int main_head_tips_text=2131297864;
    public static final int main_head_tips_view=2131297865;
    public static final int main_title_back_btn;
    public static final int main_title_back_new_btn=2131297867;
    /**
     * main_title_back_new_btn (2131297867) and main_title_close_btn (2131297868) are separate ids.
     * So are main_title_more (2131297870) and main_title_more_btn (2131297871). Names that share a
     * prefix do not share a value.
     */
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
    /**
     * main_view_pager (2131297882) sorts before mainview (2131297883) because '_' sorts before
     * 'v'. So the two names differ only by the underscore, yet they are distinct ids.
     */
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
    /**
     * This is the last and highest value here, 2131297905. Any name that sorts after
     * menu_item_photo_correct would take 2131297906.
     */
    public static final int menu_item_photo_correct=2131297905;
}
