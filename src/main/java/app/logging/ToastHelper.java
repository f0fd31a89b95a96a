/*
 * Shows text toasts from any thread by posting the work to the context's main looper, where the
 * toast is created and shown.
 */
package app.logging;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {
    public static void showLong(Context context, String text) {
        showToast(context, -1, text, Toast.LENGTH_LONG, false);
    }

    public static void showShort(Context context, String text) {
        showToast(context, -1, text, Toast.LENGTH_SHORT, false);
    }

    /**
     * Both public callers pass resId -1, so the text branch is the one that runs.
     */
    private static void showToast(final Context context, final int resId, final String text, final int duration, final boolean center) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The class lock serialises toast creation across posts. Exceptions from makeText
                // or show are printed, not thrown.
                synchronized (ToastHelper.class) {
                    Toast toast = null;
                    try {
                        // Only text toasts are shown; resource ids are not handled.
                        if (resId == -1) {
                            toast = Toast.makeText(context, text, duration);
                        }

                        if (toast != null) {
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
