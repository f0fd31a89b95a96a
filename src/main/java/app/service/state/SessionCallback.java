/*
 * Single success-or-failure callback used by SessionManager.requestSession.
 */
package app.service.state;

public interface SessionCallback {
    void onComplete(boolean success);
}
