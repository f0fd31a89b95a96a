// Stand-in for the hot-fix SDK's patch info: no patch is ever applied here.
package common.framework.kit.patch.info;

public final class HotPatchInfo {
    private HotPatchInfo() {
    }

    /** Version number of the applied hot patch; 0 with none. */
    public static int getVersion() {
        return 0;
    }
}
