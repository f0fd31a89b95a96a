// Stand-in for the Mars native file logger (com.tencent.mars.xlog.Xlog): appends plain lines to <logDir>/<prefix>.log, no encryption or compression.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Xlog implements Log.LogImp {
    private static File logFile;
    private static boolean consoleOpen;

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays, String pubKey) {
        File dir = new File(logDir);
        dir.mkdirs();
        logFile = new File(dir, namePrefix + ".log");
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleOpen = isOpen;
    }

    @Override
    public synchronized void log(int level, String tag, String msg) {
        if (consoleOpen) {
            android.util.Log.println(level + 2, tag, String.valueOf(msg));
        }
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + level + " " + tag + " " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
    }
}
