/*
 * One blank-final int constant, set in the static block at class load.
 */
package app.push.ipc;

public final class Layouts {
    public static final int layout_window_pt2b;
    static {
        layout_window_pt2b = 2131493476;
    }
}
