// Stand-in for the ad SDK's layout ids (imported as com.tencent.ad.common.ScrollState); the ad SDK's layouts are not in the app.
package com.tencent.ad.common;

public final class ScrollState {
    private ScrollState() {}

    public static final int common_ad_and_close_view = 0x0a020001;
    public static final int horbannerlist_item = 0x0a020002;
    public static final int single_image_style = 0x0a020003;
}
