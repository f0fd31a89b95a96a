// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.NotifyBar): a notification bar of an ad.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class NotifyBar {
    public int notifyBarType;
    public String text;
}
