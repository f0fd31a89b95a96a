// Stand-in for the vendor permission-guide SDK's report interface (pelmelix.common.module.pgsdk.manager.ITaijiReportManager), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

import java.util.ArrayList;

public interface ITaijiReportManager {
    void reportString(int subId, ArrayList<String> list);
}
