// Stand-in for the Beacon analytics SDK (TAB's copy): the outcome of one report.
package com.tencent.tabbeacon.event.open;

public class EventResult {
    private final boolean success;

    EventResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
