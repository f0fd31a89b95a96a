package com.tencent.gallerymanager.starter.condition

import android.content.Context
import com.tencent.gallerymanager.condition.getProcessName as processNameOf
import com.tencent.gallerymanager.condition.isMainProcessForPid as isMainProcess

/**
 * 启动任务的进程条件，以 Context 的扩展形式取 condition 包的进程名判断。
 */
fun Context.isMainProcessForPid(): Boolean = isMainProcess(this)

fun Context.getProcessName(): String = processNameOf(this)
