// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.AdvPositonReq): the request for one position.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class AdvPositonReq {
    public int advNum;
    public int positionId;
    public ArrayList<Integer> vecPositionFormatTypes;
    public java.util.Map<Integer, String> additionalParam;
}
