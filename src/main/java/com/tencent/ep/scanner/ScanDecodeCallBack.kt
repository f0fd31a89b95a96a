package com.tencent.ep.scanner

import com.tencent.ep.scanner.decoder.ScanDecodeQueue
import com.tencent.qbar.QBarResult

/**
 * A scan page's decode callback as ScannerActivity writes it: the text of a decoded frame, or a
 * frame that gave nothing. Joined to the decode queue's callback: the first result's text is the
 * content (a code with an empty payload counts as a failed frame), and each next-frame request of
 * the queue is a frame that has not decoded yet.
 */
interface ScanDecodeCallBack : ScanDecodeQueue.ScanDecodeCallBack {
    fun onDecodeSuccess(session: Long, content: String)

    fun onDecodeFail(session: Long)

    override fun onDecodeSuccess(session: Long, results: List<QBarResult>) {
        val content = results.firstOrNull()?.data
        if (content.isNullOrEmpty()) onDecodeFail(session) else onDecodeSuccess(session, content)
    }

    override fun postTakeShot(session: Long, delay: Long) {
        onDecodeFail(session)
    }
}
