// Stand-in for the auth SDK's clock (pelmelix.common.utils.ClockUtil): the wall-clock time in milliseconds.
package pelmelix.common.utils;

public class ClockUtil {
    public static long getTime() {
        return System.currentTimeMillis();
    }
}
