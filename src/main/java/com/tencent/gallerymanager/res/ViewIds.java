/*
 * Holds a flat table of named int constants, with no logic, so readers only look values up by
 * name. Each value is larger than the one declared above it. The names run in character-code
 * order, so digits, uppercase letters and underscores sort before lowercase letters. Each field is
 * a compile-time constant, so javac copies its value into every class that reads it. A changed
 * number here only reaches code that is recompiled against this class.
 */
package com.tencent.gallerymanager.res;

public final class ViewIds {
  /**
   * The first 33 values, 2131296290 through 2131296322, are consecutive; after that the spacing is
   * uneven, so no value can be computed from a neighbour's.
   */
  public static final int accessibility_action_clickable_span = 2131296290;
  
  public static final int accessibility_custom_action_0 = 2131296291;
  
  public static final int accessibility_custom_action_1 = 2131296292;
  
  /**
   * _10 follows _1 because names sort as text, not as numbers: _1 is 2131296292, _10 is
   * 2131296293, and _2 only comes after _19.
   */
  public static final int accessibility_custom_action_10 = 2131296293;
  
  public static final int accessibility_custom_action_11 = 2131296294;
  
  public static final int accessibility_custom_action_12 = 2131296295;
  
  public static final int accessibility_custom_action_13 = 2131296296;
  
  public static final int accessibility_custom_action_14 = 2131296297;
  
  public static final int accessibility_custom_action_15 = 2131296298;
  
  public static final int accessibility_custom_action_16 = 2131296299;
  
  public static final int accessibility_custom_action_17 = 2131296300;
  
  public static final int accessibility_custom_action_18 = 2131296301;
  
  public static final int accessibility_custom_action_19 = 2131296302;
  
  /**
   * A value can't be found by adding the suffix to the _0 value: 2131296291 + 2 gives 2131296293,
   * which belongs to _10, while _2 is 2131296303.
   */
  public static final int accessibility_custom_action_2 = 2131296303;
  
  public static final int accessibility_custom_action_20 = 2131296304;
  
  public static final int accessibility_custom_action_21 = 2131296305;
  
  public static final int accessibility_custom_action_22 = 2131296306;
  
  public static final int accessibility_custom_action_23 = 2131296307;
  
  public static final int accessibility_custom_action_24 = 2131296308;
  
  public static final int accessibility_custom_action_25 = 2131296309;
  
  public static final int accessibility_custom_action_26 = 2131296310;
  
  public static final int accessibility_custom_action_27 = 2131296311;
  
  public static final int accessibility_custom_action_28 = 2131296312;
  
  public static final int accessibility_custom_action_29 = 2131296313;
  
  public static final int accessibility_custom_action_3 = 2131296314;
  
  public static final int accessibility_custom_action_30 = 2131296315;
  
  public static final int accessibility_custom_action_31 = 2131296316;
  
  public static final int accessibility_custom_action_4 = 2131296317;
  
  public static final int accessibility_custom_action_5 = 2131296318;
  
  public static final int accessibility_custom_action_6 = 2131296319;
  
  public static final int accessibility_custom_action_7 = 2131296320;
  
  public static final int accessibility_custom_action_8 = 2131296321;
  
  public static final int accessibility_custom_action_9 = 2131296322;
  
  /**
   * Between accessibility_custom_action_9 (2131296322) and action_bar (2131296326), the three
   * values 2131296323 to 2131296325 are not declared in this table.
   */
  public static final int action_bar = 2131296326;
  
  public static final int action_bar_activity_content = 2131296327;
  
  public static final int action_bar_container = 2131296328;
  
  public static final int action_bar_root = 2131296329;
  
  public static final int action_bar_spinner = 2131296330;
  
  public static final int action_bar_subtitle = 2131296331;
  
  public static final int action_bar_title = 2131296332;
  
  public static final int action_container = 2131296333;
  
  public static final int action_context_bar = 2131296334;
  
  public static final int action_divider = 2131296335;
  
  public static final int action_image = 2131296336;
  
  public static final int action_menu_divider = 2131296337;
  
  public static final int action_menu_presenter = 2131296338;
  
  public static final int action_mode_bar = 2131296339;
  
  public static final int action_mode_bar_stub = 2131296340;
  
  public static final int action_mode_close_button = 2131296341;
  
  public static final int action_text = 2131296342;
  
  /**
   * actions follows action_text because '_' (95) sorts before 's' (115).
   */
  public static final int actions = 2131296343;
  
  public static final int activity_chooser_view_content = 2131296344;
  
  public static final int add = 2131296350;
  
  public static final int alertTitle = 2131296357;
  
  public static final int async = 2131296384;
  
  public static final int auto = 2131296387;
  
  /**
   * The table jumps from auto at 2131296387 to back at 2131296493, so none of the 105 values in
   * between appears here.
   */
  public static final int back = 2131296493;
  
  public static final int battery = 2131296521;
  
