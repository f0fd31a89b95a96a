package com.tencent.ep.scanner.decoder

import android.graphics.Point
import android.graphics.Rect
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.qbar.QBarResult
import com.tencent.qbar.QbarNative

/**
 * QBar AI 解码器封装：持有一个 QbarNative 实例，负责初始化、设置识别类型、
 * 从相机预览帧裁剪灰度数据以及解码灰度数据。调用方（ScanDecodeQueue）负责加锁。
 */
class BaseQBarAIDecoder(private val tag: String) {

    private var qbarNative: QbarNative? = null

    private var inited = false

    fun hasInited(): Boolean = inited

    /**
     * mode 与 AI 模型参数交给 QbarNative 初始化；返回 0 视为成功。
     */
    fun init(mode: Int, param: QbarNative.QbarAiModelParam?) {
        if (inited) return
        val native = QbarNative()
        val ret = native.init(mode, param)
        TransferLog.d(tag, "QbarNative init ret=$ret")
        if (ret == 0) {
            qbarNative = native
            inited = true
        } else {
            native.release()
        }
    }

    fun setReaders(readers: IntArray) {
        val ret = qbarNative?.setReaders(readers) ?: return
        TransferLog.d(tag, "QbarNative setReaders ret=$ret")
    }

    fun release() {
        qbarNative?.release()
        qbarNative = null
        inited = false
    }

    /**
     * 从 NV21 预览帧中取出亮度（Y）平面，按 cropRect 裁剪（为空时取整帧），再按相机旋转角
     * 旋转为正向。outSize[0]/outSize[1] 写入结果的宽/高。
     */
    fun cropGrayData(
        previewData: ByteArray,
        resolution: Point,
        cameraRotation: Int,
        cropRect: Rect?,
        outSize: IntArray
    ): ByteArray? {
        val srcWidth = resolution.x
        val srcHeight = resolution.y
        if (srcWidth <= 0 || srcHeight <= 0 || previewData.size < srcWidth * srcHeight) return null
        val rect = cropRect?.let {
            Rect(
                it.left.coerceIn(0, srcWidth),
                it.top.coerceIn(0, srcHeight),
                it.right.coerceIn(0, srcWidth),
                it.bottom.coerceIn(0, srcHeight)
            )
        } ?: Rect(0, 0, srcWidth, srcHeight)
        val w = rect.width()
        val h = rect.height()
        if (w <= 0 || h <= 0) return null
        val rotation = ((cameraRotation % 360) + 360) % 360
        val out = ByteArray(w * h)
        for (y in 0 until h) {
            val srcRow = (rect.top + y) * srcWidth + rect.left
            for (x in 0 until w) {
                val v = previewData[srcRow + x]
                when (rotation) {
                    90 -> out[x * h + (h - 1 - y)] = v
                    180 -> out[(h - 1 - y) * w + (w - 1 - x)] = v
                    270 -> out[(w - 1 - x) * h + y] = v
                    else -> out[y * w + x] = v
                }
            }
        }
        if (rotation == 90 || rotation == 270) {
            outSize[0] = h
            outSize[1] = w
        } else {
            outSize[0] = w
            outSize[1] = h
        }
        return out
    }

    fun decodeGrayData(grayData: ByteArray, width: Int, height: Int): List<QBarResult>? {
        val native = qbarNative ?: return null
        return native.decode(grayData, width, height)
    }
}
