/*
 * Callbacks the privilege views use to report taps on a single right, a whole set or a whole pack.
 */
package com.tencent.ep.vipui.api.privilegenew;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

public interface PrivilegeActionListener {
    void onRightClick(PrivilegeSet set, PrivilegeRight right);
    void onSetClick(PrivilegeSet set);
    void onPackClick(PrivilegePack pack);
}