  public static final int battery_time = 2131296522;
  
  public static final int blocking = 2131296532;
  
  public static final int bottom = 2131296537;
  
  public static final int buttonPanel = 2131296656;
  
  public static final int center = 2131296673;
  
  public static final int center_start = 2131296685;
  
  public static final int change_brightness = 2131296690;
  
  public static final int change_brightness_progress = 2131296691;
  
  /**
   * The change_ group is nearly consecutive, 2131296690 to 2131296697, but 2131296692 is skipped
   * between change_brightness_progress and change_position.
   */
  public static final int change_position = 2131296693;
  
  public static final int change_position_current = 2131296694;
  
  public static final int change_position_progress = 2131296695;
  
  public static final int change_volume = 2131296696;
  
  public static final int change_volume_progress = 2131296697;
  
  public static final int checkbox = 2131296700;
  
  public static final int chronometer = 2131296706;
  
  public static final int clarity = 2131296713;
  
  public static final int completed = 2131296753;
  
  public static final int container = 2131296757;
  
  public static final int content = 2131296758;
  
  /**
   * contentPanel comes right after content because a name that is a prefix of another sorts first;
   * their values differ by exactly one.
   */
  public static final int contentPanel = 2131296759;
  
  public static final int coordinator = 2131296763;
  
  public static final int custom = 2131296784;
  
  public static final int customPanel = 2131296785;
  
  public static final int decor_content_parent = 2131296814;
  
  public static final int default_activity_button = 2131296815;
  
  /**
   * The five design_ names take consecutive values, 2131296826 through 2131296830.
   */
  public static final int design_bottom_sheet = 2131296826;
  
  public static final int design_menu_item_action_area = 2131296827;
  
  public static final int design_menu_item_action_area_stub = 2131296828;
  
  public static final int design_menu_item_text = 2131296829;
  
  public static final int design_navigation_view = 2131296830;
  
  public static final int dialog_button = 2131296875;
  
  public static final int duration = 2131296978;
  
  public static final int edit_query = 2131296984;
  
  public static final int end = 2131297005;
  
  public static final int error = 2131297015;
  
  public static final int expand_activities_button = 2131297058;
  
  public static final int expanded_menu = 2131297059;
  
  public static final int fill = 2131297075;
  
  public static final int filled = 2131297078;
  
  public static final int fixed = 2131297101;
  
  public static final int forever = 2131297123;
  
  public static final int full_screen = 2131297130;
  
  public static final int ghost_view = 2131297136;
  
  public static final int group_divider = 2131297160;
  
  public static final int home = 2131297227;
  
  public static final int icon = 2131297236;
  
  public static final int icon_group = 2131297238;
  
  public static final int image = 2131297249;
  
  public static final int info = 2131297306;
  
  public static final int italic = 2131297318;
  
  public static final int item_touch_helper_previous_elevation = 2131297336;
  
  public static final int labeled = 2131297673;
  
  public static final int largeLabel = 2131297674;
  
  public static final int left = 2131297721;
  
  public static final int length = 2131297733;
  
  public static final int line1 = 2131297735;
  
  /**
   * line1 and line3 hold consecutive values, 2131297735 and 2131297736, even though no line2 is
   * declared, so adjacent values do not mean adjacent names.
   */
  public static final int line3 = 2131297736;
  
  public static final int listMode = 2131297744;
  
  public static final int list_item = 2131297745;
  
  public static final int load_text = 2131297792;
  
  public static final int loading = 2131297793;
  
  public static final int masked = 2131297893;
  
  public static final int message = 2131297914;
  
  public static final int mini = 2131297920;
  
  public static final int mtrl_child_content_container = 2131297957;
  
  public static final int mtrl_internal_children_alpha_tag = 2131297958;
  
  public static final int multiply = 2131297966;
  
  public static final int navigation_header_container = 2131297977;
  
  public static final int none = 2131298001;
  
  public static final int normal = 2131298008;
  
  /**
   * The three notification_ names take consecutive values, 2131298010 through 2131298012.
   */
  public static final int notification_background = 2131298010;
  
  public static final int notification_main_column = 2131298011;
  
  public static final int notification_main_column_container = 2131298012;
  
  public static final int outline = 2131298078;
  
  public static final int parallax = 2131298083;
  
  public static final int parentPanel = 2131298085;
  
  public static final int parent_matrix = 2131298087;
  
  public static final int pin = 2131298142;
  
  public static final int position = 2131298146;
  
  public static final int progress_circular = 2131298180;
  
  public static final int progress_horizontal = 2131298181;
  
  public static final int radio = 2131298204;
  
  public static final int replay = 2131298275;
  
  public static final int restart_or_pause = 2131298279;
  
  public static final int retry = 2131298281;
  
  public static final int right = 2131298286;
  
  public static final int right_icon = 2131298298;
  
  public static final int right_side = 2131298300;
  
