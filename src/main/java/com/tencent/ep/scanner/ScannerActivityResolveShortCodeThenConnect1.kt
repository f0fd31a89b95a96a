/*
 * Finishes a short-code lookup on the UI thread. A payload that parses and validates joins the
 * normal QR connect path. Anything else is reported as a pairing failure.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.shortcode.ShortCodeClient
import com.tencent.ep.transferui.R

/**
 * 短链解析回调：拿到真 payload 且校验通过 → 复用 [onValidQRCode] 走后续连接流程；
 * 否则 → 走 [failPairing] 统一上报+反馈。
 */
internal class ScannerActivityResolveShortCodeThenConnect1(private val activity: ScannerActivity) : (String?, ShortCodeClient.Failure?) -> Unit {
    override fun invoke(payload: String?, failure: ShortCodeClient.Failure?) {
        activity.runOnUiThread {
            // 配对已放弃时结果丢弃。
            if (activity.isPairingAbandoned("shortcode.result")) {
                return@runOnUiThread
            }

            // A null payload skips parsing, so realData is null and the failure branch runs.
            val realData = payload?.let { QRCodeParser.parse(it) }
            if (realData != null && QRCodeParser.validate(realData)) {
                // 拿到真 payload → 走正常的二维码连接路径。
                activity.onValidQRCode(realData)
            } else {
                // The client's failure message is used first. With no failure object, the generic
                // invalid-code string is used and ret is passed on as null.
                val msg = failure?.message ?: activity.getString(R.string.scanner_invalid_qr_code)
                TransferLog.w("ScannerActivity", "📷 [shortcode] resolve failed: ret=${failure?.ret}, hasPayload=${payload != null}")
                activity.failPairing("shortcode", msg, failure?.ret)
            }
        }
    }
}
