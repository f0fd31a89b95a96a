// Stand-in for the feedback assistant library's drawable table (lib.feedback.assist.core.Drawables): the app's placeholders.
package lib.feedback.assist.core;

import com.tencent.gallerymanager.R;

public final class Drawables {
    public static final int fbck_buttongreenshape = R.drawable.fbck_buttongreenshape;
    public static final int fbck_spinner_drop_down_shape = R.drawable.fbck_spinner_drop_down_shape;
    public static final int fcbk_add = R.drawable.fcbk_add;
    public static final int fcbk_left_arrow = R.drawable.fcbk_left_arrow;
    public static final int fcbk_right_arrow = R.drawable.fcbk_right_arrow;
}
