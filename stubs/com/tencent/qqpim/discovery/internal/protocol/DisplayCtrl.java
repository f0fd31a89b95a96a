// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.DisplayCtrl): how an ad is shown.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class DisplayCtrl {
    public int displayTime;
    public int displayInterval;
    public ArrayList<Integer> scenes;
    public int downloadType;
    public boolean isDeepLink;
    public int rotation;
    public boolean displayInVipMode;
    public boolean addFlashGuideButton;
    public int flashPointableAera;
    public boolean isShowLogo;
}
