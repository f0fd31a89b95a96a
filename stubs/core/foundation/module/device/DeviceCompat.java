// Stand-in for the foundation SDK's device compatibility check: with no vendor quirk list here, every device counts as compatible.
package core.foundation.module.device;

public class DeviceCompat {
    public static boolean isCompatible() {
        return true;
    }
}
