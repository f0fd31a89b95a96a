// Stand-in for the vendor permission-guide SDK's host-services factory (pelmelix.common.module.pgsdk.manager.ITaijiFactory), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

import android.content.Context;

public interface ITaijiFactory {
    ITaijiKVProfileManager getKVProfileManager();

    ITaijiPreferenceManager getPreferenceManager(Context context, String name, int mode);

    ITaijiReportManager getReportManager();

    ITaijiSharkNetwork getSharkNetwork();

    ITaijiThreadPoolManager getThreadPoolManager();
}
