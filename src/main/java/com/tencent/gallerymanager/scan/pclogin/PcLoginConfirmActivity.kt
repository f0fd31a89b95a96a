/*
 * Shows a confirmation screen for a short code from a PC client, where the signed-in user approves
 * or rejects it in a login or vault variant chosen from the intent. onCreate reads the extras and
 * closes at once on a blank code. Otherwise it binds the current account's nickname, avatar and
 * type icon, wires the buttons and starts a main-thread timer of expireIn seconds. approve and
 * reject share the submitting flag, stop the timer and disable the buttons before calling
 * LoginRepository. Their callbacks go through dropIfStale, which relies on pageReleased being set
 * in onDestroy.
 */
package com.tencent.gallerymanager.scan.pclogin

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tencent.gallerymanager.util.LogUtil as Logger
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.login.LoginRepository
import com.tencent.gallerymanager.login.PcAuthNavigator
import com.tencent.gallerymanager.login.session.AuthSession
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager

/**
 * 确认扫码页
 *
 * 携带短码进入本页，由用户确认或拒绝 PC 端的请求（登录场景 / vault 场景）。
 *
 * 场景行为：
 *   - 首次进入上报 85768
 *   - 点确认上报 85769，点拒绝 / 按返回上报 85770
 *   - expire_in 到期只记录超时
 */
class PcLoginConfirmActivity : BaseFragmentActivity() {

    /**
     * Taken from extra_code and sent unchanged with every approve or reject request.
     */
    private lateinit var code: String

    /** 是否 vault 场景（extra_scene 为 vault） */
    private var vaultScene = false

    /**
     * Seconds until the timer fires; onCreate replaces missing, zero or negative values with 60.
     */
    private var expireIn: Int = 60

    /**
     * Blocks double taps and blocks approve and reject from overlapping; it is cleared only when
     * approve fails, because every other outcome finishes the page.
     */
    private var submitting = false

    /**
     * Volatile so the write in onDestroy is visible to whichever thread runs a repository
     * callback.
     */
    @Volatile
    private var pageReleased = false

    private lateinit var approveButton: LinearLayout
    private lateinit var rejectButton: LinearLayout
    private lateinit var approveText: TextView
    private lateinit var rejectText: TextView
    private lateinit var descText: TextView
    private lateinit var avatarView: ImageView
    private lateinit var nicknameView: TextView
    private lateinit var accountTypeIcon: ImageView

    /**
     * Bound to the main looper so onTimeout runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 确认按钮文案：vault 场景与登录场景使用不同文案 */
    private fun approveLabelRes(): Int =
        if (vaultScene) R.string.pc_login_vault_approve else R.string.pc_login_approve

    /**
     * A single shared Runnable, so removeCallbacks in cancelTimeout finds the pending post.
     */
    private val timeoutTask = Runnable { onTimeout() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pc_login_confirm)

        code = intent.getStringExtra("extra_code").orEmpty()
        val pcGuid = intent.getStringExtra("extra_pc_guid").orEmpty()
        val pcClientIp = intent.getStringExtra("extra_pc_client_ip").orEmpty()
        // takeIf yields null for values at or below zero and the elvis falls back to 60, so -5
        // becomes 60 while 30 stays 30.
        expireIn = intent.getIntExtra("extra_expire_in", 60).takeIf { it > 0 } ?: 60

        // 缺 scene 默认按登录场景处理
        val scene = intent.getStringExtra("extra_scene").orEmpty()
        // Only a case-insensitive vault, such as VAULT, selects the vault texts; any other or
        // empty value keeps the login scene.
        vaultScene = "vault".equals(scene, ignoreCase = true)

        // Only the lengths of the code, GUID and IP are logged, and the scene is cut to 32
        // characters.
        Logger.i("PcLoginConfirm", "onCreate, codeLen=${code.length}, pcGuidLen=${pcGuid.length}, " +
            "pcIpLen=${pcClientIp.length}, expireIn=$expireIn, scene=${scene.take(32)}")

        // Returning here skips view binding, the first report and the timer; the methods below
        // read the lateinit views set after this point.
        if (code.isBlank()) {
            Logger.w("PcLoginConfirm", "缺少短码，直接关闭")
            finish()
            return
        }

        approveButton = findViewById(R.id.btnApprove)
        rejectButton = findViewById(R.id.btnReject)
        approveText = findViewById(R.id.tvApprove)
        rejectText = findViewById(R.id.tvReject)
        descText = findViewById(R.id.tvDesc)
        avatarView = findViewById(R.id.ivAvatar)
        nicknameView = findViewById(R.id.tvNickname)
        accountTypeIcon = findViewById(R.id.ivAccountType)

        // The login scene keeps the layout's default texts, and approveLabelRes picks the matching
        // label when a failed approve restores it.
        if (vaultScene) {
            descText.setText(R.string.pc_login_vault_confirm_desc)
            approveText.setText(R.string.pc_login_vault_approve)
        }

