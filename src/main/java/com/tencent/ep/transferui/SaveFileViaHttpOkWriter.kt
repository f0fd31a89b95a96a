/*
 * Copies a restore download's temp file into the given stream with an 8192-byte buffer; use closes
 * only the file's input stream, not os.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.io.OutputStream

        internal class SaveFileViaHttpOkWriter(
        val dl: HttpsUploadManager.RestoreDownloadResult,
) : (OutputStream) -> Unit {
    override fun invoke(os: OutputStream) {
            dl.tempFile.inputStream().use { fis -> fis.copyTo(os, 8 * 1024) }
        }

    }
