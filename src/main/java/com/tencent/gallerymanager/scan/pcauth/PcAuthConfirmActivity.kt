/*
 * Asks the user to approve or reject a PC login identified by a short code from the launching
 * intent, and sends the choice through LoginRepository. Three flags are shared by approve, reject
 * and cancel. submitting blocks double taps while a request is pending, rejectSent keeps a reject
 * from being sent twice, and destroyed lets late callbacks drop out. A successful approve, any
 * reject reply, or cancel closes the page. A failed approve re-enables the buttons.
 */
package com.tencent.gallerymanager.scan.pcauth

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.gallerymanager.util.LogUtil as Logger
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.login.LoginRepository
import com.tencent.gallerymanager.login.PcAuthNavigator
import com.tencent.gallerymanager.login.session.AuthSession
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.util.LinkText
import com.tencent.gallerymanager.util.TextLinkUtil
import com.tencent.gallerymanager.analytics.report.ReportFacade

/**
 * 扫码授权确认页（单 Activity，状态切换）。
 *
 * 状态流转：
 *   loading -> confirm -(approve / reject)-> finish
 */
class PcAuthConfirmActivity : BaseFragmentActivity() {

    private lateinit var btnBack: ImageButton

    private lateinit var layoutLoading: LinearLayout
    private lateinit var layoutConfirm: LinearLayout

    private lateinit var btnApprove: LinearLayout
    private lateinit var btnReject: LinearLayout
    private lateinit var tvApprove: TextView
    private lateinit var tvReject: TextView
    /**
     * 防重复提交：approve/reject 发起请求前置 true，approve 失败回调里置回；
     * 期间所有按钮点击直接 return，避免快速双击触发两次请求。
     */
    private var submitting = false
    /**
     * 页面销毁标记：onDestroy 时置 true，所有异步回调入口先判断此标记，
     * 避免页面已关闭仍去更新 UI。
     */
    @Volatile
    private var destroyed = false
    /** reject 是否已发送或正在发送，避免重复发 */
    private var rejectSent = false

    private lateinit var tvAgreement: TextView

    /**
     * This is filled from the intent in onCreate. The page finishes before any request when the
     * code is blank, so every request sends a non-blank code.
     */
    private var authCode: String = ""

    /**
     * 取消授权：发送 reject 通知 PC 端并关闭页面。
     * 用户点返回按钮、按返回键时走这里。
     */
    private fun cancelAuth() {
        Logger.info(TAG, "用户取消授权确认，发 reject 通知 PC 端")
        // 兜底发送 reject 通知 PC 端，已发送过则跳过
        if (!rejectSent) {
            rejectSent = true
            LoginRepository.rejectPcAuth(authCode, AuthSession.current()) { result ->
                if (result is PcAuthResult.Rejected) {
                    Logger.warn(TAG, "cancel 时 reject 失败: ${result.code()}")
                }
            }
        }
        finish()
    }

    /** 设置底部协议区域（分段:「文字」「可点击链接1」「文字」「可点击链接2」） */
    private fun setupAgreementLinks() {
        val privacyUrl = "https://docs.example/privacy"
        val ruleUrl = "https://docs.example/terms"

        // The four segments are passed in display order; the second and fourth carry the privacy
        // and terms links.
        val seg1 = LinkText(getString(R.string.pc_auth_agreement_prefix))
        val seg2 = LinkText(
            "《${getString(R.string.private_child_am_private)}》",
            privacyUrl, 0, 0
        )
        val seg3 = LinkText(getString(R.string.pc_auth_agreement_and))
        val seg4 = LinkText(
            "《${getString(R.string.private_child_am_use)}》",
            ruleUrl, 0, 0
        )
        TextLinkUtil.setLinkTexts(tvAgreement, seg1, seg2, seg3, seg4)
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        layoutLoading = findViewById(R.id.layoutLoading)
        layoutConfirm = findViewById(R.id.layoutConfirm)
        btnApprove = findViewById(R.id.btnApprove)
        btnReject = findViewById(R.id.btnReject)
        tvApprove = findViewById(R.id.tvApprove)
        tvReject = findViewById(R.id.tvReject)
        tvAgreement = findViewById(R.id.tvAgreement)

        btnBack.setOnClickListener { cancelAuth() }
        btnApprove.setOnClickListener { approve() }
        btnReject.setOnClickListener { reject() }

        setupAgreementLinks()

        // The page starts in the loading layout, and onCreate calls showConfirm right after
        // initViews.
        showLoading(true)
    }

