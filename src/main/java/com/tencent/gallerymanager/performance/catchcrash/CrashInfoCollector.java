/*
 * Turns a crashed thread and its throwable into a CrashModel. It keeps the original throwable and
 * the current time. The message, full stack trace text, class name and top stack frame come from
 * the direct cause when there is one. It also records the process and thread names.
 */
package com.tencent.gallerymanager.performance.catchcrash;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.condition.ProcessName;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CrashInfoCollector {
  public static CrashModel buildCrashModel(Thread paramThread, Throwable paramThrowable) {
    CrashModel crashModel = new CrashModel();
    try {
      crashModel.setException(paramThrowable);
      crashModel.setTime((new Date()).getTime());
      // Report the underlying cause when there is one
      if (paramThrowable.getCause() != null) {
        // Only one level is unwrapped: for A caused by B caused by C, the fields describe B.
        paramThrowable = paramThrowable.getCause();
      }
      crashModel.setExceptionMsg(paramThrowable.getMessage());
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      paramThrowable.printStackTrace(printWriter);
      printWriter.flush();
      String exceptionType = paramThrowable.getClass().getName();
      // With an empty trace, line, class, file, method and exception type all stay unset.
      if (paramThrowable.getStackTrace() != null && paramThrowable.getStackTrace().length > 0) {
        StackTraceElement stackTraceElement = paramThrowable.getStackTrace()[0];
        crashModel.setLineNumber(stackTraceElement.getLineNumber());
        crashModel.setClassName(stackTraceElement.getClassName());
        crashModel.setFileName(stackTraceElement.getFileName());
        crashModel.setMethodName(stackTraceElement.getMethodName());
        crashModel.setExceptionType(exceptionType);
      } 
      crashModel.setProcessName(ProcessName.getProcessName(AppManager.getInstance().application));
      crashModel.setThreadName(paramThread.getName());
      crashModel.setFullException(stringWriter.toString());
      return crashModel;
    } catch (Exception exception) {
      return crashModel;
    } 
  }
}