        bindAccountInfo()

        // The back button, the system back key and the reject button all lead to reject, so each
        // is reported as a rejection.
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { reject() }
        approveButton.setOnClickListener { approve() }
        rejectButton.setOnClickListener { reject() }

        ReportFacade.report(85768)
        startTimeout()
    }

    private fun bindAccountInfo() {
        val info = AccountInfoManager.getInstance()
        nicknameView.text = info.nickname.orEmpty()
        val avatarUrl = info.headUrl.orEmpty()
        // With a non-blank URL, Glide shows the default avatar while loading and on error;
        // otherwise the default is set directly.
        if (avatarUrl.isNotBlank()) {
            Glide.with(this)
                .load(avatarUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.account_default)
                .error(R.mipmap.account_default)
                .into(avatarView)
        } else {
            avatarView.setImageResource(R.mipmap.account_default)
        }
        accountTypeIcon.setImageResource(
            if (info.isWxLoggedIn) R.drawable.icon_account_wx_flat
            else R.drawable.icon_account_qq_flat
        )
    }

    override fun onBackPressed() {
        reject()
    }

    private fun approve() {
        if (submitting) return
        submitting = true
        // Stopped so it cannot fire while the request is pending; it restarts only after a
        // failure.
        cancelTimeout()
        setButtonsEnabled(false)
        approveText.text = getString(R.string.pc_login_submitting)
        ReportFacade.report(85769)

        LoginRepository.approve(code, AuthSession.current()) { result ->
            // 接口回调可能晚于页面关闭；页面已释放则整条收口丢弃，不动 UI、不发 Toast、不 finish
            if (dropIfStale("approve")) return@approve
            // On success, submitting stays true and the buttons stay disabled, so no second
            // request can start during the one-second pause before finish.
            when (result) {
                is LoginResult.LoginSuccess -> {
                    Logger.i("PcLoginConfirm", "approve 成功")
                    approveText.text = getString(R.string.pc_login_success)
                    cancelTimeout()
                    PcAuthNavigator.showTip("登录成功", icon = R.drawable.icon_tips_green)
                    window.decorView.postDelayed({
                        // Checked again because the page may be destroyed within that second.
                        if (!pageReleased) finish()
                    }, 1000L)
                }
                is LoginResult.LoginFailure -> {
                    Logger.e("PcLoginConfirm", "approve 失败: ${result.reason}")
                    PcAuthNavigator.showError(this, result.code, result.reason)
                    // Resetting the flag, buttons and label and starting a fresh full expireIn
                    // timer lets the user try again.
                    submitting = false
                    setButtonsEnabled(true)
                    approveText.setText(approveLabelRes())
                    startTimeout()
                }
            }
        }
    }

    private fun reject() {
        if (submitting) return
        submitting = true
        cancelTimeout()
        setButtonsEnabled(false)
        rejectText.text = getString(R.string.pc_login_submitting)
        ReportFacade.report(85770)

        LoginRepository.reject(code, AuthSession.current()) { result ->
            if (dropIfStale("reject")) return@reject
            // The page finishes whether the reject request succeeded or failed; a failure is only
            // logged.
            if (result is LoginResult.LoginFailure) {
                Logger.w("PcLoginConfirm", "reject 请求失败: ${result.reason}")
            }
            finish()
        }
    }

    private fun onTimeout() {
        Logger.i("PcLoginConfirm", "确认窗口超时（expireIn=$expireIn")
        // 超时只记录日志并取消计时，不关闭页面
        cancelTimeout()
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        approveButton.isEnabled = enabled
        rejectButton.isEnabled = enabled
        // Only the approve button is dimmed to half opacity; the reject button changes only its
        // enabled state.
        approveButton.alpha = if (enabled) 1f else 0.5f
    }

    private fun startTimeout() {
        cancelTimeout()
        // expireIn is in seconds, so 60 becomes 60000 ms; the cancel before it keeps at most one
        // post pending.
        handler.postDelayed(timeoutTask, expireIn * 1000L)
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutTask)
    }

    /**
     * 异步结果到达时校验页面是否已被释放/结束。
     * @return true 表示应丢弃本次结果
     */
    private fun dropIfStale(where: String): Boolean {
        // isFinishing and isDestroyed cover a page closed by finish or by the system, while
        // pageReleased carries the onDestroy state across threads.
        if (pageReleased || isFinishing || isDestroyed) {
            Logger.w("PcLoginConfirm", "$where 结果迟到，页面已放弃，忽略")
            return true
        }
        return false
    }

    override fun onDestroy() {
        // Set before super.onDestroy so that any callback arriving afterwards is dropped.
        pageReleased = true
        cancelTimeout()
        super.onDestroy()
    }
}
