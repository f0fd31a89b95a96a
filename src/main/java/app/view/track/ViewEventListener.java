/*
 * Receives view click and exposure events, plus the ViewInfo applied when a view's properties are
 * set.
 */
package app.view.track;

import android.view.View;

/**
 * View事件上报接口
 *
 */
public interface ViewEventListener {
    void onViewClick(String str, View view, String str2);

    void onViewExposure(String str, View view, String str2);

    void onViewPropertySet(View view, ViewInfo viewInfo);
}
