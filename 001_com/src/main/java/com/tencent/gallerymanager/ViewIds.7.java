package com.tencent.gallerymanager;

// View ID constants, from task_recycler_view through tv_recent_add_img_count.
public final class ViewIds {

    // These IDs have no initializer here; they are assigned elsewhere in the class.
    public static final int titleTv;
    /**
     * Like titleTv above it, every field down to tv_btn_sign is a blank final. The compiler
     * requires exactly one assignment to each during static initialization. A second assignment,
     * or a path that leaves one unassigned, stops the build.
     */
    public static final int tvTips;
    /**
     * A blank final is never a compile-time constant expression. So titleTv through tv_btn_sign
     * cannot be switch case labels or annotation values; compare them with if/else instead.
     */
    public static final int tvSave;
    public static final int tvSeeSpace;
    public static final int tvInviteNew;
    public static final int tvUpGrade;
    /**
     * tvEmpty is its own field. Nothing in this class ties it to tv_empty_title, tv_list_empty or
     * tv_privacy_empty below.
     */
    public static final int tvEmpty;
    /**
     * tv_accoutd_content and tv_accoutd_btn are used with the spelling they have. They are
     * separate from tv_accout_name, tv_accout_number and tv_account_name further down, so match
     * the exact name when looking one up.
     */
    public static final int tv_accoutd_content;
    public static final int tv_accoutd_btn;
    public static final int tv_item_sign_number;
    public static final int tv_item_sign_detail;
    public static final int tv_deep_title;
    public static final int tv_deep_sub_title;
    /**
     * tv_btn here and tv_button further down are independent fields; this class gives them no
     * shared value.
     */
    public static final int tv_btn;
    /**
     * This camelCase and blank-final group sits outside the sorted run that follows. The range in
     * the class comment covers only the R.id-backed fields from the next line on.
     */
    public static final int tv_btn_sign;
    /**
     * From here to the end, each field holds the value of the R.id entry with the same name. The
     * value is fixed once, when ViewIds is initialized, and reading ViewIds.x later never consults
     * R.id again. Keep the name identical on both sides so that a search for either one finds the
     * pair.
     */
    public static final int task_recycler_view = R.id.task_recycler_view;
    /**
     * The R.id-backed fields are kept in plain ASCII order of their names. Digits and uppercase
     * letters sort before '_', and '_' sorts before lowercase. So "textMessage" precedes
     * "text_input_password_toggle", and "tv1" precedes "tv_about_destroy". Insert new fields at
     * their sorted position.
     */
    public static final int temp_panel_view = R.id.temp_panel_view;
    public static final int temperature = R.id.temperature;
    public static final int template_desc = R.id.template_desc;
    public static final int template_info = R.id.template_info;
    public static final int template_list_view = R.id.template_list_view;
    public static final int template_list_viewpager = R.id.template_list_viewpager;
    public static final int template_make_same_btn = R.id.template_make_same_btn;
    public static final int template_preview_image = R.id.template_preview_image;
    /**
     * The digits in text1, text2 and textView0 through textView111 are part of the names, not a
     * numeric sequence. Sorted as text, textView11 and textView111 both come before textView2.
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
    /**
     * title, titleView, title_tv, title_template, top_bar_title_tv and the blank final titleTv are
     * all separate constants. Choose by exact name, because similar names share no value in this
     * class.
     */
    public static final int title = R.id.title;
    public static final int title1 = R.id.title1;
    public static final int title2 = R.id.title2;
    public static final int title3 = R.id.title3;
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
    /**
     * travel_layout_ runs from 1 to 5, while travel_sp_line_ further down runs from 1 to 4, one
     * entry fewer.
     */
    public static final int travel_layout_1 = R.id.travel_layout_1;
    public static final int travel_layout_2 = R.id.travel_layout_2;
    public static final int travel_layout_3 = R.id.travel_layout_3;
    public static final int travel_layout_4 = R.id.travel_layout_4;
    public static final int travel_layout_5 = R.id.travel_layout_5;
    public static final int travel_location_1 = R.id.travel_location_1;
    /**
     * The image suffixes are not uniform. travel_location_1 uses img_1 and img_2 with an
     * underscore, while travel_location_2 uses img1 through img5 without one. Code that builds
     * these names from a pattern has to produce both forms.
     */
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
    /**
     * triple_pic_ is numbered from 0 to 3, four entries in all. The other numbered groups here
     * start at 1.
     */
    public static final int triple_pic_0 = R.id.triple_pic_0;
    public static final int triple_pic_1 = R.id.triple_pic_1;
    public static final int triple_pic_2 = R.id.triple_pic_2;
    public static final int triple_pic_3 = R.id.triple_pic_3;
    public static final int tv1 = R.id.tv1;
    public static final int tv2 = R.id.tv2;
    public static final int tv_about_destroy = R.id.tv_about_destroy;
    /**
     * tv_account_name and tv_accout_name are two fields with different R.id sources. One letter
     * decides which view is found.
     */
    public static final int tv_account_name = R.id.tv_account_name;
    public static final int tv_accout_name = R.id.tv_accout_name;
    public static final int tv_accout_number = R.id.tv_accout_number;
    public static final int tv_add_new = R.id.tv_add_new;
    public static final int tv_add_share = R.id.tv_add_share;
    public static final int tv_add_to = R.id.tv_add_to;
    /**
     * "canel" is part of the name as it stands. A search for "cancel" will not find
     * tv_add_to_canel, nor tv_frame_content_search_cancal further down.
     */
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
    /**
     * tv_back_up and tv_backup differ only by an underscore and are not interchangeable.
     */
    public static final int tv_back_up = R.id.tv_back_up;
    public static final int tv_backup = R.id.tv_backup;
    public static final int tv_backup_tips = R.id.tv_backup_tips;
    public static final int tv_beauty = R.id.tv_beauty;
    public static final int tv_beauty_photo = R.id.tv_beauty_photo;
    public static final int tv_before = R.id.tv_before;
    public static final int tv_big_title = R.id.tv_big_title;
    public static final int tv_bottom = R.id.tv_bottom;
    /**
     * tv_bottom_editor_bar_smart_choose2 is its own R.id entry. Nothing in this class links it to
     * the unsuffixed field above it.
     */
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
    /**
     * tv_clean_size is separate from tv_cleanup_size and tv_cleanup_size_float. They sort apart
     * because '_' comes before 'u' in "clean_" versus "cleanup".
     */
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
    /**
     * tv_five_head_head_ is numbered from 1 to 5 inclusive. A zero-based index needs adding 1 to
     * map onto these names, for example index 0 to tv_five_head_head_1 and index 4 to
     * tv_five_head_head_5.
     */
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
    /**
     * tv_lineNumber sorts after tv_like because 'n' follows 'k'. Its capital 'N' only matters when
     * comparing against a name that shares "tv_line".
     */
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
    /**
     * The tv_page_year_report_ fields come first, and tv_pager_year_report_classify_account comes
     * after them all. That is because 'r' sorts after '_' at the position where "page_" and
     * "pager" differ.
     */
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
    /**
     * tv_processName sorts before tv_process_project because 'N' comes before '_' in ASCII. The
     * camelCase name therefore leads the pair.
     */
    public static final int tv_processName = R.id.tv_processName;
    public static final int tv_process_project = R.id.tv_process_project;
    public static final int tv_proj_name = R.id.tv_proj_name;
    public static final int tv_push_text = R.id.tv_push_text;
    public static final int tv_qq = R.id.tv_qq;
    public static final int tv_question_one = R.id.tv_question_one;
    public static final int tv_question_two = R.id.tv_question_two;
    /**
     * This is the last field and the upper bound named in the class comment. A new name that sorts
     * after tv_recent_add_img_count, or before task_recycler_view, moves that bound and leaves the
     * comment out of step.
     */
    public static final int tv_recent_add_img_count = R.id.tv_recent_add_img_count;
}
