package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a screen, a view or a dialog window.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard from the activity's focused view (or its window). */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = imm(activity);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /** Focuses view and opens the keyboard for it after delayMs. */
    public static void showSoftInput(final Context context, final View view, long delayMs) {
        if (context == null || view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = imm(context);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMs);
    }

    public static void showSoftInputDelayed(Context context, View view, long delayMs) {
        showSoftInput(context, view, delayMs);
    }

    public static void showKeyboardDelayed(Context context, View view, long delayMs) {
        showSoftInput(context, view, delayMs);
    }

    /** Opens the keyboard with a dialog's window. */
    public static void showSoftInput(Context context, Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static void showSoftInputOnWindow(Context context, Window window) {
        showSoftInput(context, window);
    }

    public static void showKeyboard(Context context, Window window) {
        showSoftInput(context, window);
    }
}
