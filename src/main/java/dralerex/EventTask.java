/*
 * A Runnable that passes one event's id, time and extensions to the reporter's sendEvent when run;
 * reporter must be set before that.
 */
package dralerex;

import java.util.HashMap;

class EventTask implements Runnable {
    int eventId;
    long timestamp;
    HashMap extensions;
    EventReporter reporter;

    @Override
    public void run() {
        reporter.sendEvent(eventId, timestamp, extensions);
    }
}
