package app.track;

import prinoren.PrinoRen;

public class TrackerProvider {

    /**
     * 获取事件追踪器实例
     *
     * @return 事件追踪器实例
     */
    public static EventTracker getTracker() {
        // Returns the PrinoRen instance typed as EventTracker.
        return PrinoRen.getInstance();
    }
}
