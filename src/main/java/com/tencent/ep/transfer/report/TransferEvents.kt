/*
 * Holds the analytics event names, parameter keys and fixed value sets for the transfer feature,
 * plus stateless helpers that turn raw inputs into report-ready strings. The numeric formatters
 * return MB, MB/s or seconds with two decimals under Locale.US. dimOf builds the single
 * semicolon-separated "dimension" string, and the scene and scan-funnel helpers wrap it. The
 * reason normalizers collapse free-form failure data into small vocabularies:
 * normalizeFunnelReason matches the SUB_ values declared here, and
 * normalizeSendToPhoneScanFailReason falls back to normalizePairFailReason. No state is kept, so
 * the helpers can be called in any order.
 */
package com.tencent.ep.transfer.report

import java.util.Locale

/**
 * 埋点事件与参数常量。
 */
object TransferEvents {
    /**
     * All event names here share the tf_ prefix and lowercase snake case; a new name should follow
     * the same shape and stay distinct from every existing value.
     */
    const val WEBRTC_FAIL = "tf_webrtc_fail"
    const val SERVER_DISCONNECTED = "tf_server_disconnected"
    const val SERVER_CONNECTED = "tf_server_connected"

    // PC HTTPS（REST）
    const val PROTO_HTTPS_UPLOAD_RESULT = "tf_proto_https_upload_result"

    // REST 批次：batch-start / batch-complete 结果。
    const val PROTO_HTTPS_BATCH_START_RESULT = "tf_proto_https_batch_start_result"
    const val PROTO_HTTPS_BATCH_COMPLETE_RESULT = "tf_proto_https_batch_complete_result"
    const val PROTO_HTTPS_HEAD_PROBE_RESULT = "tf_proto_https_head_probe_result"
    const val PROTO_HTTPS_HEALTH_CHECK_RESULT = "tf_proto_https_health_check_result"
    const val PROTO_HTTPS_MANIFEST_SYNC_RESULT = "tf_proto_https_manifest_sync_result"
    const val PROTO_HTTPS_RESTORE_DOWNLOAD_RESULT = "tf_proto_https_restore_download_result"
    const val PROTO_HTTPS_RESTORE_LIST_RESULT = "tf_proto_https_restore_list_result"
    const val PROTO_HTTPS_TLS_PIN_RESULT = "tf_proto_https_tls_pin_result"

    // 同步任务
    const val COPY_LINK_CLICK_NEW = "tf_copy_link_click_new"
    const val TRY_NOW_CLICK = "tf_try_now_click"
    const val UPGRADE_TIPS_DOWNLOAD_CLICK_NEW = "tf_upgrade_tips_download_click_new"

    const val FUNNEL_CLICK_NEW = "tf_funnel_click_new"
    const val HOME_SCAN_CLICK_NEW = "tf_home_scan_click_new"

    /** 扫码弹框曝光。 */
    const val SCAN_SHOW_NEW = "tf_scan_show_new"

    /** 升级弹窗样式曝光。 */
    const val UPGRADE_TIPS_SHOW_NEW = "tf_upgrade_tips_show_new"

    const val START_CLICK_NEW = "tf_start_click_new"

    const val TRANS_START_NEW = "tf_trans_start_new"
    const val PAIR_START_NEW = "tf_pair_start_new"
    const val PAIR_SUCCESS_NEW = "tf_pair_success_new"
    const val PAIR_FAIL_NEW = "tf_pair_fail_new"
    const val TRANS_PART_SUCCESS_NEW = "tf_trans_part_success_new"
    const val TRANS_ALL_SUCCESS_NEW = "tf_trans_all_success_new"
    const val TRANS_FAIL_NEW = "tf_trans_fail_new"
    const val TRANS_BACKGROUND_NEW = "tf_trans_background_new"
    const val CONNECT_SUCCESS_SHOW_NEW = "tf_connect_success_show_new"
    const val DONE_SHOW_NEW = "tf_done_show_new"

    const val GUIDE_INSTALL_PC_SHOW = "tf_guide_install_pc_show"
    const val GUIDE_INSTALL_PC_COPY_LINK_CLICK = "tf_guide_install_pc_copy_link_click"
    const val GUIDE_INSTALL_PC_SHARE_FILEHELPER_CLICK = "tf_guide_install_pc_share_filehelper_click"
    const val COPY_DOWNLOAD_URL_CLICK = "tf_copy_download_url_click"
    const val SHARE_DOWNLOAD_URL_CLICK = "tf_share_download_url_click"

