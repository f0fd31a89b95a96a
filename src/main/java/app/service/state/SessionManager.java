/*
 * Hands out SessionState given a shared cancellation flag, and requests sessions by type and
 * target.
 */
package app.service.state;

import java.util.concurrent.atomic.AtomicBoolean;

public interface SessionManager {
    SessionState acquire(AtomicBoolean cancelled);

    void requestSession(String type, String target, SessionCallback callback);
}
