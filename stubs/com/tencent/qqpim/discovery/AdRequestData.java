// Stand-in for the discovery ad SDK's request data (com.tencent.qqpim.discovery.AdRequestData).
package com.tencent.qqpim.discovery;

import java.util.ArrayList;

public class AdRequestData {
    public int adId;
    public int count;
    public ArrayList styles;
    public int width;
    public int height;
    public int param100006;
    public int param100007;
    public String userAgent;

    @Override
    public String toString() {
        return "AdRequestData{adId=" + adId + ", count=" + count + ", styles=" + styles + ", " + width + "x" + height + "}";
    }
}
