/*
 * Collects startup tasks into two priority-ordered maps, split by whether each task reports it
 * runs on the main thread, then runs them all in one pass. register skips tasks whose isMet() is
 * false and rejects a second task with the same priority in the same map. startAll runs
 * main-thread tasks one by one on the calling thread in ascending priority, recording how long
 * each takes. It then launches each other task as its own coroutine on the IO dispatcher, so those
 * tasks have no fixed order among themselves. Both maps and the timings are cleared at the end, so
 * tasks must be registered again before another startAll.
 */
package com.tencent.gallerymanager.starter.task

import com.tencent.gallerymanager.AppManager
import com.tencent.gallerymanager.report.BeaconReporter
import com.tencent.gallerymanager.condition.isMainProcess
import java.util.TreeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object InitManager {

    /**
     * Keyed by priority; TreeMap iterates keys in ascending order, so priorities registered as 3,
     * 1, 2 run as 1, 2, 3.
     */
    private val mainTasks = TreeMap<Int, Task>()
    private val otherTasks = TreeMap<Int, Task>()
    /**
     * Pairs of elapsed milliseconds and task name; tasks that are not TaskItem are recorded with
     * an empty name.
     */
    private val taskTimings = ArrayList<Pair<Long, String>>()
    private val scope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    fun register(task: Task): InitManager {
        if (!task.isMet()) {
            return this
        }
        if (task.isMainThread()) {
            // A duplicate priority throws rather than silently replacing the task already queued.
            if (mainTasks.containsKey(task.priority)) {
                throw RuntimeException("the priority is repeat.\nqueue:${mainTasks[task.priority ]}\nyour task:$task")
            }
            mainTasks[task.priority] = task
        } else {
            if (otherTasks.containsKey(task.priority)) {
                throw RuntimeException("the priority is repeat.\nqueue:${otherTasks[task.priority ]}\nyour task:$task")
            }
            otherTasks[task.priority] = task
        }
        return this
    }

    @JvmStatic
    fun runPreInit(preInitTask: Runnable) :InitManager{
        // Runs at once on the caller's thread; returning this lets calls chain with register.
        preInitTask.run()
        return this
    }

    private fun runAndRecord(task: Task?) {
        task?.let {
            val timeStamp = System.currentTimeMillis()
            task.run()
            val costTime = System.currentTimeMillis() - timeStamp
            if (task.isMainThread()) {
                taskTimings.add(Pair(costTime, if (task is TaskItem) task.name else ""))
            }
        }
    }

    @JvmStatic
    fun startAll() {
        mainTasks.keys.forEach {
            val task: Task? = mainTasks[it]
            runAndRecord(task)
        }
        // Timings are handed over only in the main process. Otherwise the clear below
        // discards them.
        if (isMainProcess(AppManager.getInstance().application)) {
            BeaconReporter.addTaskTimings(taskTimings)
        }
        otherTasks.keys.forEach {
            // the task is taken before launching, the maps are cleared right after
            val task: Task? = otherTasks[it]
            scope.launch {
                runAndRecord(task)
                val thread = Thread.currentThread()
                val threadInfo = "thread name:${thread.name} task:$task\n"
            }
        }
        mainTasks.clear()
        otherTasks.clear()
        taskTimings.clear()
    }
}
