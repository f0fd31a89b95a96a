package app.inspector;

import java.util.List;

import app.view.track.ViewEventListener;
import app.view.track.ViewInfo;
import app.view.track.ViewTracker;

/**
 * ViewTracker的实现，View配置存放在PlanCache中
 */
public class ViewTrackerHolder implements ViewTracker {

    private ViewEventListener eventListener;

    private static class Holder {
        private static final ViewTrackerHolder instance = new ViewTrackerHolder();
    }

    public static ViewTracker getInstance() {
        return Holder.instance;
    }

    private ViewTrackerHolder() {
    }

    @Override
    public void reset() {
        PageTracker.getInstance().reset();
    }

    @Override
    public ViewInfo getViewInfo(String viewId) {
        return PlanCache.getInstance().getViewConfig(viewId);
    }

    @Override
    public void addViewInfos(List<ViewInfo> viewInfos) {
        PlanCache.getInstance().addViewConfigs(viewInfos);
    }

    @Override
    public void setEventListener(ViewEventListener viewEventListener) {
        eventListener = viewEventListener;
    }

    ViewEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void removeView(String viewId) {
        PlanCache.getInstance().viewCache.remove(viewId);
    }
}