  public static final int save_image_matrix = 2131298487;
  
  public static final int save_non_transition_alpha = 2131298488;
  
  public static final int save_scale_type = 2131298489;
  
  public static final int screen = 2131298495;
  
  /**
   * scrollIndicatorDown, scrollIndicatorUp and scrollView come before scrollable because uppercase
   * letters sort before lowercase; their values are 2131298499, 2131298500, 2131298501, then
   * 2131298507.
   */
  public static final int scrollIndicatorDown = 2131298499;
  
  public static final int scrollIndicatorUp = 2131298500;
  
  public static final int scrollView = 2131298501;
  
  public static final int scrollable = 2131298507;
  
  /**
   * The nine names from search_badge to search_src_text run consecutively, 2131298508 to
   * 2131298516. search_voice_btn then skips 2131298517 and takes 2131298518.
   */
  public static final int search_badge = 2131298508;
  
  public static final int search_bar = 2131298509;
  
  public static final int search_button = 2131298510;
  
  public static final int search_close_btn = 2131298511;
  
  public static final int search_edit_frame = 2131298512;
  
  public static final int search_go_btn = 2131298513;
  
  public static final int search_mag_icon = 2131298514;
  
  public static final int search_plate = 2131298515;
  
  public static final int search_src_text = 2131298516;
  
  public static final int search_voice_btn = 2131298518;
  
  public static final int seek = 2131298527;
  
  public static final int select_dialog_listview = 2131298536;
  
  public static final int selected = 2131298544;
  
  public static final int shortcut = 2131298593;
  
  public static final int smallLabel = 2131298610;
  
  public static final int snackbar_action = 2131298612;
  
  public static final int snackbar_text = 2131298613;
  
  public static final int spacer = 2131298631;
  
  public static final int split_action_bar = 2131298637;
  
  public static final int src_atop = 2131298642;
  
  public static final int src_in = 2131298643;
  
  public static final int src_over = 2131298644;
  
  public static final int start = 2131298646;
  
  public static final int stretch = 2131298673;
  
  public static final int submenuarrow = 2131298682;
  
  public static final int submit_area = 2131298684;
  
  public static final int tabMode = 2131298691;
  
  /**
   * The eight tag_ names take consecutive values, 2131298736 through 2131298743.
   */
  public static final int tag_accessibility_actions = 2131298736;
  
  public static final int tag_accessibility_clickable_spans = 2131298737;
  
  public static final int tag_accessibility_heading = 2131298738;
  
  public static final int tag_accessibility_pane_title = 2131298739;
  
  public static final int tag_screen_reader_focusable = 2131298740;
  
  public static final int tag_transition_group = 2131298741;
  
  public static final int tag_unhandled_key_event_manager = 2131298742;
  
  public static final int tag_unhandled_key_listeners = 2131298743;
  
  public static final int text = 2131298756;
  
  /**
   * After text, the order text2, textSpacerNoButtons, text_input_password_toggle,
   * textinput_counter follows the character codes '2' (50) < 'S' (83) < '_' (95) < 'i' (105).
   */
  public static final int text2 = 2131298758;
  
  public static final int textSpacerNoButtons = 2131298760;
  
  public static final int textSpacerNoTitle = 2131298761;
  
  public static final int text_input_password_toggle = 2131298770;
  
  public static final int textinput_counter = 2131298789;
  
  public static final int textinput_error = 2131298790;
  
  public static final int textinput_helper_text = 2131298791;
  
  public static final int time = 2131298800;
  
  public static final int title = 2131298812;
  
  /**
   * titleDividerNoCustom (2131298816) sits between title (2131298812) and title_template
   * (2131298827) because 'D' sorts before '_'.
   */
  public static final int titleDividerNoCustom = 2131298816;
  
  public static final int title_template = 2131298827;
  
  public static final int top = 2131298836;
  
  public static final int topPanel = 2131298837;
  
  public static final int touch_outside = 2131298848;
  
  /**
   * The five transition_ names take consecutive values, 2131298857 through 2131298861.
   */
  public static final int transition_current_scene = 2131298857;
  
  public static final int transition_layout_save = 2131298858;
  
  public static final int transition_position = 2131298859;
  
  public static final int transition_scene_layoutid_cache = 2131298860;
  
  public static final int transition_transform = 2131298861;
  
  /**
   * This is the widest jump in the table: transition_transform at 2131298861 to uniform at
   * 2131299315 is 454 apart.
   */
  public static final int uniform = 2131299315;
  
  public static final int unlabeled = 2131299316;
  
  public static final int up = 2131299318;
  
  public static final int view_offset_helper = 2131299367;
  
  public static final int visible = 2131299398;
  
  /**
   * Highest value in the table. The 215 constants span 2131296290 to 2131299452, a range of 3162,
   * and every value is well below Integer.MAX_VALUE (2147483647), so all are positive ints.
   */
  public static final int wrap_content = 2131299452;
}
