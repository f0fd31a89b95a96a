// Stand-in for the feeds SDK's per-feed reporter (epfds.FeedReport): counts the events of one feed page.
package epfds;

import android.util.SparseArray;

public class FeedReport {
    private static final SparseArray<FeedReport> REPORTS = new SparseArray<>();
    private int shareClicks;

    public static synchronized FeedReport get(int pid) {
        FeedReport report = REPORTS.get(pid);
        if (report == null) {
            report = new FeedReport();
            REPORTS.put(pid, report);
        }
        return report;
    }

    public synchronized void reportShareClick() {
        shareClicks++;
    }

    public synchronized void reportGoldGuideShow(int kind) {
    }

    public synchronized void reportGoldGuideClick(int kind) {
    }
}
