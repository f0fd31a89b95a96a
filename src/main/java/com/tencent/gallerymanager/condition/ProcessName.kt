/*
 * Works out a short label for a process from its full name: the text after the first colon, "main"
 * when there is no colon, or "error" when the name can't be read. getProcessName first reads
 * /proc/<pid>/cmdline and asks ActivityManager's running-process list only when that read gives
 * "error". A pid of Int.MIN_VALUE means the current process, and only results for that default are
 * kept in a file-level cache that both lookups check first. The boolean helpers compare the
 * resulting label with "main" or with a given name.
 */
@file:JvmName("ProcessName")

package com.tencent.gallerymanager.condition

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Shared by both lookups and filled only for the default pid. Once it is set, later default-pid
 * calls return it without any I/O, and no shown code clears it.
 */
private var cachedName: String? = null

@JvmOverloads
fun getProcessName(context: Context, pid: Int = Int.MIN_VALUE): String {
    val fromProc = readProcessNameFromProc(context, pid)
    // The fallback runs only on the "error" sentinel, so any other label from /proc is final.
    if (TextUtils.equals(fromProc, "error")) {
        return queryProcessName(context, pid)
    }
    return fromProc
}

private fun queryProcessName(context: Context, pid: Int): String {
    if (pid == Int.MIN_VALUE && cachedName != null) {
        return cachedName!!
    }
    val mgr =
        context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (mgr != null) {
        val processes = mgr.runningAppProcesses
        if (processes != null) {
            val executions = processes.iterator()
            while (executions.hasNext()) {
                val appProcess = executions.next()
                // An explicit pid is used as given, so isProcessNamed, which passes
                // Process.myPid(), never reads or fills the cache.
                val targetPid = if (pid == Int.MIN_VALUE) Process.myPid() else pid
                if (appProcess.pid == targetPid) {
                    var processName = appProcess.processName
                    if (processName == null) {
                        processName = "error"
                    }
                    // For example, "com.app:push" becomes "push".
                    if (processName.contains(":")) {
                        processName = try {
                            val i = processName.indexOf(":")
                            processName.substring(i + 1)
                        } catch (e: Exception) {
                            "error"
                        }
                    } else {
                        if (pid == Int.MIN_VALUE) {
                            cachedName = "main"
                        }
                        processName = "main"
                    }
                    return processName
                }
            }
            // No running process matched the pid
            return "main"
        }
    }
    // This is reached when the service is not an ActivityManager or the process list is null, and
    // it gives the package name rather than a label.
    return context.packageName
}

private fun readProcessNameFromProc(context: Context, pid: Int): String {
    if (pid == Int.MIN_VALUE && cachedName != null) {
        return cachedName!!
    }
    var name = "error"
    val path =
        "/proc/" + (if (pid == Int.MIN_VALUE) Process.myPid() else pid) + "/cmdline"
    var pb: BufferedReader? = null
    try {
        pb = BufferedReader(FileReader(path), 100)
        var proName = pb.readLine()
        proName = proName.trim()
        proName = proName.trim { it <= '\u0000' }
        var result: String
        if (!TextUtils.isEmpty(proName)) {
            val pn = context.packageName
            // A name that does not contain the package name leaves name as "error", which sends
            // getProcessName to the ActivityManager fallback.
            if (proName.contains(pn)) {
                result = if (proName.contains(":")) {
                    val i = proName.indexOf(":")
                    proName.substring(i + 1)
                } else {
                    "main"
                }
                name = result
            }
        }
    } catch (e: Exception) {
        // A missing file, or a null line making trim throw, ends here with name still "error".
        e.printStackTrace()
    } finally {
        try {
            pb?.close()
        } catch (e: IOException) {
        }

    }
    // Failures are not cached, so a later default-pid call tries /proc again.
    if (pid == Int.MIN_VALUE && !TextUtils.equals(name, "error")) {
        cachedName = name
    }
    return name
}

@JvmOverloads
fun isMainProcessForPid(context: Context, pid: Int = Int.MIN_VALUE): Boolean =
    TextUtils.equals(getProcessName(context, pid), "main")

fun isProcessNamed(context: Context, processName: String): Boolean {
    return TextUtils.equals(
        processName, getProcessName(
            context, Process.myPid()
        )
    )
}

/**
 * Callers name the main-process check both ways; both read the current process.
 */
fun isMainProcess(context: Context): Boolean = isMainProcessForPid(context)

fun isCurrentMainProcess(context: Context): Boolean = isMainProcessForPid(context)
