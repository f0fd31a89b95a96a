// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.ExternalEventTracking): the tracking URLs of each ad event.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class ExternalEventTracking {
    public ExternalEventTrackingUrl exposure;
    public ExternalEventTrackingUrl click;
    public ExternalEventTrackingUrl startDownload;
    public ExternalEventTrackingUrl finishDownload;
    public ExternalEventTrackingUrl close;
    public ExternalEventTrackingUrl videoPlayBegin;
    public ExternalEventTrackingUrl videoPlayEnd;
    public ExternalEventTrackingUrl videoPlay25;
    public ExternalEventTrackingUrl videoPlay50;
    public ExternalEventTrackingUrl videoPlay75;
    public ExternalEventTrackingUrl finishInstall;
}
