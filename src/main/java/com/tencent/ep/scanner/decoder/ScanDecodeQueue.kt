/*
 * Turns camera preview frames into barcode decode results on two single-thread executors, for one
 * active session at a time. addDecodeTask sends a frame to the gray executor, where CropGrayTask
 * crops it, keeps only the newest result in a shared cache and, if no decode is running, schedules
 * DecodeGrayTask on the decode executor. The decode task empties the cache and runs the shared
 * decoder. It then either hands results to the session's callback or asks the callback for another
 * frame through postTakeShot. syncObject guards the session, callback, cache and isDecoding flag,
 * while the decoder object is locked for every init, release, reader change and native call.
 */
package com.tencent.ep.scanner.decoder

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.qbar.QBarResult
import com.tencent.qbar.QbarNative
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * 二维码解析队列
 *
 */
class ScanDecodeQueue private constructor() {
    companion object {
        private const val TAG = "ScanDecodeQueue"

        /**
         * Delay passed to postTakeShot after each gray frame is cached, so the next frame is
         * requested shortly rather than at once.
         */
        private const val TAKE_ONE_SHOT_DELAY = 20L

        @JvmStatic
        val instance by lazy { ScanDecodeQueue() }
    }

    interface ScanDecodeCallBack {
        fun onDecodeSuccess(session: Long, results: List<QBarResult>)
        fun postTakeShot(session: Long, delay: Long)
    }

    /**
     * Holds at most one frame: the gray bytes under "gray_data" and their size under "out_size". A
     * newer crop overwrites a frame not yet decoded, so stale frames are dropped rather than
     * queued.
     */
    private val cacheParam = mutableMapOf<String, Any>()
    private val syncObject = Object()

    /**
     * True while a DecodeGrayTask has taken the cache and not finished; CropGrayTask checks it so
     * that normally only one decode is scheduled.
     */
    private var isDecoding = false
    private val grayThreadPool = Executors.newSingleThreadExecutor()
    private val decodeThreadPool = Executors.newSingleThreadExecutor()
    private var curCallBack: ScanDecodeCallBack? = null

    /**
     * Zero means no active session; tasks compare the session they captured with this value to
     * discard work from a stopped or replaced session.
     */
    private var curSession: Long = 0

    /**
     * Kept so that readers set before init are still applied once the decoder has inited.
     */
    private var readers = intArrayOf(2, 1)
    private val qBarAIDecoder = BaseQBarAIDecoder(TAG)
    /**
     * Number of init calls not yet matched by release; the decoder is released only when this
     * reaches zero.
     */
    private var userCount = 0

    /**
     * Counts every caller but loads models only when the decoder is not yet inited, so each init
     * must be paired with one release.
     */
    fun init(context: Context) {
        synchronized(qBarAIDecoder) {
            userCount += 1
            if (!qBarAIDecoder.hasInited()) {
                qBarAIDecoder.init(0, getAiModelParam(context))
                if (qBarAIDecoder.hasInited()) {
                    qBarAIDecoder.setReaders(readers)
                }
            }
        }
    }

    /**
     * The count never goes below zero, so an extra release releases the decoder again instead of
     * failing.
     */
    fun release() {
        synchronized(qBarAIDecoder) {
            if (userCount > 0) {
                userCount -= 1
            }
            if (userCount <= 0) {
                TransferLog.d(TAG, "release QBar")
                qBarAIDecoder.release()
            } else {
                TransferLog.d(TAG, "release QBar skipped, still used by $userCount page(s)")
            }
        }
    }

    /**
     * An empty array is ignored; otherwise it is stored and applied now if the decoder is inited,
     * or later by init.
     */
    fun setReaders(readers: IntArray) {
        if (readers.isNotEmpty()) {
            synchronized(qBarAIDecoder) {
                this@ScanDecodeQueue.readers = readers
                if (qBarAIDecoder.hasInited()) {
                    qBarAIDecoder.setReaders(this@ScanDecodeQueue.readers)
                }
            }
        }
    }

