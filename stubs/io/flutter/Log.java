// Stand-in for Flutter's logger (io.flutter.Log): writes to android.util.Log.
package io.flutter;

public final class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
