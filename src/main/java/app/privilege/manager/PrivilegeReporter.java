/*
 * Forwards a PrivilegeView to PayServiceLauncher.openServicePage.
 */
package app.privilege.manager;

import vip.pay.PayServiceLauncher;

public class PrivilegeReporter {
    public static void report(PrivilegeView privilegeView) {
        PayServiceLauncher.openServicePage(privilegeView);
    }
}
