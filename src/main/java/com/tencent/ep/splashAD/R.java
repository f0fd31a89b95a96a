package com.tencent.ep.splashAD;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ad_arrow = 2131230923;
        public static final int ad_bg = 2131230924;
        public static final int ad_button_bg = 2131230925;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int ad_button_view = 2131493049;
        public static final int ad_float_view = 2131493050;
        public static final int ad_splash = 2131493052;
        public static final int ad_video_splash = 2131493053;

        private layout() {
        }
    }

    public static final class id {
        public static final int ad_logo = 2131296347;
        public static final int bottom_view = 2131296569;
        public static final int button = 2131296655;
        public static final int button_arrow = 2131296657;
        public static final int button_text = 2131296658;
        public static final int nomalvideo = 2131298000;
        public static final int splash_image = 2131298635;

        private id() {
        }
    }
}
