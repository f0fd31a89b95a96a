// Stand-in for the feeds SDK's view helper (epfds.ViewUtil): whether a view is shown on screen.
package epfds;

import android.view.View;

public class ViewUtil {
    public static boolean isVisible(View view) {
        return view != null && view.isShown();
    }
}
