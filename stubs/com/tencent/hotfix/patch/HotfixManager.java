// Stand-in for the hot-fix SDK's patch manager (com.tencent.hotfix.patch.HotfixManager): no patch server is reachable here, so a check never finds a patch.
package com.tencent.hotfix.patch;

public final class HotfixManager {
    private HotfixManager() {
    }

    /** Asks for a patch; there is none to fetch here, so nothing is loaded. */
    public static void check() {
    }
}
