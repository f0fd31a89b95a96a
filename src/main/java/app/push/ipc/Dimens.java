/*
 * Named int constants for dimension-style entries.
 */
package app.push.ipc;

public final class Dimens {
    public static final int btn_height_pt2b = 2131165287;
    public static final int btn_width_pt2b = 2131165288;
    public static final int float_title_content_size = 2131165369;
    public static final int float_title_text_size = 2131165370;
    /**
     * Assigned in the static block, so unlike its neighbours it is not a compile-time constant and
     * cannot be a switch case label.
     */
    public static final int height_pt2b;
    public static final int picture_size_pt2b = 2131165482;
    public static final int text_size_e = 2131165530;

    static {
        height_pt2b = 2131165377;
    }
}
