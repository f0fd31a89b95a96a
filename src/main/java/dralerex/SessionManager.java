/*
 * Holds the current session id: a new random UUID each time it is set active, and "inactive" when
 * set inactive or before any call.
 */
package dralerex;

import java.util.UUID;

public class SessionManager {

    private static class Holder {
        private static SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return Holder.instance;
    }

    private String sessionId = "inactive";

    public String getSessionId() {
        return sessionId;
    }

    public void setActive(boolean active) {
        if (active) {
            sessionId = UUID.randomUUID().toString();
        } else {
            sessionId = "inactive";
        }
    }
}
