// Stand-in for the tab SDK's protobuf toggle state (com.tencent.tab.sdk.pbdata.ToggleStatus).
package com.tencent.tab.sdk.pbdata;

public enum ToggleStatus {
    TOGGLE_STATUS_UNSPECIFIED,
    TOGGLE_STATUS_ON,
    TOGGLE_STATUS_OFF
}
