/*
 * Describes one app entry in a privilege config: ids, a name, a package, a logo, a type and its
 * list of PrivilegeModel entries.
 */
package app.privilege.config;

import java.util.ArrayList;
import java.util.List;

public class AppModel {
    public int id;
    public int appId;
    public String appName;
    public String packageName;
    public int configProductId;
    public String logo;
    /** App type; the privilege dialog picks its report id by it (1, 3 or 30). */
    public int type;
    /**
     * Starts as an empty list, so it is non-null unless assigned null.
     */
    public List<PrivilegeModel> privileges = new ArrayList<>();

    /**
     * The type field is left out; appId and appName print as app_id and app_name.
     */
    @Override
    public String toString() {
        return "AppModel{" +
                "id=" + id +
                ", app_id=" + appId +
                ", app_name='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", configProductId=" + configProductId +
                ", logo='" + logo + '\'' +
                ", privileges=" + privileges +
                '}';
    }
}