    override fun onBackPressed() {
        // super is not called; cancelAuth closes the page with finish after sending reject.
        cancelAuth()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pc_auth_confirm)

        authCode = intent.getStringExtra("extra_pc_auth_code").orEmpty()
        // orEmpty turns a missing extra into an empty string, so a missing or whitespace-only code
        // ends the page before the views are bound.
        if (authCode.isBlank()) {
            Logger.error(TAG, "缺少短码，直接退出")
            finish()
            return
        }

        val pcGuid = intent.getStringExtra("extra_pc_auth_pc_guid").orEmpty()
        val pcClientIp = intent.getStringExtra("extra_pc_auth_pc_client_ip").orEmpty()

        initViews()
        Logger.info(TAG, "授权确认页打开, codeLen=${authCode.length}, pcClientIp=$pcClientIp, pcGuidLen=${pcGuid.length}")

        showConfirm()
    }

    // ================= 统一校验辅助 =================

    /**
     * 判定当前页面是否已放弃响应回调（onDestroy、isFinishing 或 isDestroyed）。
     * 异步回调入口统一调用此方法，true 时直接 return。
     */
    private fun isPageGone(from: String): Boolean {
        // destroyed covers callbacks that arrive after onDestroy, and isFinishing covers the gap
        // after finish() but before destruction.
        if (destroyed || isFinishing || isDestroyed) {
            Logger.warn(TAG, "[$from] 页面已放弃，忽略回调")
            return true
        }
        return false
    }

    private fun approve() {
        // This shares the submitting flag with reject, so while either request is pending both
        // handlers return at once.
        if (submitting) return
        submitting = true
        setActionsEnabled(false)
        tvApprove.text = getString(R.string.pc_auth_submitting)
        ReportFacade.report(85761)
        LoginRepository.approvePcAuth(authCode, AuthSession.current()) { result ->
            if (isPageGone("approve")) return@approvePcAuth
            when (result) {
                is PcAuthResult.Approved -> {
                    Logger.info(TAG, "approve 成功")
                    ReportFacade.report(85762)
                    android.widget.Toast.makeText(this, R.string.pc_auth_approved, android.widget.Toast.LENGTH_SHORT).show()
                    finish()
                }
                is PcAuthResult.Rejected -> {
                    // On failure the error goes to PcAuthNavigator, and then the flag, buttons and
                    // label are restored so the user can approve again or reject.
                    Logger.error(TAG, "approve 失败: ${result.code()}, reason=${result.reason()}")
                    ReportFacade.report(85763, result.reason())
                    PcAuthNavigator.handleAuthError(this, result.message(), result.code())
                    submitting = false
                    setActionsEnabled(true)
                    tvApprove.text = getString(R.string.pc_auth_approve)
                }
            }
        }
    }

    private fun reject() {
        if (submitting) return
        submitting = true
        setActionsEnabled(false)
        tvReject.text = getString(R.string.pc_auth_submitting)
        // This is set before the request so that a later back press in cancelAuth does not send a
        // second reject.
        rejectSent = true
        LoginRepository.rejectPcAuth(authCode, AuthSession.current()) { result ->
            if (isPageGone("reject")) return@rejectPcAuth
            if (result is PcAuthResult.Rejected) {
                Logger.warn(TAG, "reject 请求失败: ${result.code()}")
            }
            // The page closes whatever the reply; a failed reject is only logged, and submitting
            // is never reset here.
            finish()
        }
    }

    /** 批量启用/禁用按钮，并更新视觉（禁用时半透明） */
    private fun setActionsEnabled(enabled: Boolean) {
        btnApprove.isEnabled = enabled
        btnReject.isEnabled = enabled
        btnApprove.alpha = if (enabled) 1f else 0.5f
        tvApprove.alpha = if (enabled) 1f else 0.7f
        tvReject.alpha = if (enabled) 1f else 0.5f
    }

    private fun showConfirm() {
        // Clears the guard and enables both buttons; this is the only place the confirm layout is
        // shown.
        submitting = false
        showLoading(false)
        setActionsEnabled(true)
    }

    private fun showLoading(loading: Boolean) {
        layoutLoading.visibility = if (loading) View.VISIBLE else View.GONE
        layoutConfirm.visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        // This is set before super.onDestroy so that callbacks arriving during teardown already
        // see the page as gone, and being volatile makes the write visible to other threads.
        destroyed = true
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PcAuthConfirm"
    }
}
