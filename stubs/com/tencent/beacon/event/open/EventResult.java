// Stand-in for the Beacon analytics SDK's report result.
package com.tencent.beacon.event.open;

public class EventResult {
    public static final int SUCCESS = 0;
    /** report() before start(). */
    public static final int NOT_STARTED = 101;

    public final long eventID;
    public final int errorCode;
    public final String errMsg;

    public EventResult(long eventID, int errorCode, String errMsg) {
        this.eventID = eventID;
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }
}
