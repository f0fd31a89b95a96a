/*
 * Named int constants for view-style ids, all set in the static block.
 */
package app.push.ipc;

public final class Ids {
    /**
     * As blank finals none of these is a compile-time constant, so they cannot be used as switch
     * case labels and are read at run time.
     */
    public static final int content;
    public static final int left_container;
    public static final int left_img;
    public static final int mid_container;
    public static final int right_button;
    public static final int right_container;
    public static final int title;

    static {
        content = 2131296758;
        left_container = 2131297729;
        left_img = 2131297730;
        mid_container = 2131297917;
        right_button = 2131298295;
        right_container = 2131298296;
        title = 2131298812;
    }
}
