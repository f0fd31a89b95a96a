/*
 * Named int constants for drawable-style entries.
 */
package app.push.ipc;

public final class Drawables {
    public static final int button_light_green_bg_default = 2131231136;
    public static final int button_light_green_bg_pressed = 2131231137;
    public static final int button_light_green_selector = 2131231138;
    /**
     * These two are blank finals set in the static block, so other classes read them at run time
     * instead of inlining them.
     */
    public static final int default_small_icon;
    public static final int rect_cards_bg;

    static {
        default_small_icon = 2131231170;
        rect_cards_bg = 2131231607;
    }
}
