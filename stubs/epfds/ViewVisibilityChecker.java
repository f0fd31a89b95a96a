// Stand-in for the feeds SDK's visibility check (epfds.ViewVisibilityChecker): how much of a view is on screen.
package epfds;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityChecker {
    private final Rect rect = new Rect();

    public boolean isShownOnScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(rect);
    }

    /** Percentage (0..100) of the view's area that is visible on screen. */
    public int getVisiblePercent(View view) {
        if (!isShownOnScreen(view)) {
            return 0;
        }
        long total = (long) view.getWidth() * view.getHeight();
        if (total <= 0) {
            return 0;
        }
        return (int) (100L * rect.width() * rect.height() / total);
    }
}
