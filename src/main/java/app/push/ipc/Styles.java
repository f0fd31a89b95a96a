/*
 * One blank-final int constant, set in the static block at class load.
 */
package app.push.ipc;

public final class Styles {
    public static final int no_title_transparent;

    static {
        no_title_transparent = 2131821095;
    }
}
