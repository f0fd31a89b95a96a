/*
 * Gives a fixed interval of two minutes, 120000 ms, through a lazily built singleton.
 */
package dralerex;

import android.text.format.DateUtils;

public class IntervalConfig {

    private static class Holder {
        private static IntervalConfig instance = new IntervalConfig();
    }

    public static IntervalConfig getInstance() {
        return Holder.instance;
    }

    public long getIntervalMs() {
        return DateUtils.MINUTE_IN_MILLIS * 2;
    }
}
