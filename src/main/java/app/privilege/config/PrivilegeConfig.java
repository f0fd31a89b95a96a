/*
 * Top-level privilege config: a result code, a version and the app entries.
 */
package app.privilege.config;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeConfig {
    public int resultCode;
    public long version;
    public List<AppModel> appModels = new ArrayList<>();

    /**
     * resultCode prints under the key ret.
     */
    @Override
    public String toString() {
        return "PrivilegeConfig{" +
                "ret=" + resultCode +
                ", version=" + version +
                ", appModels=" + appModels +
                '}';
    }
}
