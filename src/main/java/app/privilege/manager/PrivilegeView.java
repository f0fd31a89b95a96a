/*
 * BaseCallback that also carries a readable and writable label.
 */
package app.privilege.manager;

import vip.pay.core.BaseCallback;

public interface PrivilegeView extends BaseCallback {
    String getLabel();
    void setLabel(String label);
}
