/*
 * Formats the current thread's stack as a space-separated string of class.method:line entries,
 * starting a fixed number of frames below the top of the captured trace.
 */
package com.tencent.gallerymanager.util;

public class CallStackUtils {
    /**
     * 获取函数调用栈信息
     *
     * @param depth : 获取函数栈深度
     * @return : the delimited list of function stack depth deep
     */
    public static String getCallStack(int depth) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StringBuffer result = new StringBuffer();
        String spliter = " ";
        // Each entry, including the last, is followed by a space; a depth of 0 returns an empty
        // string.
        for (int i = 0; i < depth; i++) {
            result.append(getStackFrame(ste, i)).append(spliter);
        }
        return result.toString();
    }

    private static String getStackFrame(StackTraceElement[] ste, int depth) {
        // Index 4 is the first frame reported; depths past the end of the stack yield a
        // placeholder instead of throwing.
        int index = 4 + depth;
        if (index >= ste.length) {
            return "<bottom of call stack>";
        }
        final StackTraceElement s = ste[4 + depth];
        return s.getClassName() + "." + s.getMethodName() + ":" + s.getLineNumber();
    }
}
