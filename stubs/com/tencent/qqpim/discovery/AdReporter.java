// Stand-in for the discovery ad SDK's click reporter (com.tencent.qqpim.discovery.AdReporter): reports nothing.
package com.tencent.qqpim.discovery;

import com.tencent.qqpim.discovery.internal.model.ClickDataModel;

public class AdReporter {
    public static void reportClick(Object reportInfo, ClickDataModel clickData) {
    }

    /** Action report of an ad (no ad server: nothing is sent). */
    public static void reportAction(String uniqueKey, String positionId, int action) {
    }

    /** Download event of an ad app (event 5 failed, 6 error; no ad server: nothing is sent). */
    public static void reportEvent(int adId, int adSource, int event) {
    }
}
