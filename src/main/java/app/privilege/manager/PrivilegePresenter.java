/*
 * Callback contract for a privilege screen: title, message, loading flag, count, a state to bind,
 * refresh, and update listeners.
 */
package app.privilege.manager;

import vip.pay.core.BaseCallback;

public interface PrivilegePresenter extends BaseCallback {
    String getTitle();

    void bindState(PrivilegeState privilegeState);

    boolean isLoading();

    String getMessage();

    void refresh();

    int getPrivilegeCount();

    void addListener(Listener listener);

    interface Listener {
        void onUpdate();
    }
}
