// Stand-in for the old UI library's drawable table (com.tencent.qqpimsecure.res.DrawableRes): the app's placeholders.
package com.tencent.qqpimsecure.res;

import com.tencent.gallerymanager.R;

public final class DrawableRes {
    public static final int button_big_disabled = R.drawable.uilib_button_big_disabled;
    public static final int button_disabled = R.drawable.uilib_button_disabled;
    public static final int checkbox_selector = R.drawable.uilib_checkbox_selector;
    public static final int checkbox_small_selector = R.drawable.uilib_checkbox_small_selector;
    public static final int content_button_blue_selector = R.drawable.uilib_content_button_blue_selector;
    public static final int content_button_red_selector = R.drawable.uilib_content_button_red_selector;
    public static final int content_button_white_selector = R.drawable.uilib_content_button_white_selector;
    public static final int content_edittext_bg = R.drawable.uilib_content_edittext_bg;
    public static final int content_edittext_bg_left = R.drawable.uilib_content_edittext_bg_left;
    public static final int content_edittext_bg_right = R.drawable.uilib_content_edittext_bg_right;
    public static final int content_loading_big = R.drawable.uilib_content_loading_big;
    public static final int content_loading_logo_big = R.drawable.uilib_content_loading_logo_big;
    public static final int content_loading_logo_small = R.drawable.uilib_content_loading_logo_small;
    public static final int content_loading_logo_small_white = R.drawable.uilib_content_loading_logo_small_white;
    public static final int content_loading_small = R.drawable.uilib_content_loading_small;
    public static final int content_loading_small_white = R.drawable.uilib_content_loading_small_white;
    public static final int operationbar_button_left_bule = R.drawable.uilib_operationbar_button_left_bule;
    public static final int operationbar_button_left_red = R.drawable.uilib_operationbar_button_left_red;
    public static final int operationbar_button_left_white = R.drawable.uilib_operationbar_button_left_white;
    public static final int operationbar_button_middle_bule = R.drawable.uilib_operationbar_button_middle_bule;
    public static final int operationbar_button_middle_red = R.drawable.uilib_operationbar_button_middle_red;
    public static final int operationbar_button_middle_white = R.drawable.uilib_operationbar_button_middle_white;
    public static final int operationbar_button_right_bule = R.drawable.uilib_operationbar_button_right_bule;
    public static final int operationbar_button_right_red = R.drawable.uilib_operationbar_button_right_red;
    public static final int operationbar_button_right_white = R.drawable.uilib_operationbar_button_right_white;
    public static final int toolbar_button_blue_selector = R.drawable.uilib_toolbar_button_blue_selector;
    public static final int toolbar_button_red_selector = R.drawable.uilib_toolbar_button_red_selector;
    public static final int toolbar_button_white_selector = R.drawable.uilib_toolbar_button_white_selector;
}