    const val REMIND_CLICK = "tf_remind_click"

    const val REMIND_EXPO = "tf_remind_expo"

    const val REMIND_CHOOSE = "tf_remind_choose"

    const val REMIND_RESULT = "tf_remind_result"

    const val TRANSFER_START = "tf_transfer_start"
    const val BACKUP_START = "tf_backup_start"
    const val BACKUP_PROGRESS = "tf_backup_progress"
    const val BACKUP_COMPLETE = "tf_backup_complete"
    const val BACKUP_FAIL = "tf_backup_fail"
    const val AUTO_BACKUP_NEW_PHOTO_DETECTED = "tf_auto_backup_new_photo_detected"

    //  任务中点位
    const val TRANSFERRING_PAGE_SHOW = "tf_transferring_page_show"

    /** 点位曝光：任务中页。 */
    const val TRANSFERRING_SHOW_NEW = "tf_transferring_show_new"

    const val TRANSFERRING_STOP_CLICK = "tf_transferring_stop_click"
    const val TRANSFERRING_STOP_CONFIRM_CLICK = "tf_transferring_stop_confirm_click"


    //  传输完成页点位
    const val TRANSFER_SUCCESS_PAGE_SHOW = "tf_transfer_success_page_show"
    const val TRANSFER_SUCCESS_REUPLOAD_CLICK = "tf_transfer_success_reupload_click"

    const val TRANSFER_FAIL_PAGE_SHOW = "tf_transfer_fail_page_show"

    /** 连接上 PC 页面。 */
    const val CONNECTED_PAGE_SHOW = "tf_connected_page_show"
    const val DISCONNECTED_PAGE_SHOW = "tf_disconnected_page_show"

    // 扫码 / 配对流程点位
    const val NO_QRCODE_CLICK = "tf_no_qrcode_click"

    const val PROCESS_GUIDE_SHOW = "tf_process_guide_show"
    const val PROCESS_GUIDE_SCAN_CLICK = "tf_process_guide_scan_click"

    const val SCAN_SHOW = "tf_scan_show"
    const val SCAN_CAMERA_OPEN = "tf_scan_camera_open"
    const val SCAN_SUCCESS = "tf_scan_success"
    const val SCAN_VALID_QR_SUCCESS = "tf_scan_valid_qr_success"
    const val SCAN_ABANDON = "tf_scan_abandon"
    const val SCAN_CONTINUE_PAIRING = "tf_scan_continue_pairing"
    const val SCAN_PCAUTH_APPROVE_FAIL = "tf_scan_pcauth_approve_fail"
    const val SCAN_FAQ_SHOW = "tf_scan_faq_show"
    const val SCAN_FAQ_CLICK = "tf_scan_faq_click"
    const val SCAN_FAQ_CONTACT_CLICK = "tf_scan_faq_contact_click"
    const val SCAN_INVALID_QR_REPORT = "tf_scan_invalid_qr_report"

    const val PAIRING_SHOW = "tf_pairing_show"
    const val PAIRING_CANCEL_CLICK = "tf_pairing_cancel_click"
    const val PAIRING_SUCCESS_SHOW = "tf_pairing_success_show"
    const val PAIRING_FAIL_SHOW = "tf_pairing_fail_show"

    // 设备详情点位
    const val DEVICE_DETAIL_SHOW = "tf_device_detail_show"
    const val DEVICE_DETAIL_AUTO_BACKUP_TOGGLE = "tf_device_detail_auto_backup_toggle"
    const val DEVICE_DETAIL_BACKUP_NOW_CLICK = "tf_device_detail_backup_now_click"
    const val DEVICE_DETAIL_ENABLE_AUTO_BACKUP_CLICK = "tf_device_detail_enable_auto_backup_click"
    const val DEVICE_DETAIL_REMOVE_CLICK = "tf_device_detail_remove_click"
    const val DEVICE_DETAIL_REMOVE_CONFIRM_CLICK = "tf_device_detail_remove_confirm_click"