    private fun getAiModelParam(context: Context): QbarNative.QbarAiModelParam? {
        try {
            val rootPath = context.filesDir.absolutePath + "/qbar"
            val detect_model_bin_path = "$rootPath/detect_model.bin"
            val detect_model_param_path = "$rootPath/detect_model.param"
            val superresolution_model_bin_path = "$rootPath/srnet.bin"
            val superresolution_model_param_path = "$rootPath/srnet.param"

            val preferences = context.getSharedPreferences("qbar_ai_preference_file", Context.MODE_PRIVATE)

            // 检测到 qbar_ai_model_version 与目标版本或已拷贝版本不一致时，强制copy文件
            val aiModelVersion = 101
            val copySp = preferences.getInt("qbar_ai_model_version", 0)
            val copyVersion = preferences.getInt("qbar_ai_model_copy_version", 0)

            TransferLog.d(TAG, "version=$copySp, copyVersion=$copyVersion, target=$aiModelVersion")

            // Copies again whenever the stored version differs from the target or from the copy
            // version. On first run both read 0, 0 != 101, so all four files are copied and both
            // keys are set to 101; the next run reads 101 and 101 and skips copying. If a copy
            // throws, the keys stay unwritten, null is returned and the next init retries.
            if (copySp != aiModelVersion || copySp != copyVersion) {
                copyAssetFile(context, "qbar/detect_model.bin", detect_model_bin_path)
                copyAssetFile(context, "qbar/detect_model.param", detect_model_param_path)
                copyAssetFile(context, "qbar/srnet.bin", superresolution_model_bin_path)
                copyAssetFile(context, "qbar/srnet.param", superresolution_model_param_path)
                preferences.edit()
                    .putInt("qbar_ai_model_version", aiModelVersion)
                    .putInt("qbar_ai_model_copy_version", aiModelVersion)
                    .apply()
            }

            return QbarNative.QbarAiModelParam().apply {
                this.detect_model_bin_path_ = detect_model_bin_path
                this.detect_model_param_path_ = detect_model_param_path
                this.superresolution_model_bin_path_ = superresolution_model_bin_path
                this.superresolution_model_param_path_ = superresolution_model_param_path
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "getAiModelParam error", e)
        }

        return null
    }

    /**
     * Creates missing parent directories and overwrites any existing file; use closes both streams
     * even when copying throws.
     */
    private fun copyAssetFile(context: Context, assetPath: String, destPath: String) {
        val destFile = File(destPath)

        destFile.parentFile?.mkdirs()

        context.assets.open(assetPath).use { assetStream ->
            FileOutputStream(destFile).use { outputStream ->
                assetStream.copyTo(outputStream)
            }
        }
    }

    /**
     * Frames are dropped when no session is active; the current session id goes into the task so
     * the frame can be discarded if the session changes first.
     */
    fun addDecodeTask(previewData: ByteArray, resolution: Point, cameraRotation: Int, rect: Rect?) {
        synchronized(syncObject) {
            TransferLog.d(TAG, "$curSession submit crop gray")
            if (curSession != 0L) {
                grayThreadPool.execute(CropGrayTask(curSession, previewData, resolution, cameraRotation, rect))
            }
        }
    }

    /**
     * Callers hold syncObject. With nothing cached or no session it requests a new frame at once
     * (after stop the callback is null, so nothing happens); otherwise it decodes the frame that
     * arrived during the last decode.
     */
    private fun decodeNextInternal() {
        if (cacheParam.isEmpty() || curSession == 0L) {
            curCallBack?.postTakeShot(curSession, 0)
        } else {
            TransferLog.d(TAG, "$curSession decode hit cache")
            decodeThreadPool.execute(DecodeGrayTask(curSession))
        }
    }

    fun startSession(session: Long, callback: ScanDecodeCallBack) {
        synchronized(syncObject) {
            curSession = session
            curCallBack = callback
        }
    }

