// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.CSGDTSDKAdReport): the ad SDK reports (cmd 4005). Plain: no ad server here, so nothing is written or read.
package com.tencent.qqpim.discovery.internal.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Map;

public class CSGDTSDKAdReport extends JceStruct {
    public ArrayList<GDTSDKReportItem> vecAdItem;

    @Override
    public void writeTo(JceOutputStream out) {
    }

    @Override
    public void readFrom(JceInputStream in) {
    }
}
