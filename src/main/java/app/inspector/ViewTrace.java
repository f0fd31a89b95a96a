/*
 * Keeps static view-id and timing values. Snapshot copies all four values when it is created, so
 * later changes to the statics do not alter it, and toString formats them on one line.
 */
package app.inspector;

import java.util.LinkedList;

public class ViewTrace {

    private volatile static int currentViewId = 7798785;
    /**
     * Initialized from currentViewId, so both ids start equal; both timestamps start at 0.
     */
    private volatile static int preViewId = currentViewId;
    private volatile static long startActivityTime;
    private volatile static long onResumeTime;

    static {
        new LinkedList<Snapshot>();
    }

    /**
     * 用于记录一次事件时的ViewTrace状态信息
     */
    public static class Snapshot {

        public int currentViewId;
        public int preViewId;
        public long startActivityTime;
        public long onResumeTime;

        /**
         * The four fields are read one at a time, so a change made concurrently between reads can
         * yield a snapshot that mixes old and new values.
         */
        public Snapshot() {
            currentViewId = ViewTrace.currentViewId;
            preViewId = ViewTrace.preViewId;
            startActivityTime = ViewTrace.startActivityTime;
            onResumeTime = ViewTrace.onResumeTime;
        }

        @Override
        public String toString() {
            return " currentViewId: " + currentViewId +
                    " preViewId: " + preViewId +
                    " startActivityTime: " + startActivityTime +
                    " onResumeTime: " + onResumeTime;

        }
    }
}
