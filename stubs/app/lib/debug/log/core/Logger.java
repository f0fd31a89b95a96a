// Stand-in for the debug-log SDK: logs go straight to android.util.Log here, so there is nothing buffered to flush.
package app.lib.debug.log.core;

public class Logger {
    public static void flush() {
    }
}
