/*
 * Returns whatever ViewTrackerHolder.getInstance yields, typed as a ViewTracker.
 */
package app.view.track;

import app.inspector.ViewTrackerHolder;

public class TrackerFactory {
    public static ViewTracker getTracker() {
        return ViewTrackerHolder.getInstance();
    }
}
