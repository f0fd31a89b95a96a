/*
 * Decides whether to show a dialog that urges the user to add the app to the battery-optimization
 * whitelist and to enable auto-start and background running, then builds and shows it. showForced
 * goes straight to showInternal with force = true. showIfNeeded first checks the whitelist state,
 * the registered guide's two checks and BatteryOptHelper.shouldPromptUser, and only then calls
 * showInternal. showInternal reads all three states again, picks one primary action, and records
 * the user's choice through BatteryOptHelper. Every path that returns false calls onDismiss, and a
 * shown dialog calls it from its dismiss listener, so the caller gets a callback whether or not a
 * dialog appears.
 */
package com.tencent.ep.transferui.permission

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog

/**
 * 后台保活权限引导弹窗。
 *
 * 关注两项权限：**系统电池优化白名单** + **厂商自启与后台运行**（由 [PermissionGuideRegistry] 提供）。
 *  - 用户点主按钮：调用 [BatteryOptHelper.recordPrompted] 记为已提示，并跳转到对应设置；
 *  - 用户点「暂不」：调用 [BatteryOptHelper.recordUserDeclined]。
 *
 * 厂商权限检测由宿主通过 [PermissionGuideRegistry.register] 注册；
 * 未注册时使用 [DefaultExternalPermissionGuide]。
 *
 * 权限说明用 SpannableString 加粗厂商提示。
 */
object BackgroundPermissionGuideDialog {

    private const val TAG = "BgPermGuideDialog"

    /**
     * 触发式弹窗（用户主动点击入口）。
     *
     * 注意：本方法**不做 `shouldPromptUser` 检查**，只要 activity 未在结束中就会弹窗。
     *
     * @param activity 触发方 Activity
     * @param trigger 触发来源（仅用于日志）
     * @param onDismiss 弹窗关闭或未显示时的回调
     * @return true 弹窗已显示；false 因 activity 正在结束 / 异常非阻塞失败
     */
    fun showForced(
        activity: Activity,
        trigger: String = "manual",
        onDismiss: (() -> Unit)? = null
    ): Boolean {
        // A finishing activity cannot host the dialog, so the caller is called back right away
        // instead of waiting for a dismissal that will never come.
        if (activity.isFinishing) {
            onDismiss?.invoke()
            return false
        }
        return showInternal(activity, trigger, force = true, onDismiss = onDismiss)
    }

    /**
     * 自动入口：被动触发点调用本方法。
     *
     * Gate 逻辑：
     *  1. 电池白名单已生效 → 看厂商条目：全部 ok 或均无法检测 → 跳过；否则走 showInternal(force=false)
     *  2. 电池白名单未生效 → 先问 [BatteryOptHelper.shouldPromptUser]：
     *     - false → 跳过；
     *     - true → 弹窗
     *
     * @param activity 触发方 Activity
     * @param trigger 触发来源（仅用于日志）
     * @param onDismiss 弹窗被用户关闭 / 跳过时的回调
     * @return true 弹窗已显示；false 未显示（不需要 / 已知情 / activity 正在结束 / 异常非阻塞失败）
     */
    fun showIfNeeded(
        activity: Activity,
        trigger: String = "",
        onDismiss: (() -> Unit)? = null
    ): Boolean {
        if (activity.isFinishing) {
            onDismiss?.invoke()
            return false
        }

        // This first read only gates the decision; showInternal reads the state again, so a change
        // in between is reflected in the dialog.
        val batteryOk = BatteryOptHelper.isIgnoringBatteryOptimizations(activity)
        TransferLog.d(TAG, "showIfNeeded: batteryWhitelisted=$batteryOk, trigger=$trigger")
        // 电池优化白名单已生效时，厂商条目需单独判断；否则沿用 shouldPromptUser 决策。
        if (batteryOk) {
            // The default guide is registered only inside showInternal, so this may be null; both
            // checks then become null and hit the "undetectable" skip below.
            val guide = PermissionGuideRegistry.get()
            val autoStart = guide?.hasAutoStartPermission(activity)
            val bgRun = guide?.hasBackgroundRunPermission(activity)
            // Both skips need both values to agree; for example autoStart = true with bgRun = null
            // matches neither, so the dialog is shown.
            if (autoStart == true && bgRun == true) {
                TransferLog.d(TAG, "skip: battery+vendor all OK, trigger=$trigger")
                onDismiss?.invoke()
                return false
            }
            if (autoStart == null && bgRun == null) {
                // 宿主未注册 / 两项均无法检测 → 视为无须打扰
                TransferLog.d(TAG, "skip: battery OK & vendor permissions undetectable, trigger=$trigger")
                onDismiss?.invoke()
                return false
            }
            TransferLog.d(TAG, "show: battery OK but vendor permission missing (autoStart=$autoStart, bgRun=$bgRun)")
            return showInternal(activity, trigger, force = false, onDismiss = onDismiss)
        }
        // When not whitelisted, vendor states are not checked here at all; BatteryOptHelper alone
        // decides whether asking again is allowed.
        if (!BatteryOptHelper.shouldPromptUser(activity)) {
            TransferLog.d(TAG, "skip: shouldPromptUser=false, trigger=$trigger")
            onDismiss?.invoke()
            return false
        }
        return showInternal(activity, trigger, force = false, onDismiss = onDismiss)
    }

