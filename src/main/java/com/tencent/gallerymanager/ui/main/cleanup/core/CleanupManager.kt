/*
 * Runs a set of photo-cleanup scan tasks, chosen by integer type codes, on a private HandlerThread
 * and relays their progress to observers. Task callbacks are posted to photoCleanup's handler, so
 * observer calls and the running totals totalSize and finishedTypes are changed only on that
 * handler's thread. Callers build the manager, may call setTimeLimit, then call startWorker, which
 * resets the totals and queues a start message. Later, startCleanup hands image lists to a task
 * through the same queue, and reset detaches observers and stops the thread.
 */
package com.tencent.gallerymanager.ui.main.cleanup.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.AlbumImageCleanTask
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.AllImageScanner
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.ImageListCleanTask
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.LargeVideoScanner
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.ScreenshotScanner
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.SimilarScanner
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.TimelineNoScreenshotScanner
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.TimelineScanner
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.BaseCleanTask
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver
import com.tencent.gallerymanager.util.cache.ThreadPoolManager
import com.tencent.push.data.PushDataHelper

class CleanupManager(
        private val photoCleanup: PhotoCleanupManager,
        private var observers: List<CleanupObserver>,
        cleanupTypes: ArrayList<Int>
) : CleanTaskObserver {

    companion object {

        private const val TAG = "CleanupHelper"

        private const val MSG_START = 0

        private const val MSG_CLEANUP = 1
    }

    private var thread: HandlerThread? = null

    private var handler: Handler? = null

    private val processors = ArrayList<BaseCleanTask>()

    private var timeLimit = 0L

    private var startTime = 0L

    private var totalSize = 0L

    private var finishedTypes = 0

    /**
     * This is the number of onTotalSize reports needed before onDataChanged fires; it counts every
     * entry of cleanupTypes, including repeats.
     */
    private val typeCount = cleanupTypes.size


    init {
        // Each code adds one task, in list order. A code outside 0 to 7 adds nothing, and a
        // repeated code adds a second task of the same kind.
        for (type in cleanupTypes) {
            when (type) {
                0 ->
                    processors.add(TimelineScanner(this))
                1 ->
                    processors.add(TimelineNoScreenshotScanner(this))
                2 ->
                    processors.add(ScreenshotScanner(this))
                3 ->
                    processors.add(ImageListCleanTask(this))
                4 ->
                    processors.add(SimilarScanner(this))
                5 ->
                    processors.add(LargeVideoScanner(this))
                6 ->
                    processors.add(AlbumImageCleanTask(this))
                7 ->
                    processors.add(AllImageScanner(this))
            }
        }
    }

    override fun onItemSize(cleanupType: Int, size: Long) {
        photoCleanup.handler.post {
            observers.forEach {
                it.onCountUpdated(cleanupType, size)
            }
        }
    }

    /**
     * For example, with typeCount 3 and reports of 10, 20 and 30, the third report brings
     * finishedTypes to 3 and totalSize to 60. Observers then get onDataChanged once, and 60 is
     * pushed as the cleanable size.
     */
    override fun onTotalSize(cleanupType: Int, size: Long) {
        photoCleanup.handler.post {
            observers.forEach {
                // 统一接口
                it.onSizeUpdated(cleanupType, size)
            }
            // 记录大小
            totalSize += size
            finishedTypes ++
            if (finishedTypes == typeCount) {
                observers.forEach {
                    // 统一接口
                    it.onDataChanged()
                }
                PushDataHelper.INSTANCE.setCleanContentSize(totalSize)
            }
        }
    }

    override fun onFinished(cleanupType: Int, finished: Boolean) {
        photoCleanup.handler.post {
            observers.forEach {
                it.onSelectionChanged(cleanupType, finished)
            }
            // Only a positive total is pushed here.
            if (totalSize > 0) {
                PushDataHelper.INSTANCE.setCleanContentSize(totalSize)
            }
        }
    }

    override fun onImageFound(cleanupType: Int, imageInfo: ImageInfo, size: Long, selected: Boolean) {
        // The removal reaches every task directly on the calling thread, while the observer update
        // and the subtraction are posted. For example, an image of size 5 found when totalSize is
        // 60 leaves it at 55 once the post runs.
        dispatchImage(imageInfo, selected)
        photoCleanup.handler.post {
            observers.forEach{
                // 同步清理item
                it.onItemRemoved(cleanupType, size)
            }
            totalSize -= size
        }
    }

    private fun dispatchImage(info: ImageInfo, selected: Boolean) {
        processors.forEach {
            it.removeImage(info, selected)
        }
    }

    fun stopProcessors() {
        processors.forEach {
            it.startClean()
        }
    }

    /**
     * This lookup and the two below read from the first task of the given type on the calling
     * thread; with no such task they return null or 0.
     */
    fun getGroupedImages(type: Int): ArrayList<ArrayList<ImageInfo>>? {
        processors.forEach {
            if (it.type == type) {
                return it.groups
            }
        }
        return null
    }

    fun getImagesByType(type: Int): ArrayList<ImageInfo>? {
        processors.forEach {
            if (it.type == type) {
                return it.imageList2
            }
        }
        return null
    }

    fun getCleanableSize(type: Int): Long {
        processors.forEach {
            if (it.type == type) {
                return it.totalSize
            }
        }
        return 0
    }

    /**
     * Tasks receive the value stored at the moment MSG_START is handled, so set it before
     * startWorker.
     */
    fun setTimeLimit(h: Long) {
        timeLimit = h
    }

    /**
     * 启动扫描线程
     */
    fun startWorker() {
        // Any previous worker thread is quit first, and messages still queued on its looper are
        // dropped with it.
        thread?.apply {
            if (isAlive) {
                quit()
            }
        }
        // Reset so a rescan can again reach typeCount and fire onDataChanged, and pushes only its
        // own sizes.
        finishedTypes = 0
        totalSize = 0
        thread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority(CleanupManager::class.java.simpleName, 19)
        thread?.also {
            it.start()
            // All task work runs on this thread. MSG_START applies the time limit and schedules
            // every task in list order, MSG_CLEANUP delivers an image list, and returning true
            // marks each message as handled.
            handler = Handler(it.looper, Handler.Callback { msg ->
                when (msg.what) {
                    MSG_START -> {
                        startTime = System.currentTimeMillis()
                        processors.forEach {
                            it.setThreshold(timeLimit)
                            it.scheduleClean()
                        }
                    }
                    MSG_CLEANUP -> {
                        // only the first processor of the requested type receives the images
                        processors.firstOrNull { it.type == msg.arg1 }?.setImages(msg.obj as ArrayList<ImageInfo>)
                    }
                }
                true
            })
        }
        handler?.also {
            it.sendMessage(it.obtainMessage(MSG_START))
        }
    }

    /**
     * 发送一个清理图片的开始消息
     */
    fun startCleanup(type: Int, cleanupImages: ArrayList<ImageInfo>) {
        // This does nothing until startWorker has created the handler. Both messages share one
        // queue, so a cleanup sent after startWorker is handled after MSG_START.
        handler?.also {
            val msg = it.obtainMessage()
            msg.what = MSG_CLEANUP
            msg.arg1 = type
            msg.obj = cleanupImages
            handler?.sendMessage(msg)
        }
    }


    fun reset() {
        // Observers are cleared first, so callbacks already posted to photoCleanup's handler run
        // against an empty list and reach no one.
        observers = emptyList()
        stopProcessors()
        thread?.apply {
            if (isAlive) {
                quit()
            }
        }
        // This drops queued MSG_START or MSG_CLEANUP messages that have not run yet.
        handler?.apply {
            removeCallbacksAndMessages(null)
        }
    }
}
