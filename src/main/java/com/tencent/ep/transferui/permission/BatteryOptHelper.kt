/*
 * Decides whether to ask the user to exempt the app from battery optimization, and opens the
 * system screens that do it. requestIgnoreBatteryOptimizations tries the one-tap system dialog
 * first and falls back to openBatteryOptimizationSettings, which in turn falls back to the app
 * details page. Every launch that succeeds calls recordPrompted. shouldPromptUser reads the stored
 * values (declined flag, prompt count, last prompt time) from the same preferences file to limit
 * how often the guide appears. currentVendor and vendorExtraTip pick brand-specific advice text
 * and do not touch the stored prompt state.
 */
package com.tencent.ep.transferui.permission

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.tencent.ep.transfer.log.TransferLog

/**
 * 电池优化白名单引导。
 *
 * - 通过 `Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS` 直接弹出系统确认框，
 *   把当前 App 加入电池优化白名单；若失败，降级到
 *   `Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS`，再失败则打开应用详情页。
 * - 使用 SharedPreferences 记录"用户已拒绝"/"累计弹出次数"/"上一次弹出时间"，
 *   避免反复打扰用户。
 * - 通过 PowerManager.isIgnoringBatteryOptimizations 检查是否已在白名单，
 *   已在白名单则不再弹。
 */
object BatteryOptHelper {

    private const val TAG = "BatteryOptHelper"
    /**
     * All three keys below live in this one preferences file, which sp() opens through the
     * application context.
     */
    private const val SP_NAME = "transfer_sdk_perm"

    private const val KEY_USER_DECLINED = "battery_opt_user_declined"
    private const val KEY_PROMPT_COUNT = "battery_opt_prompt_count"
    private const val KEY_LAST_PROMPTED_AT = "battery_opt_last_prompted_at"

    /**
     * 弹窗累计上限：超过此值不再自动触发。
     */
    private const val MAX_PROMPT_COUNT = 5

    /**
     * 两次弹窗之间的最小间隔（毫秒）：避免短时间内被反复打扰。
     */
    private const val MIN_PROMPT_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000 // 7 天

    /**
     * 厂商标签：用于选择厂商专属的补充说明。
     */
    enum class Vendor {
        XIAOMI,  // MIUI / 小米 / 红米
        HUAWEI,  // EMUI / HarmonyOS
        HONOR,   // MagicOS
        OPPO,    // OPPO / OnePlus / realme
        VIVO,    // vivo / iQOO
        MEIZU,   // Flyme
        SAMSUNG, // One UI
        OTHER,   // 其他 / 原生 Android
    }

    /**
     * 当前设备品牌分类。
     */
    fun currentVendor(): Vendor {
        // A null BRAND or MANUFACTURER becomes an empty string, so the contains checks below never
        // see null.
        val brand = Build.BRAND?.lowercase().orEmpty()
        val manufacturer = Build.MANUFACTURER?.lowercase().orEmpty()
        val joined = "$brand $manufacturer"
        return when {
            // Branches are tested in order and the first match wins. For example, brand "redmi"
            // with manufacturer "xiaomi" gives XIAOMI. "mi" must equal the whole trimmed brand
            // because a substring test on "mi" would match unrelated names.
            joined.contains("xiaomi") || joined.contains("redmi") || brand.trim() == "mi" -> Vendor.XIAOMI
            joined.contains("huawei") -> Vendor.HUAWEI
            // Because HUAWEI is tested first, a device whose joined string contains both "huawei"
            // and "honor" is classed as HUAWEI.
            joined.contains("honor") -> Vendor.HONOR
            joined.contains("oppo") || joined.contains("oneplus") || joined.contains("realme") -> Vendor.OPPO
            joined.contains("vivo") || joined.contains("iqoo") -> Vendor.VIVO
            joined.contains("meizu") -> Vendor.MEIZU
            joined.contains("samsung") -> Vendor.SAMSUNG
            else -> Vendor.OTHER
        }
    }