    /**
     * Only the current session can stop itself, so a late stop from an older session leaves a
     * newer one running.
     */
    fun stopSession(session: Long) {
        synchronized(syncObject) {
            if (curSession == session) {
                curSession = 0
                curCallBack = null
                cacheParam.clear()
            }
        }
    }

    private inner class CropGrayTask(
        private val session: Long,
        private val previewData: ByteArray,
        private val resolution: Point,
        private val cameraRotation: Int,
        private val cropRect: Rect?
    ) : Runnable {

        override fun run() {
            val outSize = IntArray(2)
            var grayData: ByteArray?

            synchronized(qBarAIDecoder) {
                grayData = qBarAIDecoder.cropGrayData(
                    previewData,
                    resolution,
                    cameraRotation,
                    cropRect,
                    outSize
                )
            }


            synchronized(syncObject) {
                // A null crop or a frame from an old session is discarded without asking for
                // another frame.
                if (grayData != null && session == curSession) {
                    cacheParam["gray_data"] = grayData!!
                    cacheParam["out_size"] = Point(outSize[0], outSize[1])
                    if (!isDecoding) {
                        TransferLog.d(TAG, "$curSession submit decode gray")
                        decodeThreadPool.execute(
                            DecodeGrayTask(
                                session
                            )
                        )
                    }
                    // A new shot is requested after every cached frame, even during a decode, so
                    // the cache keeps holding the newest frame.
                    curCallBack?.postTakeShot(curSession, TAKE_ONE_SHOT_DELAY)
                }
            }
        }
    }

    private inner class DecodeGrayTask(
        private val session: Long,
    ) : Runnable {

        override fun run() {
            var grayData: ByteArray? = null
            var point: Point? = null

            // The cached data is copied and the cache cleared under the lock, so crops can refill
            // it while this decode runs.
            synchronized(syncObject) {
                if (session == curSession) {
                    isDecoding = true
                    if (cacheParam.isNotEmpty()) {
                        grayData = cacheParam["gray_data"] as? ByteArray
                        if (grayData != null) {
                            grayData = grayData!!.copyOf(grayData!!.size)
                        }

                        point = cacheParam["out_size"] as? Point
                        if (point != null) {
                            point = Point(point!!.x, point!!.y)
                        }

                        cacheParam.clear()
                    }
                } else {
                    isDecoding = false
                    decodeNextInternal()
                    return@run
                }
            }

            // An empty cache can happen when a second scheduled decode finds the frame already
            // taken; the task ends and asks for more.
            if (grayData == null || point == null) {
                synchronized(syncObject) {
                    isDecoding = false
                    decodeNextInternal()
                }
                return
            }

            var decoderReady = true
            // If the decoder was released meanwhile, no decode is attempted and the next frame is
            // requested instead.
            var results = synchronized(qBarAIDecoder) {
                if (qBarAIDecoder.hasInited()) {
                    qBarAIDecoder.decodeGrayData(grayData!!, point!!.x, point!!.y)
                } else {
                    decoderReady = false
                    null
                }
            }

            if (!decoderReady) {
                synchronized(syncObject) {
                    isDecoding = false
                    decodeNextInternal()
                }
                return
            }

            synchronized(syncObject) {
                if (session == curSession) {
                    TransferLog.d(TAG, "qbar get ${results?.size ?: 0} decode results")

                    // On success no new frame is requested, so the callback decides what follows;
                    // empty results go on to any newer cached frame.
                    if (!results.isNullOrEmpty()) {
                        for (result in results) {
                            TransferLog.d(TAG, "result ${result.typeName}, ${result.data}")
                        }
                        curCallBack?.onDecodeSuccess(curSession, results)
                    } else {
                        decodeNextInternal()
                    }
                    isDecoding = false
                } else {
                    // The session changed during decoding, so the results are discarded.
                    isDecoding = false
                    decodeNextInternal()
                }
            }
        }
    }
}
