// Stand-in for the Wi-Fi SDK UI module's resource-id holders (com.raltara.ui.api.RProxy): only the entries the built screens read, filled from the app's R.
package com.raltara.ui.api;

import com.raltara.ui.R;

public class RProxy {
    public interface Impl {
        void init();
    }

    public static class id {
        public static int pelmelix_wifi_boost_done_tv = R.id.pelmelix_wifi_boost_done_tv;
        public static int pelmelix_wifi_boost_done_tv_container = R.id.pelmelix_wifi_boost_done_tv_container;
        public static int pelmelix_wifi_booster_arc_progress = R.id.pelmelix_wifi_booster_arc_progress;
        public static int pelmelix_wifi_booster_btn_progress = R.id.pelmelix_wifi_booster_btn_progress;
        public static int pelmelix_wifi_booster_btn_tv = R.id.pelmelix_wifi_booster_btn_tv;
        public static int pelmelix_wifi_booster_progress_tv = R.id.pelmelix_wifi_booster_progress_tv;
        public static int pelmelix_wifi_booster_tx_primary = R.id.pelmelix_wifi_booster_tx_primary;
        public static int pelmelix_wifi_boosting_dot = R.id.pelmelix_wifi_boosting_dot;
        public static int pelmelix_wifi_boosting_tv = R.id.pelmelix_wifi_boosting_tv;
        public static int pelmelix_wifi_dl_guide_btn = R.id.pelmelix_wifi_dl_guide_btn;
        public static int pelmelix_wifi_dl_guide_progress = R.id.pelmelix_wifi_dl_guide_progress;
        public static int pelmelix_wifi_dl_guide_progress_text = R.id.pelmelix_wifi_dl_guide_progress_text;
        public static int pelmelix_wifi_download_back_iv = R.id.pelmelix_wifi_download_back_iv;
        public static int pelmelix_wifi_title_back_text = R.id.pelmelix_wifi_title_back_text;
        public static int pelmelix_wifi_title_text = R.id.pelmelix_wifi_title_text;
    }

    public static class layout {
        public static int wifi_sdk_activity_booster = R.layout.wifi_sdk_activity_booster;
        public static int wifi_sdk_activity_guide = R.layout.wifi_sdk_activity_guide;
    }

    public static class string {
        public static int pelmelix_wifi_boost_primary = R.string.pelmelix_wifi_boost_primary;
        public static int pelmelix_wifi_boost_primary_done = R.string.pelmelix_wifi_boost_primary_done;
        public static int pelmelix_wifi_title_booster = R.string.pelmelix_wifi_title_booster;
    }

    public static class styleable {
        public static int[] pelmelix_wifi_ArcProgress = R.styleable.pelmelix_wifi_ArcProgress;
        public static int pelmelix_wifi_ArcProgress_arcBackgroundColor = R.styleable.pelmelix_wifi_ArcProgress_arcBackgroundColor;
        public static int pelmelix_wifi_ArcProgress_arcBorderWidth = R.styleable.pelmelix_wifi_ArcProgress_arcBorderWidth;
        public static int pelmelix_wifi_ArcProgress_arcDegree = R.styleable.pelmelix_wifi_ArcProgress_arcDegree;
        public static int pelmelix_wifi_ArcProgress_arcEndColor = R.styleable.pelmelix_wifi_ArcProgress_arcEndColor;
        public static int pelmelix_wifi_ArcProgress_arcRadius = R.styleable.pelmelix_wifi_ArcProgress_arcRadius;
        public static int pelmelix_wifi_ArcProgress_arcStartAngle = R.styleable.pelmelix_wifi_ArcProgress_arcStartAngle;
        public static int pelmelix_wifi_ArcProgress_arcStartColor = R.styleable.pelmelix_wifi_ArcProgress_arcStartColor;
    }
}