    /**
     * 当前 App 是否已经在系统电池优化白名单中。
     * <p>Android 6.0 以前默认无限制，直接返回 true。</p>
     */
    @SuppressLint("NewApi")
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Below API 23 this returns true, so shouldPromptUser never prompts on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return runCatching {
            val pm = context.applicationContext
                .getSystemService(Context.POWER_SERVICE) as? PowerManager
            // A missing PowerManager yields false, meaning "not whitelisted", so the other checks
            // in shouldPromptUser still run.
            pm?.isIgnoringBatteryOptimizations(context.packageName) ?: false
        }.getOrElse {
            TransferLog.w(TAG, "isIgnoringBatteryOptimizations failed: ${it.message}")
            false
        }
    }

    /**
     * 拉起系统「电池优化白名单」设置页（用户可手动选择"不限制"）。
     * <p>这是降级路径：一键弹窗加白失败时使用。</p>
     */
    fun openBatteryOptimizationSettings(context: Context): Boolean {
        return runCatching {
            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                // NEW_TASK lets the context be a non-Activity such as the application context;
                // without it, startActivity from such a context throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // Opening this settings list counts as a prompt, the same as the one-tap dialog.
            recordPrompted(context)
            true
        }.getOrElse {
            TransferLog.w(TAG, "openBatteryOptimizationSettings failed: ${it.message}")
            // 该 Action 不可用时：兜底打开应用详情页。
            runCatching {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                recordPrompted(context)
                true
            }.getOrElse { itx ->
                TransferLog.w(TAG, "openApplicationDetails failed: ${itx.message}")
                // False only when both this settings page and the app details page failed to
                // launch.
                false
            }
        }
    }

    /**
     * 触发系统一键加白：弹出"是否允许忽略电池优化"确认框。
     * <p>拉起失败时自动降级到 {@link #openBatteryOptimizationSettings(Context)}。</p>
     *
     * @return true 表示拉起/降级拉起成功；false 表示 Android 6.0 以前或连降级路径都失败
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(context: Context): Boolean {
        // Below API 23 this returns false without opening anything or recording a prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        return runCatching {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                // The package URI tells the system dialog which app to exempt.
                data = Uri.parse("package:${context.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // Reached only if startActivity did not throw. The fallback records its own prompt, so
            // one call records at most one prompt.
            recordPrompted(context)
            true
        }.getOrElse {
            TransferLog.w(TAG, "requestIgnoreBatteryOptimizations failed: ${it.message}")
            // The fallback's true/false becomes this method's result.
            openBatteryOptimizationSettings(context)
        }
    }

    /**
     * 记录"用户拒绝/主动跳过"。之后 {@link #shouldPromptUser(Context)} 不再返回 true。
     */
    fun recordUserDeclined(context: Context) {
        // The flag stops shouldPromptUser at check ② until resetUserDeclined clears it.
        sp(context).edit().putBoolean(KEY_USER_DECLINED, true).apply()
    }

    /**
     * 清除"用户拒绝"标记，允许重新引导。
     */
    fun resetUserDeclined(context: Context) {
        // Only the flag is cleared. The prompt count and timestamp stay, so the count cap and the
        // 7-day interval still apply.
        sp(context).edit().putBoolean(KEY_USER_DECLINED, false).apply()
    }

    /**
     * 是否应自动拉起"电池优化白名单"引导。
     *
     * 综合 4 个判定维度（任一不满足即返回 false）。
     */
    fun shouldPromptUser(context: Context): Boolean {
        // ① 已在白名单 → 无需再弹
        if (isIgnoringBatteryOptimizations(context)) {
            TransferLog.d(TAG, "shouldPromptUser=false, reason=already-in-whitelist（已加入电池优化白名单，无需再弹）")
            return false
        }
        val sp = sp(context)
        // ② 用户已明确拒绝 → 永久静默
        if (sp.getBoolean(KEY_USER_DECLINED, false)) {
            TransferLog.d(TAG, "shouldPromptUser=false, reason=user-declined（用户之前点过『暂不』）")
            return false
        }
        // ③ 累计弹窗次数达上限 → 永久静默（即便用户没明确拒绝也不再骚扰）
        val promptCount = sp.getInt(KEY_PROMPT_COUNT, 0)
        // With count 5 and a limit of 5, this returns false permanently. Only writes to
        // KEY_PROMPT_COUNT could change that.
        if (promptCount >= MAX_PROMPT_COUNT) {
            TransferLog.d(TAG, "shouldPromptUser=false, reason=max-count-reached（累计已弹 $promptCount 次 >= $MAX_PROMPT_COUNT）")
            return false
        }
        // ④ 距上次弹窗间隔过短 → 本次跳过
        val lastPromptedAt = sp.getLong(KEY_LAST_PROMPTED_AT, 0L)
        // With no stored time the default 0 makes sinceLastMs the current epoch time, far above 7
        // days, so the first prompt passes. A clock set backwards makes the value negative, which
        // counts as throttled.
        val sinceLastMs = System.currentTimeMillis() - lastPromptedAt
        if (sinceLastMs < MIN_PROMPT_INTERVAL_MS) {
            // Integer division yields whole minutes; for example, 90,000,000 ms is logged as 1500.
            TransferLog.d(TAG, "shouldPromptUser=false, reason=throttled（距上次仅 ${sinceLastMs / 1000 / 60} 分钟，< 7 天）")
            return false
        }
        // True only when all four checks above have passed.
        TransferLog.d(TAG, "shouldPromptUser=true, count=$promptCount, sinceLastMin=${sinceLastMs / 1000 / 60}")
        return true
    }

    /**
     * 当前厂商的「电池优化」补充说明文案，
     * 帮助用户在加白名单之外做厂商专属的额外调整。
     */
    fun vendorExtraTip(): String = when (currentVendor()) {
        Vendor.XIAOMI -> "MIUI 用户：还需要在「设置 → 应用设置 → 应用管理 → 相册管家 → 自启动」里打开「自启动」开关，并在「省电策略」里选择「无限制」。"
        Vendor.HUAWEI -> "EMUI/HarmonyOS 用户：还需要在「设置 → 应用 → 应用启动管理 → 相册管家」里关闭「自动管理」，并允许「后台活动」。"
        Vendor.HONOR -> "MagicOS 用户：还需要在「设置 → 应用和服务 → 应用启动管理 → 相册管家」里关闭「自动管理」，并允许「后台活动」。"
        Vendor.OPPO -> "ColorOS 用户：还需要在「设置 → 电池 → 应用电池管理 → 相册管家」里允许「后台活动」，并在「自启动」里允许自启动。"
        Vendor.VIVO -> "OriginOS/Funtouch 用户：还需要在「设置 → 电池 → 后台耗电管理 → 相册管家」里允许「后台高耗电」，并允许「自启动」。"
        Vendor.MEIZU -> "Flyme 用户：还需要在「手机管家 → 权限管理 → 后台管理 → 相册管家」里选择「保持运行」。"
        Vendor.SAMSUNG -> "One UI 用户：建议在「设置 → 设备维护 → 电池 → 应用程序电源管理 → 自动停用未使用的应用程序」里关闭，并把相册管家加入「永不休眠」。"
        // Any brand not matched in currentVendor gets this generic tip.
        Vendor.OTHER -> "如果备份在锁屏一段时间后被中断，请到系统「设置 → 电池/省电」里把「相册管家」设为「不优化」或「允许后台运行」。"
    }

    /**
     * Each call looks up the preferences again instead of caching them in a field.
     */
    private fun sp(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * 记录一次"已主动弹/降级拉起"：累计次数 +1，刷新时间戳。
     */
    fun recordPrompted(context: Context) {
        val sp = sp(context)
        // A missing key reads as 0, so the first recorded prompt stores 1.
        val newCount = sp.getInt(KEY_PROMPT_COUNT, 0) + 1
        // The timestamp and the count are written together in one edit, and the write is committed
        // asynchronously by apply.
        sp.edit()
            .putLong(KEY_LAST_PROMPTED_AT, System.currentTimeMillis())
            .putInt(KEY_PROMPT_COUNT, newCount)
            .apply()
    }
}
