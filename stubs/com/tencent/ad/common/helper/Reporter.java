// Stand-in for the ad SDK's com.tencent.ad.common.helper.Reporter: no ad reporting server, nothing is sent.
package com.tencent.ad.common.helper;

public final class Reporter {
    private Reporter() {}

    public static void report(int eventId, String value) {}
}
