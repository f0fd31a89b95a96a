// Stand-in for the discovery ad SDK's shown ad (com.tencent.qqpim.discovery.ad.AdInfo): its position, server context and report URLs of phases 4 (click) to 7.
package com.tencent.qqpim.discovery.ad;

import java.util.ArrayList;

public class AdInfo {
    public int positionId;
    public byte[] context;
    public ArrayList<String> phase4Urls;
    public ArrayList<String> phase5Urls;
    public ArrayList<String> phase6Urls;
    public ArrayList<String> phase7Urls;
}