    // WSS / WebRTC 协议层探针
    const val PROTO_WSS_CONNECT_RESULT = "tf_proto_wss_connect_result"
    const val PROTO_WSS_REGISTER_RESULT = "tf_proto_wss_register_result"
    const val PROTO_WSS_CONFIG_UPDATE_RECEIVED = "tf_proto_wss_config_update_received"
    const val PROTO_WSS_REQUEST_CONNECTION_RESULT = "tf_proto_wss_request_connection_result"
    const val PROTO_WSS_BIND_PC_RESULT = "tf_proto_wss_bind_pc_result"
    const val PROTO_WSS_QUERY_BINDINGS_RESULT = "tf_proto_wss_query_bindings_result"
    const val PROTO_WSS_MODIFY_CONFIG_RESULT = "tf_proto_wss_modify_config_result"
    const val PROTO_WSS_DISCONNECT_REASON = "tf_proto_wss_disconnect_reason"
    const val PROTO_WSS_RECONNECT_ATTEMPT = "tf_proto_wss_reconnect_attempt"
    const val PROTO_RTC_ACCEPT_RESULT = "tf_proto_rtc_accept_result"
    const val PROTO_RTC_REJECT = "tf_proto_rtc_reject"
    const val PROTO_RTC_CONNECTION_STATE_CHANGE = "tf_proto_rtc_connection_state_change"
    const val PROTO_RTC_CONNECTION_REQUEST_RECEIVED = "tf_proto_rtc_connection_request_received"
    const val PROTO_RTC_MESSAGE_RECEIVED = "tf_proto_rtc_message_received"
    const val PROTO_RTC_SEND_RESULT = "tf_proto_rtc_send_result"

    // ================= 系统保活 =================

    /** 系统保活提示曝光。 */
    const val KEEP_ALIVE_PROMPT_SHOW = "tf_keep_alive_prompt_show"

    /** 系统保活提示点击。 */
    const val KEEP_ALIVE_PROMPT_CLICK = "tf_keep_alive_prompt_click"

    /** 保活结果。 */
    const val KEEP_ALIVE_RESULT = "tf_keep_alive_result"

    // ========== 首页/任务点位 ==========
    const val DEVICE_OFFLINE = "tf_device_offline"
    const val INTEGRITY_RESULT = "tf_integrity_result"
    const val RESTORE_RESULT = "tf_restore_result"
    const val DEVICE_DISCONNECTED = "tf_device_disconnected"
    const val FREE_SPACE_ENTRANCE = "tf_free_space_entrance"
    const val FREE_SPACE_ENTER_CLICK = "tf_free_space_enter_click"
    const val FREE_SPACE_SHOW = "tf_free_space_show"
    const val FREE_SPACE_DELETE_BACKEDUP_CLICK = "tf_free_space_delete_backedup_click"
    const val FREE_SPACE_RELEASE_CLICK = "tf_free_space_release_click"
    const val DEVICE_CONNECT_RESULT = "tf_device_connect_result"
    const val REPO_OPEN_RESULT = "tf_repo_open_result"
    const val SETTINGS_SHOW = "tf_settings_show"
    const val SETTINGS_NOTIFY_ON_COMPLETE_CLICK = "tf_settings_notify_on_complete_click"

    // 清理卡片 / 活动点位
    const val CLEANUP_CARD_SHOW = "tf_cleanup_card_show"
    const val CLEANUP_CARD_CLICK = "tf_cleanup_card_click"
    const val ACTIVITY_BENEFIT_BAR_SHOW = "tf_activity_benefit_bar_show"
    const val ACTIVITY_RULE_CLICK = "tf_activity_rule_click"
    const val ACTIVITY_RULE_CLOSE_CLICK = "tf_activity_rule_close_click"
    const val ACTIVITY_RULE_SHEET_SHOW = "tf_activity_rule_sheet_show"

    // sub_reason 取值
    const val SUB_NETWORK_UNKNOWN = "network.unknown"
    /**
     * These sub_reason strings are matched verbatim in normalizeFunnelReason, so changing a value
     * changes which funnel bucket it lands in. A value not listed there falls through to the
     * errorMsg and endReason checks.
     */
    const val SUB_NETWORK_CHANGED = "mobile_env.network_changed"
    const val SUB_NETWORK_LOST = "mobile_env.network_lost"
    const val SUB_MEDIA_LOCAL_SIZE_MISMATCH = "media.local_size_mismatch"
    const val SUB_MEDIA_LOCAL_MISSING = "media.local_missing"
    const val SUB_PC_AUTH_FAIL = "pc_https.auth_fail"
    const val SUB_PC_DISK_FULL = "pc_https.disk_full"
    const val SUB_PC_BATCH_COMPLETE_FAIL = "pc_https.batch_complete_fail"
    const val SUB_PC_HEALTH_ABORT = "pc_https.health_abort"
    const val SUB_PC_PUT_TIMEOUT = "pc_https.put_timeout"
    const val SUB_PC_PUT_CONN_RESET = "pc_https.put_conn_reset"
    const val SUB_PC_PUT_HTTP_5XX = "pc_https.put_http_5xx"
    const val SUB_PC_PUT_HTTP_4XX = "pc_https.put_http_4xx"
    const val SUB_PC_BATCH_START_FAIL = "pc_https.batch_start_fail"
    const val SUB_PC_OTHER = "pc_https.other"

