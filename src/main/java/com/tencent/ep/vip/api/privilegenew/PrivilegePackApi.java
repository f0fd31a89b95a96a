/*
 * Public entry point that passes a pay channel and VIP type to PrivilegeRepository and returns its
 * list of privilege packs as is.
 */
package com.tencent.ep.vip.api.privilegenew;

import vip.pay.PrivilegeRepository;

import java.util.List;

public class PrivilegePackApi {

    public static List<PrivilegePack> getPrivilegePacks(int payChannel, int vipType) {
        return PrivilegeRepository.getPrivilegePacks(payChannel, vipType);
    }
}
