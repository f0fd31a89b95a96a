package com.tencent.ep.transferui.model

/**
 * 一条备份记录的结果
 */
enum class SnapshotResult {
    SUCCESS,
    FAILED,
    PARTIAL,
}