    /** 传输场景：发送到手机，用于维度 scene 标识。 */
    const val SCENE_SEND_TO_PHONE = "send_to_phone"

    /** /health 事件内 purpose 取值 */
    const val HEALTH_PURPOSE_SAME_SUBNET = "same_subnet_check"
    /**
     * The purpose values for the /health event are plain strings with no helper attached; callers
     * place them in the parameters themselves.
     */
    const val HEALTH_PURPOSE_PRE_BACKUP = "pre_backup_connectivity"
    const val HEALTH_PURPOSE_HEARTBEAT = "backup_heartbeat"
    const val HEALTH_PURPOSE_POST_PAIRING = "post_pairing_verify"

    /** 上传速度质量。 */
    const val PROTO_HTTPS_UPLOAD_SPEED_QUALITY = "tf_proto_https_upload_speed_quality"

    /** HTTP 批次汇总（PC HTTPS）。 */
    const val PROTO_HTTPS_UPLOAD_BATCH_SUMMARY = "tf_proto_https_upload_batch_summary"

    // ================= 参数常量 =================
    const val KEY_RESULT = "result"
    /**
     * KEY_SCENE is also the key that dimOfWithOptionalScene, pairStartParams and
     * scanFunnelDimension append inside the dimension string, not as a separate parameter.
     */
    const val KEY_REASON = "reason"
    const val KEY_MESSAGE = "msg"
    const val KEY_STAGE = "stage"
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_SCENE = "scene"

    // 稳定维度字段名
    const val KEY_DIMENSION = "dimension"

    const val RESULT_SUCCESS = "success"
    const val RESULT_FAIL = "fail"
    const val RESULT_SKIP = "skip"

    /**
     * These are the buckets normalizeFunnelReason can return. normalizePartSuccessReason reuses
     * network and other but returns its own "user_cancel" instead of user_end.
     */
    const val FUNNEL_REASON_USER_END = "user_end"
    const val FUNNEL_REASON_NETWORK = "network"
    const val FUNNEL_REASON_MEDIA_READ = "media_read"
    const val FUNNEL_REASON_OTHER = "other"

    /** 配对入口 source。 */
    const val SOURCE_HOME_SCAN = "home_scan"
    /** 从「添加设备」进入时上报的 source；归一化为 device_list。 */
    const val SOURCE_ADD_DEVICE = "add_device"
    /**
     * normalizeScanSource maps blank input to home_scan and add_device to device_list. Every other
     * value, including pairing_reminder and guide_scan, passes through unchanged.
     */
    const val SOURCE_PAIRING_REMINDER = "pairing_reminder"
    const val SOURCE_DEVICE_LIST = "device_list"
    const val SOURCE_GUIDE_SCAN = "guide_scan"

