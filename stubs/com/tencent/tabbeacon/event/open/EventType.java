// Stand-in for the Beacon analytics SDK (TAB's copy): event kinds.
package com.tencent.tabbeacon.event.open;

public enum EventType {
    NORMAL, REALTIME
}
