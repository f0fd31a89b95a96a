// Stand-in for the Beacon analytics SDK's event delivery kinds.
package com.tencent.beacon.event.open;

public enum EventType {
    NORMAL, REALTIME
}
