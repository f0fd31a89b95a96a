/*
 * Maps EventReporter calls onto the tracker from TrackerProvider, fetched afresh on each call.
 * Calls with a label go to onEvent, and reportEventWithValue goes to onDuration with its value.
 * reportEvent and reportEventCount both go to onPageStart with their first two strings.
 * reportEventNumeric goes to onCount with the id and numKey.
 */
package app.bootstrap;

import app.service.contract.EventReporter;
import app.track.TrackerProvider;

public class StatAdapter implements EventReporter {


    @Override
    public void reportEvent(String category, String action) {
        TrackerProvider.getTracker().onPageStart(category, action);
    }

    @Override
    public void reportEventWithLabel(String category, String action, String label) {
        TrackerProvider.getTracker().onEvent(category, action, label);
    }

    @Override
    public void reportEventWithValue(String category, String action, String label, long value) {
        TrackerProvider.getTracker().onDuration(category, action, label, value);
    }

    @Override
    public void reportEventCount(String id, String label, int num) {
        TrackerProvider.getTracker().onPageStart(id, label);
    }

    @Override
    public void reportEventNumeric(String id, int numKey, int value) {
        TrackerProvider.getTracker().onCount(id, numKey);
    }

    /**
     * Tracks the same event as the three-string overload below.
     */
    @Override
    public void onEvent(String category, String action, String label, int i) {
        TrackerProvider.getTracker().onEvent(category, action, label);
    }

    @Override
    public void onEvent(String category, String action, String label) {
        TrackerProvider.getTracker().onEvent(category, action, label);
    }
}
