// Stand-in for the deferred deep-link SDK: there is no link server here, so every query answers with no link data.
package epdpk;

import app.report.link.LinkCallback;

public class LinkReportManager {
    public static void report(int linkId, LinkCallback callback) {
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
