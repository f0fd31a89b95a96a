/*
 * Extends PrivilegePresenter with visibility: a query and a hide call.
 */
package app.privilege.manager;

public interface PrivilegeSession extends PrivilegePresenter {
    boolean isShowing();

    void hide();
}
