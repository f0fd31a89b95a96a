/*
 * Manages the log directory layout, configuration, retention and size alerting for ColorLogger.
 * The paths are fixed under the app data directory when the class loads. loadConfig must run
 * before deleteExpiredLogs and checkSizeAlert, since both read the stored config without a null
 * check. deleteExpiredLogs removes .xlog files older than the configured number of days, judged by
 * the date in each file name. checkSizeAlert compares today's file with the alert size and reports
 * an oversized file at most once per file name, using a marker kept in preferences.
 */
package app.colorlog.core;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.storage.MmkvPreferences;
import com.tencent.gallerymanager.util.FileUtils;

import app.lib.crash.report.CrashReporter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileManager {
    private ColorLogConfig config;

    public static final String baseDir = (FileUtils.getAppDataDir() + File.separator + "color_log");

    public static final String logDir = (baseDir + File.separator + "log");

    public static final String xlogDir = (baseDir + File.separator + "xlog");

    public LogFileManager() {
    }

    // Reads the yyyyMMdd date from the last "_" part of an .xlog file name.
    private long parseLogDate(File logFile) {
        if (!(logFile==null)) {
            String name = logFile.getName();
            if (name.endsWith(".xlog")) {
                // Takes the last underscore-separated segment, so prefixes containing underscores
                // still resolve to the date part.
                String[] parts = name.replaceAll("\\.xlog", "").split("_");
                String datePart = parts[parts.length - 1];
                try {
                    return new SimpleDateFormat("yyyyMMdd").parse(datePart).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparsable date yields 0, the epoch, which makes the file look expired
                    // for any ordinary keep period, so deleteExpiredLogs removes it.
                    return 0;
                }
            }
        }
        return 0;
    }

    public boolean checkSizeAlert(String logDirPath, String nameprefix) {
        long alertSize = config.getAlertSize();
        // Builds today's name in the same prefix_yyyyMMdd.xlog form that parseLogDate reads, using
        // the device's default time zone.
        String fileName = nameprefix + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xlog";
        File file = new File(logDirPath, fileName);
        long fileSize = 0;
        if (file.exists()) {
            fileSize = file.length();
        }
        String checkMessage = "checkLogAlertSize :ColorLg[" + fileName + "],size[" + fileSize + "],alertSize[" + alertSize + "]";
        // A missing file counts as size 0. With an alert size of 0, which create2 leaves on bad
        // input, every call returns true.
        if (fileSize < alertSize) {
            return false;
        }
        // The marker holds the last reported file name for this prefix. Each oversized day's file
        // is therefore reported once, while the method keeps returning true on later inits.
        if (!fileName.equals(getAlertReportedValue(nameprefix))) {
            String reportMessage = "checkLogAlertSize :report ColorLogTooLargeException ColorLg[" + fileName + "],size[" + fileSize + "] too large !,alertSize[" + alertSize + "]";
            CrashReporter.reportException(new Thread(), new LogSizeException("ColorLg[" + fileName + "],size[" + fileSize + "] too large !,alertSize[" + alertSize + "]"), null, null);
            saveAlertReported(nameprefix, fileName);
        }
        return true;
    }

    public boolean isEnabled() {
        ColorLogConfig colorLogConfig = this.config;
        return colorLogConfig != null && colorLogConfig.isOpenLog();
    }

    public void deleteExpiredLogs(String logDirPath) {
        int keepDays = this.config.getKeepDays();
        try {
            File[] listFiles = new File(logDirPath).listFiles();
            long currentTimeMillis = System.currentTimeMillis();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // keepDays is widened to long before the multiplication, so 10 days gives
                    // 864,000,000 ms with no int overflow. listFiles is null when the directory is
                    // missing.
                    if (file.getName().endsWith(".xlog") && currentTimeMillis - parseLogDate(file) > ((long) keepDays) * 24 * 60 * 60 * 1000) {
                        String deleteMessage = "deleteOutOfDateLogs: delete log[" + file + "]";
                        file.delete();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The key includes the name prefix, so each prefix tracks its reported file separately.
     */
    public String getAlertReportedValue(String nameprefix) {
        MmkvPreferences prefStore = PrefStore.getInstance();
        return prefStore.getString("color_log_size_alert_report_value_" + nameprefix, "");
    }

    public void loadConfig() {
        config = ColorLogConfig.getDefault();
        String initMessage = "init: mColorLogConfig=" + config;
    }

    public void saveAlertReported(String nameprefix, String value) {
        MmkvPreferences prefStore = PrefStore.getInstance();
        prefStore.putStringValue("color_log_size_alert_report_value_" + nameprefix, value);
    }
}
