/*
 * Holds three logging settings: an on/off switch, the number of days to keep log files and a size
 * threshold in bytes. It moves them between memory, a key-value preference store and string
 * argument lists. loadDefault reads the stored values with fallbacks, save writes them back under
 * the same keys, and create2 parses a three-element list. getDefault is the path
 * LogFileManager.loadConfig uses when ColorLogger initialises.
 */
package app.colorlog.core;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.storage.MmkvPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ColorLogConfig {
    public static final ColorLogConfigFactory factory = new ColorLogConfigFactory(null);

    /**
     * The size in bytes at or above which today's log file stops logging at init. create2 converts
     * megabytes into this unit.
     */
    private long alertSize;

    private int keepDays;
    private boolean openLog;

    public final long getAlertSize() {
        return this.alertSize;
    }

    public final int getKeepDays() {
        return this.keepDays;
    }

    public final boolean isOpenLog() {
        return this.openLog;
    }

    /**
     * Writes under the same three keys that loadDefault reads, so a saved config becomes the next
     * default.
     */
    public final void save() {
        MmkvPreferences prefStore = PrefStore.getInstance();
        prefStore.putBooleanValue("color_log_config_switch", this.openLog);
        prefStore.putInt("color_log_config_keep_day", this.keepDays);
        prefStore.putLong("color_log_config_alert_size", this.alertSize);
    }

    public final void setAlertSize(long alertSize) {
        this.alertSize = alertSize;
    }

    public final void setKeepDays(int keepDays) {
        this.keepDays = keepDays;
    }

    public final void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }

    @Override
    public String toString() {
        boolean openLog = this.openLog;
        int keepDays = this.keepDays;
        long alertSize = this.alertSize;
        return "ColorLogConfig{mOpenLog=" + openLog + ", mLogMaxKeepDays=" + keepDays + ", mAlertSize=" + alertSize + "}";
    }

    public static final class ColorLogConfigFactory {
        private ColorLogConfigFactory() {
        }

        public ColorLogConfigFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final ColorLogConfig create2(List<String> list) {
            Intrinsics.checkNotNullParameter(list, "args");
            String calledMessage = "create() called with: args = [" + list + "]";
            ColorLogConfig colorLogConfig = new ColorLogConfig();
            // A list shorter than three leaves every field at its Java default: logging off, zero
            // keep days and zero alert size.
            if (list.size() >= 3) {
                // A parse failure partway through keeps the fields already set. For example,
                // ["1","x","2"] gives openLog true, keepDays 0 and alertSize 0, because the alert
                // size is never reached.
                try {
                    colorLogConfig.setOpenLog(toBoolean(Integer.parseInt(list.get(0))));
                    colorLogConfig.setKeepDays(Integer.parseInt(list.get(1)));
                    // Converts megabytes to bytes in float arithmetic. "1.5" gives 1.5 * 1048576 =
                    // 1572864.
                    colorLogConfig.setAlertSize((long) (Float.parseFloat(list.get(2)) * ((float) 1048576)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String returnedMessage = "create() returned: " + colorLogConfig;
            return colorLogConfig;
        }

        public final ColorLogConfig loadDefault() {
            ColorLogConfig colorLogConfig = new ColorLogConfig();
            MmkvPreferences prefStore = PrefStore.getInstance();
            // When nothing is stored, the defaults are logging on, 10 days kept and 20971520 bytes
            // (20 MB) as the alert size.
            colorLogConfig.setOpenLog(prefStore.getBoolean("color_log_config_switch", true));
            colorLogConfig.setKeepDays(prefStore.readInt("color_log_config_keep_day", 10));
            colorLogConfig.setAlertSize(prefStore.readLong("color_log_config_alert_size", 20971520L));
            return colorLogConfig;
        }

        /**
         * Any non-zero value counts as true, so "2" in the switch position also enables logging.
         */
        public final boolean toBoolean(int i) {
            return i != 0;
        }

    }

    public static final ColorLogConfig getDefault() {
        return factory.loadDefault();
    }

}
