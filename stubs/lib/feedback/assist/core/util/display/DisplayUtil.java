// Stand-in for the feedback assistant library's display helper (lib.feedback.assist.core.util.display.DisplayUtil).
package lib.feedback.assist.core.util.display;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
