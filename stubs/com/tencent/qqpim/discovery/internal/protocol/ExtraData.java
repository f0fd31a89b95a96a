// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.ExtraData): an external resource's kind and dynamic template.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class ExtraData {
    public int type;
    public String dynamicJson;
}
