/*
 * Receives decode results from the scan queue and moves every page action onto the UI thread.
 * onDecodeSuccess drops results from a stale session or with no codes, and takes only the first
 * code. It either hands that code's payload to handleScanResult or, when the payload is empty,
 * shows the invalid-code hint and asks for a new frame at once. postTakeShot requests the next
 * frame after the given delay, checking the session again on the UI thread.
 */
package com.tencent.ep.scanner

import com.tencent.ep.scanner.decoder.ScanDecodeQueue
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.qbar.QBarResult

class ScannerActivityScanDecodeCallBack1(internal val activity: ScannerActivity) : ScanDecodeQueue.ScanDecodeCallBack {
    override fun onDecodeSuccess(session: Long, results: List<QBarResult>) {
        TransferLog.d("ScannerActivity", "after decode $session")

        // Results tagged with a session other than curSession are ignored; for example, a result
        // for session 3 is dropped once curSession is 4.
        if (session != activity.curSession) return
        // When no codes are found, nothing is posted from this path, so it requests no new frame.
        if (results.isEmpty()) {
            return
        }

        val data = results[0].data
        val isNullOrEmpty = data == null || data.isEmpty()
        TransferLog.w("ScannerActivity", "📷 [onDecodeSuccess] data isNullOrEmpty=${isNullOrEmpty}, data=${data?.take(120) ?: "NULL"}, typeName=${results[0].typeName}")
        // 解码结果为空时视为无效码
        if (isNullOrEmpty) {
            TransferLog.w("ScannerActivity", "📷 [onDecodeSuccess] QBar decoded QR but data is empty, treating as invalid")
            activity.runOnUiThread(ScannerActivityScanDecodeCallBackOnDecodeSuccess2Runnable(this))
            return
        }
        activity.runOnUiThread(ScannerActivityScanDecodeCallBackOnDecodeSuccess1Runnable(this, data))
    }

    override fun postTakeShot(session: Long, delay: Long) {
        activity.runOnUiThread(ScannerActivityScanDecodeCallBackPostTakeShot1Runnable(this, session, delay))
    }
}

/** UI-thread step of a decoded frame: the payload goes to the page's scan-result handling. */
internal class ScannerActivityScanDecodeCallBackOnDecodeSuccess1Runnable(
    private val callBack: ScannerActivityScanDecodeCallBack1,
    private val data: String
) : Runnable {
    override fun run() {
        callBack.activity.handleScanResult(data)
    }
}

/** UI-thread step of a code with an empty payload: show the invalid-code hint and keep scanning. */
internal class ScannerActivityScanDecodeCallBackOnDecodeSuccess2Runnable(
    private val callBack: ScannerActivityScanDecodeCallBack1
) : Runnable {
    override fun run() {
        callBack.activity.showInvalidQrToast()
        callBack.activity.takeOneShot(0L)
    }
}

/** UI-thread step of a next-frame request; a request from an older session is dropped. */
internal class ScannerActivityScanDecodeCallBackPostTakeShot1Runnable(
    private val callBack: ScannerActivityScanDecodeCallBack1,
    private val session: Long,
    private val delay: Long
) : Runnable {
    override fun run() {
        // The session is checked again here because curSession may have changed between the post
        // and this run.
        if (session != callBack.activity.curSession) return
        callBack.activity.takeOneShot(delay)
    }
}
