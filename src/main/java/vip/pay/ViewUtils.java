package vip.pay;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

/**
 * Visibility checks for views laid out inside a ScrollView: the pay bar and the exposure stats of
 * the VIP center pages ask whether a view is on screen at the current scroll position.
 */
public class ViewUtils {

    /** True when some part of view lies inside the visible area of scrollView. */
    public static boolean isVisibleInScrollView(View view, ScrollView scrollView) {
        if (view == null || scrollView == null || !view.isShown()) {
            return false;
        }
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /** True while target is on screen in scrollView; the bottom pay bar shows when it is not. */
    public static boolean isExposed(View target, ScrollView scrollView) {
        return isVisibleInScrollView(target, scrollView);
    }
}
