// Stand-in for the discovery ad SDK's event handler (com.tencent.qqpim.discovery.AdEventHandler): no ad server, nothing is reported.
package com.tencent.qqpim.discovery;

public class AdEventHandler {
    public static void reportAction(AdDisplayModel model, int action, int extra) {}

    public void handleClick(AdDisplayModel model) {}

    public void reportDisplay(AdDisplayModel model) {}
}
