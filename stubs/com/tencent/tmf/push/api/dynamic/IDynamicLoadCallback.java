// Stand-in for the TMF push SDK's dynamic load result callback (com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback).
package com.tencent.tmf.push.api.dynamic;

public interface IDynamicLoadCallback {
    void onResult(int result);
}
