/*
 * Appends formatted log lines to a file on external storage, encrypted by default. The static
 * initializer creates a log directory and picks a file named by the current date and time, but
 * only when external storage is mounted; setLogPath can replace the path later. A message flows
 * from wtf through log, which prefixes the caller's position, to formatAndWrite, which filters by
 * level and formats the line. writeToFile then appends it. Nothing is written until
 * setFileEnabled(true) is called.
 */
package app.storage;

import android.os.Environment;
import android.text.format.DateFormat;

import crypto.digest.HeaderBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private static String logPath;
    private static boolean fileEnabled;
    private static boolean sdCardReady;
    private static boolean debugEnabled;
    private static boolean encryptEnabled;
    private static StringBuilder buffer;
    /**
     * Minimum level that formatAndWrite lets through; 2 passes every mapped level.
     */
    private static int logLevel;

    static {
        encryptEnabled = true;
        logLevel = 2;
        FileLogger.buffer = new StringBuilder(128);
        String state = Environment.getExternalStorageState();
        // When storage is not mounted, logPath stays null and sdCardReady false, so log never
        // writes.
        if (!"mounted".equals(state)) {
            FileLogger.sdCardReady = false;
        } else {
            FileLogger.sdCardReady = true;
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "belnonor" + File.separator + "log");
            file.mkdirs();
            FileLogger.logPath = file.getPath() + File.separator + DateFormat.format("yyyyMMddkkmmss", new Date());
            FileLogger.logPath += ".log";
        }
    }

    /**
     * Logs at level 7, shown as 'A' in the file.
     */
    public static void wtf(String tag, String msg) {
        log(7, tag, msg);
    }

    private static final void closeStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
    }

    private static final void closeWriter(Writer out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
    }

    /**
     * Level filtering happens later, in formatAndWrite. Here the message only gets the caller tag,
     * and it is written just when storage was ready at startup and file output is on.
     */
    private static void log(int level, String tag, String msg) {
        if (!FileLogger.debugEnabled && !fileEnabled) {
            return;
        }
        String callerTag = getCallerTag();
        if (callerTag != null) {
            msg = callerTag + "_" + msg;
        }
        boolean bool = FileLogger.debugEnabled;
        if (FileLogger.sdCardReady && fileEnabled) {
            formatAndWrite(level, tag, msg);
        }
    }

    /**
     * Walks the current stack from the top and returns the first non-native frame outside Thread
     * and FileLogger. It is formatted as thread id, file, method and line, e.g.
     * "[12:Main.java:onCreate:40]"; null if no frame qualifies.
     */
    private static String getCallerTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace == null) {
            return null;
        }
        StackTraceElement item = null;
        String threadClass = Thread.class.getName();
        String myClass = FileLogger.class.getName();
        for (StackTraceElement element : trace) {
            item = element;
            if (item != null && !item.isNativeMethod()) {
                String cls = item.getClassName();
                if (cls.equals(threadClass) || cls.equals(myClass)) continue;
                return "[" + Thread.currentThread().getId() + ":" + item.getFileName() + ":" + item.getMethodName() + ":" + item.getLineNumber() + "]";
            }
        }
        return null;
    }

    private static final int getLogLevel() {
        return logLevel;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /**
     * A path with no parent directory is ignored and the previous path kept; otherwise missing
     * parent directories are created first.
     */
    public static synchronized void setLogPath(String path) {
        File file = (new File(path)).getParentFile();
        if (file == null) {
            return;
        }
        file.mkdirs();
        logPath = path;
    }

    public static void setFileEnabled(boolean enabled) {
        FileLogger.fileEnabled = enabled;
    }
    public static void setDebugEnabled(boolean enabled) {
        FileLogger.debugEnabled = enabled;
    }

    /**
     * Null or empty content writes nothing. Both write paths open the file in append mode, and all
     * streams are closed in finally, so each call adds one complete record.
     */
    private static final synchronized void writeToFile(String content) {
        if (content == null || content.length() < 1) {
            return;
        }
        String p = FileLogger.logPath;
        if (p == null) {
            p = Environment.getExternalStorageDirectory() + File.separator + "belnonor" + File.separator + "log";
        }
        FileOutputStream fileOutputStream = null;
        FileOutputStream encryptedOutputStream = null;
        OutputStreamWriter writter = null;
        try {
            byte[] dataWithTail;
            if(FileLogger.encryptEnabled) {
                // If encryption returns null, the record is dropped rather than written as plain
                // text.
                dataWithTail = TeaCrypto.encryptBytes(content.getBytes("utf-8"));
                if(dataWithTail == null){
                    return;
                }
                encryptedOutputStream = new FileOutputStream(p, true);
                // length header followed by the encrypted record
                encryptedOutputStream.write(HeaderBuilder.intToBytes(dataWithTail.length));
                encryptedOutputStream.write(dataWithTail);
                encryptedOutputStream.flush();

            } else {
                // Plain text goes to a separate file named by appending "real.log" directly to the
                // log path, e.g. "a.log" becomes "a.logreal.log".
                fileOutputStream = new FileOutputStream(p + "real.log", true);
                writter = new OutputStreamWriter(fileOutputStream);
                writter.write(content);
                writter.flush();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
           closeStream(fileOutputStream);
           closeStream(encryptedOutputStream);
           closeWriter(writter);
        }
    }

    /**
     * Holds the class lock, as writeToFile does, so two threads never reuse the shared buffer at
     * once.
     */
    private static final synchronized void formatAndWrite(int level, String tag, String msg) {
        if (level < getLogLevel()) {
            return;
        }
        char level_prompt = ' ';
        // Levels 2 to 7 map to V, D, I, W, E and A; any other level keeps a blank letter.
        switch (level) {
            case 2:
                level_prompt = 'V';
                break;
            case 3:
                level_prompt = 'D';
                break;
            case 4:
                level_prompt = 'I';
                break;
            case 5:
                level_prompt = 'W';
                break;
            case 6:
                level_prompt = 'E';
                break;
            case 7:
                level_prompt = 'A';
        }

        FileLogger.buffer.delete(0, FileLogger.buffer.length());
        // Line layout: date and time, a space, the level letter, a tab, the tag, " : ", the
        // message, then CRLF.
        FileLogger.buffer.append(SimpleDateFormat.getDateTimeInstance().format(new Date())).append(" ").append(level_prompt).append("\t").append(tag).append(" : ").append(msg).append("\r\n");
        writeToFile(FileLogger.buffer.toString());
    }

}
