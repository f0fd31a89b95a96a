// Stand-in for the VIP SDK's privilege repository (packs and privilege config come from the maker's VIP server): no server here, so there are no packs and the config comes back empty with result -1.
package vip.pay;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;

import java.util.ArrayList;
import java.util.List;

import app.privilege.config.PrivilegeConfig;

public class PrivilegeRepository {

    /**
     * Privilege packs for a pay channel and vip type: always an empty list (never null).
     */
    public static List<PrivilegePack> getPrivilegePacks(int payChannel, int vipType) {
        return new ArrayList<>();
    }

    /**
     * Privilege config for a config id: never null, resultCode -1 (not fetched) and no app models.
     */
    public static PrivilegeConfig getConfig(int configId) {
        PrivilegeConfig config = new PrivilegeConfig();
        config.resultCode = -1;
        return config;
    }
}
