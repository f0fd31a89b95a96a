package app.framework.core.ui.page;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread, now or after a delay.
 */
public final class UiThreadRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiThreadRunner() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
