// Stand-in for the discovery ad SDK's host jump callbacks (shipped shrunk name h_2): the host opens what an ad click asks.
package com.tencent.qqpim.discovery;

import android.os.Bundle;

public interface h_2 {
    /** Opens an inner page of the host (param is the host's jump uri). */
    void a(String param, String extra);

    /** Opens the app-detail page of a download ad. */
    void b(AdDisplayModel model);

    /** Opens a web page (bundle "jumpType": 0 web view, 1 jump uri, 2 browser). */
    void c(String url, boolean flag, int code, boolean extraFlag, Bundle bundle);

    /** Opens a mini program. */
    void d(String appId, String path);
}
