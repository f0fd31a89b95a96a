// Stand-in for the ad SDK's view ids (imported as com.tencent.ad.common.ViewIds); the ad SDK's layouts are not in the app,
// so these ids match no view of the app.
package com.tencent.ad.common;

public final class ViewIds {
    private ViewIds() {}

    public static final int ad_close = 0x0a010001;
    public static final int ad_close_new = 0x0a010002;
    public static final int ad_icon = 0x0a010003;
    public static final int ad_title = 0x0a010004;
    public static final int btn_common = 0x0a010005;
    public static final int btn_iv = 0x0a010006;
    public static final int close_btn = 0x0a010007;
    public static final int desc = 0x0a010008;
    public static final int divider = 0x0a010009;
    public static final int gdt_media_view = 0x0a01000a;
    public static final int img_1 = 0x0a01000b;
    public static final int img_2 = 0x0a01000c;
    public static final int img_3 = 0x0a01000d;
    public static final int img_big = 0x0a01000e;
    public static final int img_icon = 0x0a01000f;
    public static final int single_img = 0x0a010010;
    public static final int title = 0x0a010011;
    public static final int top_area = 0x0a010012;
    public static final int video_area = 0x0a010013;
}
