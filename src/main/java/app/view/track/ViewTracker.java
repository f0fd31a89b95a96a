/*
 * Tracks views by viewId: adds ViewInfo configurations, looks them up, removes them, resets, and
 * sets an event listener.
 */
package app.view.track;

import java.util.List;

/**
 * View埋点追踪
 */
public interface ViewTracker {
    void reset();

    ViewInfo getViewInfo(String viewId);

    void addViewInfos(List<ViewInfo> viewInfos);

    void setEventListener(ViewEventListener viewEventListener);

    void removeView(String viewId);
}
