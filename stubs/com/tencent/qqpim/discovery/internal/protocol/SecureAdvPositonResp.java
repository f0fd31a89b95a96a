// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.SecureAdvPositonResp): the answer for one position.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class SecureAdvPositonResp {
    public int positionId;
    public GDTSDKInfo gdtSDKInfo;
}
