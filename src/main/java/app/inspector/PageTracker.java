package app.inspector;

import android.app.Activity;
import android.view.View;

import java.util.HashSet;

/**
 * 记录当前页面的停留信息，以及当前页面里已经处理过的View
 */
class PageTracker {

    private String currentPage;
    private long resumeTime;
    private long pauseTime;
    private final HashSet<String> viewKeys = new HashSet<>();

    private static class Holder {
        private static final PageTracker instance = new PageTracker();
    }

    static PageTracker getInstance() {
        return Holder.instance;
    }

    /**
     * 页面名加View路径得到View在页面中的唯一key
     */
    static String getViewKey(String pageName, View v) {
        return Integer.toHexString((pageName + ViewPathUtils.getViewPath(v)).hashCode());
    }

    synchronized void reset() {
        viewKeys.clear();
    }

    synchronized void onResume(Activity activity) {
        currentPage = ActivityNames.getActivityName(activity);
        resumeTime = System.currentTimeMillis();
        viewKeys.clear();
        DebugLog.d("PageTracker", "resume " + currentPage);
    }

    synchronized void onPause() {
        pauseTime = System.currentTimeMillis();
        DebugLog.d("PageTracker", "pause " + currentPage + " stay " + (pauseTime - resumeTime));
        currentPage = null;
    }

    /**
     * 当前页面里第一次遇到该View时返回true
     */
    synchronized boolean markView(View v) {
        if (currentPage == null) {
            return false;
        }
        return viewKeys.add(getViewKey(currentPage, v));
    }
}
