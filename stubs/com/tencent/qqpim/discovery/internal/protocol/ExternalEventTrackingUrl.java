// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.ExternalEventTrackingUrl): the URLs of one tracking event.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class ExternalEventTrackingUrl {
    public ArrayList<String> urls;
}