    /**
     * Divides by 1024 twice and rounds to two decimals, with Locale.US so the separator is always
     * a dot. For example, 1,572,864 bytes gives "1.50". Negative input is not checked and comes
     * out as a negative string.
     */
    @JvmStatic
    fun formatMB(bytes: Long): String = String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0)

    /**
     * Non-positive duration or bytes short-circuits to "0.00", so a zero duration never reaches
     * the division. For example, 10,485,760 bytes over 4,000 ms is 10 MB / 4 s, giving "2.50".
     */
    @JvmStatic
    fun formatMBps(bytes: Long, durationMs: Long): String {
        if (durationMs <= 0L || bytes <= 0L) return "0.00"
        return String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0 / (durationMs / 1000.0))
    }

    /**
     * A non-positive input returns "0" with no decimals, unlike the two-decimal output otherwise.
     * For example, 1,500 ms gives "1.50".
     */
    @JvmStatic
    fun durationSec(durationMs: Long): String {
        if (durationMs <= 0L) return "0"
        return String.format(Locale.US, "%.2f", durationMs / 1000.0)
    }

    /**
     * 处理埋点参数 dimension，避免在业务代码里手写拼接。
     */
    @JvmStatic
    fun dimOf(vararg pairs: Pair<String, Any?>): String {
        // Pairs are joined in argument order as key=value separated by ";", and a null value
        // becomes an empty string. For example, ("a" to 1, "b" to null) gives "a=1;b=". Keys and
        // values are inserted as-is, without escaping.
        return pairs.joinToString(";") { (key, value) ->
            val v = value?.toString() ?: ""
            "$key=$v"
        }
    }

    /** dimension 拼接，可选 scene 字段（非空时追加 scene=xxx）。 */
    @JvmStatic
    fun dimOfWithOptionalScene(scene: String?, vararg pairs: Pair<String, Any>): String {
        // A null, empty or whitespace-only scene is dropped. Otherwise scene is appended after the
        // given pairs, so ("x" to 1) with scene "s" gives "x=1;scene=s".
        return if (scene.isNullOrBlank()) dimOf(*pairs) else dimOf(*pairs, KEY_SCENE to scene)
    }

    /**
     * 失败漏斗的「原因」维度。
     * 仅 user_end（用户主动取消）单列；其余失败一律按失败原因收敛为 network / media_read / other。
     */
    @JvmStatic
    fun normalizeFunnelReason(
        isUserEnd: Boolean,
        subReason: String?,
        errorMsg: String?,
        endReason: String?
    ): String {
        // Cancellation outranks every other input. Either the flag or an endReason of exactly
        // "cancel" returns user_end before subReason is looked at.
        if (isUserEnd || endReason == "cancel") {
            return FUNNEL_REASON_USER_END
        }
        // 1) 按 sub_reason 固定映射。
        when (subReason) {
            // The when has no else branch, so a null or unlisted subReason falls through to the
            // keyword checks below. Health abort, PUT timeout, connection reset and 5xx count as
            // network. Auth failure, disk full, 4xx and batch start/complete failures count as
            // other.
            SUB_NETWORK_UNKNOWN, SUB_NETWORK_CHANGED, SUB_NETWORK_LOST -> return FUNNEL_REASON_NETWORK
            SUB_MEDIA_LOCAL_SIZE_MISMATCH, SUB_MEDIA_LOCAL_MISSING -> return FUNNEL_REASON_MEDIA_READ
            SUB_PC_AUTH_FAIL, SUB_PC_DISK_FULL, SUB_PC_BATCH_COMPLETE_FAIL -> return FUNNEL_REASON_OTHER
            SUB_PC_HEALTH_ABORT, SUB_PC_PUT_TIMEOUT, SUB_PC_PUT_CONN_RESET, SUB_PC_PUT_HTTP_5XX -> return FUNNEL_REASON_NETWORK
            SUB_PC_PUT_HTTP_4XX, SUB_PC_BATCH_START_FAIL, SUB_PC_OTHER -> return FUNNEL_REASON_OTHER
        }
        // 2) 未命中的 sub_reason / null：再尝试按 errorMsg 关键字兜底。
        val msg = errorMsg.orEmpty()
        // The true argument makes each keyword match ignore case, and any single hit counts as a
        // local media read failure. For example, "java.io.FileNotFoundException" gives media_read.
        // These checks run only when subReason matched nothing.
        val msgCannotOpen = msg.contains("cannot open", true) ||
            msg.contains("open uri", true) ||
            msg.contains("FileNotFound", true) ||
            msg.contains("local size mismatch", true) ||
            msg.contains("local file missing", true)
        if (msgCannotOpen) return FUNNEL_REASON_MEDIA_READ
        // 3) 再兜底按 endReason 派发。
        if (endReason == "disconnect") return FUNNEL_REASON_NETWORK
        return FUNNEL_REASON_OTHER
    }

    /**
     * 配对/连接阶段失败细粒度原因。
     * 映射规则：timeout / network / reject / qr_invalid / pc_offline / unknown
     */
    @JvmStatic
    fun normalizePairFailReason(raw: String?): String {
        val text = raw.orEmpty()
        // English keywords are matched on the lowercased copy and Chinese keywords on the original
        // text. Null or empty input gives "unknown".
        val r = text.lowercase(Locale.US)
        // Branches are tested top to bottom and the first match wins, so their order sets
        // precedence. For example, "network timeout" gives timeout, and "rejected, invalid" gives
        // reject rather than qr_invalid.
        return when {
            r.contains("timeout") || text.contains("超时") -> "timeout"
            r.contains("network") || text.contains("网络") || r.contains("unreachable") ||
                r.contains("disconnect") -> "network"
            r.contains("reject") || text.contains("拒绝") || r.contains("denied") -> "reject"
            // "qr" and "invalid" are plain substring checks. Any message containing them that was
            // not caught by the earlier branches, such as "invalid token", maps to qr_invalid.
            r.contains("qr") || r.contains("invalid") || text.contains("二维码") ||
                r.contains("malformed") -> "qr_invalid"
            // "4008" is matched as a substring of the text, not parsed as a number. A message
            // containing it maps to pc_offline only if no earlier branch matched.
            r.contains("offline") || text.contains("离线") || r.contains("4008") ||
                r.contains("not online") -> "pc_offline"
            else -> "unknown"
        }
    }

    /** 发送到手机扫码失败原因：先按 ret 码，再按文案关键字，最后回落到配对失败原因。 */
    @JvmStatic
    @JvmOverloads
    fun normalizeSendToPhoneScanFailReason(raw: String?, ret: Int? = null): String {
        // A known ret code takes precedence over any text. A null or unlisted code falls through
        // to the keyword checks.
        when (ret) {
            -5 -> return "login"
            -6 -> return "expired"
            -7 -> return "rate_limit"
        }

        val text = raw.orEmpty()
        val lower = text.lowercase(Locale.US)
        return when {
            // Lowercasing leaves the Chinese keywords unchanged, so checking them on the
            // lowercased copy works. For example, "Request rate exceeded" gives rate_limit.
            // Unmatched input is passed as the original raw to normalizePairFailReason, so the
            // result is login, expired, rate_limit or one of the six pair-failure values.
            lower.contains("登录") || lower.contains("login") -> "login"
            lower.contains("过期") || lower.contains("expire") || lower.contains("失效") -> "expired"
            lower.contains("频繁") || lower.contains("rate") -> "rate_limit"
            else -> TransferEvents.normalizePairFailReason(raw)
        }
    }

    /**
     * 「部分成功」场景使用的失败原因枚举，收敛为
     * network / user_cancel / other，禁止直接透传 endReason。
     */
    @JvmStatic
    fun normalizePartSuccessReason(endReason: String?): String {
        // Only exact, case-sensitive matches count; null or any other endReason gives other.
        // Cancellation yields the literal "user_cancel", not FUNNEL_REASON_USER_END.
        return when (endReason) {
            "disconnect" -> TransferEvents.FUNNEL_REASON_NETWORK
            "cancel" -> "user_cancel"
            else -> TransferEvents.FUNNEL_REASON_OTHER
        }
    }

    /** 配对开始埋点统一 dimension：携带 scene 便于按场景聚合。 */
    @JvmStatic
    fun pairStartParams(scene: String?): Map<String, String> {
        // A blank scene yields an empty map rather than an entry with an empty dimension.
        // Otherwise the map has one entry, dimension -> "scene=<scene>".
        if (scene.isNullOrBlank()) return emptyMap()
        return mapOf(TransferEvents.KEY_DIMENSION to TransferEvents.dimOf(TransferEvents.KEY_SCENE to scene))
    }

    /** 扫码来源归一化：空值为 home_scan，add_device 归为 device_list。 */
    @JvmStatic
    fun normalizeScanSource(raw: String?): String {
        val value = raw.orEmpty()
        return when {
            // Calling isBlank after orEmpty covers null, empty and whitespace-only input alike.
            // The add_device comparison is exact and case-sensitive.
            value.isBlank() -> TransferEvents.SOURCE_HOME_SCAN
            value == TransferEvents.SOURCE_ADD_DEVICE -> TransferEvents.SOURCE_DEVICE_LIST
            else -> value
        }
    }

    /**
     * The source is always normalized and placed first, and scene is appended only when non-blank.
     * For example, (null, "send_to_phone") gives "source=home_scan;scene=send_to_phone".
     * JvmOverloads lets Java callers pass the source alone.
     */
    @JvmStatic
    @JvmOverloads
    fun scanFunnelDimension(source: String?, scene: String? = null): String {
        return if (scene.isNullOrBlank()) {
            TransferEvents.dimOf("source" to TransferEvents.normalizeScanSource(source))
        } else {
            TransferEvents.dimOf("source" to TransferEvents.normalizeScanSource(source), TransferEvents.KEY_SCENE to scene)
        }
    }
}
