/*
 * Declares one native static method and loads no library itself.
 */
package com.tencent.hotfix.patcher;

public class LanvaLioTool {
    public native static int nativeResolvePatchClass(String[] patchName, long[] offset, int ccur);
}
