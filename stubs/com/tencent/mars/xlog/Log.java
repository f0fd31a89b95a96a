// Stand-in for the Mars logging front end (com.tencent.mars.xlog.Log): passes each line to the installed implementation.
package com.tencent.mars.xlog;

public class Log {
    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderFlush(boolean isSync);
    }

    private static LogImp impl;

    public static void setLogImp(LogImp imp) {
        impl = imp;
    }

    public static LogImp getImpl() {
        return impl;
    }

    public static void d(String tag, String msg) {
        write(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(4, tag, msg);
    }

    public static void appenderFlush(boolean isSync) {
        if (impl != null) {
            impl.appenderFlush(isSync);
        }
    }

    private static void write(int level, String tag, String msg) {
        if (impl != null) {
            impl.log(level, tag, msg);
        }
    }
}
