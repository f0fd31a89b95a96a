/*
 * Fetches a privilege config by id, returning whatever PrivilegeRepository.getConfig gives.
 */
package app.privilege.config;

import vip.pay.PrivilegeRepository;

public class PrivilegeConfigLoader {
    public static PrivilegeConfig loadConfig(int configId) {
        return PrivilegeRepository.getConfig(configId);
    }
}
