/*
 * Shows a help screen with question and answer pairs from string resources, plus a contact dialog
 * whose save button stores a bundled QR code image in the device's Pictures collection. Saving
 * goes through saveQrCodeToGallery. On API 29 and above it writes straight through MediaStore. On
 * older devices it needs WRITE_EXTERNAL_STORAGE: it first asks ScannerPermissionBus, then falls
 * back to the system dialog after a timeout. The bus path and its timeout share a per-request
 * settled flag, the main handler and the destroyed field, so only one of them acts and neither
 * acts after onDestroy.
 */
package com.tencent.ep.scanner

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

class FaqActivity : Activity() {

    /**
     * Main-thread handler that carries each bus timeout and each re-posted bus result; onDestroy
     * removes everything still queued on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onDestroy and checked by both bus callbacks, so a late timeout or result neither
     * opens a permission dialog nor writes the image.
     */
    private var destroyed = false
    /**
     * Every bus timeout scheduled so far. Entries are not removed when a bus result arrives, but
     * running one then does nothing because its settled flag is already set.
     */
    private val busTimeouts = mutableListOf<Runnable>()

    companion object {
        private const val TAG = "FaqActivity"
        // Request code matched in onRequestPermissionsResult for the self-request fallback.
        private const val REQ_SAVE_QRCODE_STORAGE = 8961
        // How long a bus request may stay unanswered before the activity asks the system itself.
        private const val BUS_PERMISSION_TIMEOUT_MS = 30_000L

        fun start(context: Context) {
            val intent = Intent(context, FaqActivity::class.java)
            // A non-Activity context has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    data class FaqItem(val question: CharSequence, val answer: CharSequence)

    /**
     * Pairs questions with answers by index and stops at the shorter array, so a question without
     * an answer is dropped; with two of each it returns two items.
     */
    private fun loadFaqList(): List<FaqItem> {
        val list = mutableListOf<FaqItem>()
        val questions = arrayOf(getString(R.string.scanner_faq_q1), getString(R.string.scanner_faq_q2))
        val answers = arrayOf(getString(R.string.scanner_faq_a1), getString(R.string.scanner_faq_a2))
        val count = minOf(questions.size, answers.size)
        for (i in 0 until count) {
            list.add(FaqItem(questions[i], answers[i]))
        }
        return list
    }

    private fun renderFaqList(items: List<FaqItem>) {
        val container = findViewById<LinearLayout>(R.id.llFaqContainer)
        // Clears earlier rows so calling this again replaces the list rather than appending to it.
        container.removeAllViews()
        val inflater = layoutInflater
        // 12dp converted to pixels, e.g. 36 px at density 3.0; applied to every row but the first,
        // so rows are spaced without a gap at the top.
        val marginTop = (12 * resources.displayMetrics.density).toInt()
        items.forEachIndexed { index, item ->
            val itemView = inflater.inflate(R.layout.item_faq, container, false)
            itemView.findViewById<TextView>(R.id.tvFaqQuestion).text = item.question
            itemView.findViewById<TextView>(R.id.tvFaqAnswer).text = item.answer
            if (index > 0) {
                // Inflating with the container as parent but not attached gives the row
                // LinearLayout params; any other params type makes the cast yield null and leaves
                // the margin unset.
                val params = itemView.layoutParams as? LinearLayout.LayoutParams
                params?.topMargin = marginTop
            }
            container.addView(itemView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // White counts as light in isColorLight, so this screen gets dark status bar icons.
        setupStatusBarColor(Color.WHITE)
        setContentView(R.layout.activity_faq)

        TransferReport.report("tf_scan_faq_show")

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.btnContact).setOnClickListener {
            TransferReport.report("tf_scan_faq_contact_click")
            showContactDialog()
        }

        val faqList = loadFaqList()
        renderFaqList(faqList)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        // Runs the bus timeouts now so unsettled bus entries are cleared, then drops any posted
        // timeout or bus result, so neither runs after destroy.
        busTimeouts.forEach { it.run() }
        busTimeouts.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    // --- 兜底申请权限（bus-first + timeout fallback） ---
    private fun requestStoragePermissionSelf() {
        TransferLog.i(TAG, "[self] requestPermissions WRITE_EXTERNAL_STORAGE")
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQ_SAVE_QRCODE_STORAGE
        )
    }

    /**
     * Asks the permission bus for storage access and waits for one outcome: either the bus result,
     * or the timeout that falls back to requestStoragePermissionSelf. The id is the current time
     * in milliseconds and keys both the registered result and the emitted request.
     */
    private fun requestStoragePermissionViaBus() {
        val requestId = System.currentTimeMillis()
        TransferLog.i(TAG, "[bus] emit request id=$requestId, waiting result (timeout=${BUS_PERMISSION_TIMEOUT_MS}ms)")

        val resultDeferred = ScannerPermissionBus.registerResult(requestId)
        // Whichever of the timeout and the result callback wins compareAndSet handles the request;
        // the other returns at once.
        val settled = AtomicBoolean(false)

        val timeoutRunnable = Runnable {
            if (!settled.compareAndSet(false, true)) return@Runnable
            // Cleared before the destroyed check, so the bus entry is dropped even when nothing
            // else should happen.
            ScannerPermissionBus.clearResult(requestId)
            if (destroyed) return@Runnable
            TransferLog.w(TAG, "[bus] timeout/no-listener, fallback to self system request (id=$requestId)")
            requestStoragePermissionSelf()
        }

        resultDeferred.invokeOnCompletion {
            // The completion callback may run on whatever thread completes the result, so the
            // handling is posted to the main thread, where the Toasts and the destroyed flag are
            // used.
            mainHandler.post {
                if (!settled.compareAndSet(false, true)) return@post
                // Cancels the pending fallback so a bus answer is not followed by a second, system
                // permission dialog.
                mainHandler.removeCallbacks(timeoutRunnable)
                ScannerPermissionBus.clearResult(requestId)
                if (destroyed) return@post

                // A result that completed with an error makes getCompleted throw; that case is
                // treated as a denial.
                val granted = try {
                    resultDeferred.getCompleted()
                } catch (t: Throwable) {
                    TransferLog.w(TAG, "[bus] getCompleted failed id=$requestId: ${t.message}")
                    false
                }

                TransferLog.i(TAG, "[bus] result for id=$requestId -> granted=$granted")
                if (granted) {
                    writeQrCodeToGallery()
                } else {
                    Toast.makeText(this@FaqActivity, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // The timeout is tracked and scheduled before the request is emitted, so the fallback is
        // in place whatever the bus does during emitRequest.
        busTimeouts.add(timeoutRunnable)
        mainHandler.postDelayed(timeoutRunnable, BUS_PERMISSION_TIMEOUT_MS)
        ScannerPermissionBus.emitRequest(
            ScannerPermissionBus.PermissionRequest(requestId)
        )
    }

    private fun saveQrCodeToGallery() {
        val sdkInt = Build.VERSION.SDK_INT
        TransferLog.i(TAG, "[save] click save, SDK_INT=$sdkInt")

        // Above API 28 (P), the MediaStore insert into Pictures needs no storage permission; on 28
        // and lower, the file write does.
        if (sdkInt > Build.VERSION_CODES.P) {
            TransferLog.i(TAG, "[save] API>=29, MediaStore direct write (no permission)")
            writeQrCodeToGallery()
            return
        }

        val granted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        TransferLog.i(TAG, "[save] API<=28, WRITE_EXTERNAL_STORAGE alreadyGranted=$granted")
        if (granted) {
            writeQrCodeToGallery()
        } else {
            TransferLog.i(TAG, "[save] no permission, request via ScannerPermissionBus")
            requestStoragePermissionViaBus()
        }
    }

    @Suppress("DEPRECATION")
    private fun saveToPublicPicturesLegacy(bitmap: Bitmap, fileName: String) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Fails if the public Pictures directory is unavailable or cannot be created; mkdirs runs
        // only when the directory is missing.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(dir, fileName)
        // use closes the stream even when compress throws, and that exception reaches the catch in
        // writeQrCodeToGallery. The quality value 100 is ignored for lossless PNG.
        FileOutputStream(file).use { output ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            output.flush()
        }
        // Registers the new file with the media scanner so gallery apps list it; the callback only
        // logs, and the success Toast below does not wait for it.
        MediaScannerConnection.scanFile(
            applicationContext,
            arrayOf(file.absolutePath),
            arrayOf("image/png")
        ) { path, uri ->
            TransferLog.i(TAG, "media scan done path=$path uri=$uri")
        }
        TransferLog.i(TAG, "save qrcode ok (legacy) path=${file.absolutePath}")
        Toast.makeText(this, R.string.scanner_faq_qr_saved, Toast.LENGTH_SHORT).show()
    }

    private fun saveViaMediaStoreQ(bitmap: Bitmap, fileName: String) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written and
            // the flag is reset to 0 below.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )
        if (uri == null) {
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // use returns compress's Boolean, which is never null, so the run block only handles
        // openOutputStream returning null; it then deletes the empty row.
        contentResolver.openOutputStream(uri)?.use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } ?: run {
            contentResolver.delete(uri, null, null)
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // Reuses the ContentValues with only IS_PENDING, so the update publishes the finished
        // image without touching its other columns.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        contentResolver.update(uri, values, null, null)
        TransferLog.i(TAG, "save qrcode ok (Q+) uri=$uri")
        Toast.makeText(this, R.string.scanner_faq_qr_saved, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every save path ends here. The bundled drawable is decoded on each call, and the file name
     * carries the current time in milliseconds so repeated saves get distinct names. Any
     * Throwable, including I/O errors from either writer, becomes a log line and the failure
     * Toast.
     */
    internal fun writeQrCodeToGallery() {
        try {
            val src = BitmapFactory.decodeResource(resources, R.drawable.scanner_faq_customer_qrcode)
            if (src == null) {
                Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
                return
            }
            val fileName = "gallery_kefu_qrcode_${System.currentTimeMillis()}.png"
            // Same threshold as saveQrCodeToGallery, since Q is API 29, the first level above P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStoreQ(src, fileName)
            } else {
                saveToPublicPicturesLegacy(src, fileName)
            }
        } catch (t: Throwable) {
            TransferLog.w(TAG, "save qrcode failed: ${t.message}")
            Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_SAVE_QRCODE_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            TransferLog.i(TAG, "[self] onRequestPermissionsResult granted=$granted")
            if (granted) {
                writeQrCodeToGallery()
            } else {
                Toast.makeText(this, R.string.scanner_faq_qr_save_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showContactDialog() {
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val view = layoutInflater.inflate(R.layout.dialog_faq_contact_qrcode, null)
        dialog.setContentView(view)

        dialog.window?.apply {
            // Transparent window background, so only the inflated layout's own background is
            // drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            // 48dp side margin: at density 3.0 on a 1080 px wide screen that is 144 px, giving a
            // 792 px wide dialog.
            val margin = (48 * resources.displayMetrics.density).toInt()
            setLayout(resources.displayMetrics.widthPixels - 2 * margin, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }

        view.findViewById<TextView>(R.id.btnQrCancel).setOnClickListener { dialog.dismiss() }
        // The dialog closes right after the save starts, so any permission prompt or result Toast
        // appears after it is gone.
        view.findViewById<TextView>(R.id.btnQrSave).setOnClickListener {
            saveQrCodeToGallery()
            dialog.dismiss()
        }
        dialog.show()
    }
}
