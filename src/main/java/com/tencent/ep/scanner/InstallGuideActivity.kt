/*
 * Shows a link in tvUrl and lets the user copy it to the clipboard or send it through a text
 * share, with each screen show and button click reported to TransferReport first. onCreate wires
 * the buttons, and both the copy and share handlers read the TextView's text at click time. The
 * back button and the back-to-scan button only finish the activity.
 */
package com.tencent.ep.scanner

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R

/**
 * Guides the user to get the PC installer link onto the PC: copy it to the
 * clipboard or share it to WeChat.
 */
internal class InstallGuideActivity : Activity() {

    companion object {
        private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
        private const val WECHAT_SHARE_CHAT_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI"

        /**
         * Launch the guide. Callers that are not an Activity get a new task.
         */
        fun start(context: Context) {
            val intent = Intent(context, InstallGuideActivity::class.java)
            // Android rejects starting an activity from a non-Activity context unless this flag is
            // set.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBarColor(android.graphics.Color.WHITE)
        setContentView(R.layout.activity_install_guide)
        TransferReport.report("tf_guide_install_pc_show")

        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        val btnCopyLink = findViewById<LinearLayout>(R.id.btnCopyLink)
        val btnShare = findViewById<LinearLayout>(R.id.btnShare)
        val btnBackToScan = findViewById<LinearLayout>(R.id.btnBackToScan)
        val tvUrl = findViewById<TextView>(R.id.tvUrl)

        btnBack.setOnClickListener { finish() }

        btnCopyLink.setOnClickListener {
            TransferReport.report("tf_guide_install_pc_copy_link_click")
            // The text is read on each click, so whatever tvUrl shows at that moment is what gets
            // copied.
            copyToClipboard(tvUrl.text.toString())
        }

        btnShare.setOnClickListener {
            TransferReport.report("tf_guide_install_pc_share_filehelper_click")
            shareUrl(tvUrl.text.toString())
        }

        btnBackToScan.setOnClickListener { finish() }
    }

    private fun copyToClipboard(url: String) {
        try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "url" is only the clip's label; the clip's content is the url argument.
            cm.setPrimaryClip(ClipData.newPlainText("url", url))
            // The toast shows only if setPrimaryClip returns; if any step throws, the catch skips
            // the toast and the user gets no feedback.
            Toast.makeText(this, R.string.install_guide_copied, Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            // Clipboard failures are ignored.
        }
    }

    private fun shareUrl(url: String) {
        // Try the WeChat share screen directly; if that throws, fall back to
        // the generic chooser. If the chooser also fails, show a toast.
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }
        try {
            // Copying the intent leaves sendIntent without a component, so the chooser fallback
            // can still list every app that handles ACTION_SEND.
            val directIntent = Intent(sendIntent)
            directIntent.component = ComponentName(WECHAT_PACKAGE_NAME, WECHAT_SHARE_CHAT_ACTIVITY)
            // If WeChat or that activity is missing or not startable, startActivity throws, and
            // control moves to the chooser below.
            startActivity(directIntent)
        } catch (e: Throwable) {
            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.install_guide_share_title)))
            } catch (e1: Throwable) {
                // The toast is reached only when both the direct launch and the chooser have
                // thrown.
                Toast.makeText(this, R.string.install_guide_share_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