    /**
     * Shared by both entry points; force only disables the "all granted" skip, and all later logic
     * is identical.
     */
    private fun showInternal(
        activity: Activity,
        trigger: String,
        force: Boolean,
        onDismiss: (() -> Unit)? = null
    ): Boolean {
        try {
            // Fallback used when the host has registered nothing; the registry is queried again on
            // the next line rather than the default being assumed.
            if (PermissionGuideRegistry.get() == null) {
                PermissionGuideRegistry.register(DefaultExternalPermissionGuide)
                TransferLog.d(TAG, "no host guide registered, using DefaultExternalPermissionGuide")
            }
            val guide = PermissionGuideRegistry.get()
            val batteryOk = BatteryOptHelper.isIgnoringBatteryOptimizations(activity)
            val autoStart = guide?.hasAutoStartPermission(activity)
            val bgRun = guide?.hasBackgroundRunPermission(activity)

            // With force = true and everything granted, this is passed over and the dialog falls
            // through to the acknowledge-only button.
            if (!force && batteryOk && autoStart == true && bgRun == true) {
                TransferLog.d(TAG, "skip: all permissions OK, trigger=$trigger")
                onDismiss?.invoke()
                return false
            }

            val message = buildMessage(batteryOk, autoStart, bgRun)

            val primaryLabel: String
            val onPrimary: () -> Unit
            // Only one setting is offered as the primary action, in the order battery, auto-start,
            // background run. For example, batteryOk = true, autoStart = null and bgRun = false
            // picks the auto-start branch with the "view settings" label, because null is not
            // true.
            when {
                !batteryOk -> {
                    primaryLabel = "去开启电池优化白名单"
                    onPrimary = { BatteryOptHelper.requestIgnoreBatteryOptimizations(activity) }
                }
                // With no guide, unknown vendor states skip both vendor branches and end in the
                // acknowledge-only case.
                autoStart != true && guide != null -> {
                    // 拿不到true要把措辞调整下
                    primaryLabel = if (autoStart == false) {
                        "去开启自启动权限"
                    } else {
                        "去查看自启动设置"
                    }
                    // This runs later, on a button click, outside showInternal's try block, so
                    // failures to open settings must be caught here.
                    onPrimary = {
                        try {
                            guide.openAutoStartSettings(activity)
                            // 用户主动进入设置页也记为已提示
                            BatteryOptHelper.recordPrompted(activity)
                        } catch (t: Throwable) {
                            TransferLog.w(TAG, "openAutoStartSettings failed: ${t.message}")
                            // If the settings page can't be opened, the user is told to enable it
                            // by hand.
                            Toast.makeText(
                                activity,
                                "无法打开自启动设置，请手动到「设置」中开启",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                bgRun != true && guide != null -> {
                    primaryLabel = if (bgRun == false) {
                        "去开启后台运行"
                    } else {
                        "去查看后台运行设置"
                    }
                    onPrimary = {
                        try {
                            guide.openBackgroundRunSettings(activity)
                            BatteryOptHelper.recordPrompted(activity)
                        } catch (t: Throwable) {
                            TransferLog.w(TAG, "openBackgroundRunSettings failed: ${t.message}")
                            Toast.makeText(
                                activity,
                                "无法打开后台运行设置，请手动开启",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                else -> {
                    primaryLabel = "我知道了"
                    onPrimary = { /* nothing */ }
                }
            }

            // Cancelable means back or an outside tap closes the dialog without recording either a
            // prompt or a decline; only the dismiss listener runs.
            AlertDialog.Builder(activity)
                .setTitle("开启后台保活，避免备份中断")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(primaryLabel) { dialog, _ ->
                    TransferLog.i(TAG, "user clicked primary: $primaryLabel, trigger=$trigger")
                    // 用户看过弹窗并点击主按钮，记为已提示
                    BatteryOptHelper.recordPrompted(activity)
                    // recordPrompted has already run; the vendor actions call it again only after
                    // their settings page opens.
                    onPrimary.invoke()
                    // Dismissing fires the dismiss listener, which is where onDismiss is delivered
                    // for the button paths.
                    dialog.dismiss()
                }
                .setNegativeButton("暂不") { dialog, _ ->
                    TransferLog.i(TAG, "user declined, trigger=$trigger")
                    // 用户暂不：记下拒绝
                    BatteryOptHelper.recordUserDeclined(activity)
                    // Decline is recorded before dismissing; the dismiss listener then calls
                    // onDismiss.
                    dialog.dismiss()
                }
                .setOnDismissListener {
                    TransferLog.d(TAG, "dialog dismissed, trigger=$trigger")
                    onDismiss?.invoke()
                }
                .show()

            TransferLog.i(TAG, "shown: trigger=$trigger, batteryOk=$batteryOk, autoStart=$autoStart, bgRun=$bgRun")
            // Returning true means the dialog was shown; the caller's onDismiss comes later, from
            // the listener.
            return true
        } catch (t: Throwable) {
            // 禁止业务中断：任何异常一律吞掉，至少让业务继续
            TransferLog.w(TAG, "showInternal failed: ${t.message}", t)
            // Failures in registry access, permission checks or dialog creation end here, and the
            // caller still gets its callback.
            onDismiss?.invoke()
            return false
        }
    }

    /**
     * Builds an intro, one status line for each of the three settings, and the bold vendor tip; a
     * null state is shown as "?" with advice to check by hand.
     */
    private fun buildMessage(
        batteryOk: Boolean,
        autoStart: Boolean?,
        bgRun: Boolean?
    ): CharSequence {
        val sb = SpannableStringBuilder()
        sb.append("为了让手机和电脑之间的连接保持稳定，备份不会因锁屏或长时间后台被系统中断，建议完成下面的设置：\n\n")
        // 状态行：✓ 已开启 / ✗ 未开启
        sb.append(if (batteryOk) "✓ 系统电池优化：已加入白名单\n"
            else "✗ 系统电池优化：未加入白名单（强烈建议开启）\n")
        sb.append(
            when (autoStart) {
                true -> "✓ 自启动权限：已开启\n"
                false -> "✗ 自启动权限：未开启（强烈建议开启）\n"
                null -> "? 自启动权限：无法自动检测，建议手动确认开启\n"
            }
        )
        sb.append(
            when (bgRun) {
                true -> "✓ 后台运行：已允许\n"
                false -> "✗ 后台运行：未允许（建议开启）\n"
                null -> "? 后台运行：无法自动检测，建议手动确认开启\n"
            }
        )
        sb.append("\n")
        // 厂商定制提示（加粗）
        val startPos = sb.length
        sb.append(BatteryOptHelper.vendorExtraTip())
        // The span starts where the tip begins, so only the vendor tip is bold, not the status
        // lines above it.
        sb.setSpan(StyleSpan(Typeface.BOLD), startPos, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return sb
    }
}
