package com.tencent.ep.vipui.api.privilegenew;

import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

/**
 * Click on a whole privilege set card (BasePrivilegeSetView).
 */
public interface OnPrivilegeSetClickListener {
    void onPrivilegeSetClick(PrivilegeSet set);
}
