/*
 * Holds what one transfer to a target PC device needs: candidate hosts, HTTPS port, certificate
 * fingerprint, check code and local identity.
 */
package com.tencent.ep.transfer.https

/**
 * 端到端传输凭据。
 */
data class PerDeviceTransferConfig(
    val targetPcDeviceId: String,
    val hosts: List<String>,
    val httpsPort: Int,
    val certFingerprint: String,
    val checkCode: String,
    val localDeviceId: String,
    val localDeviceGuid: String = "",
    val preferredHost: String? = null
) {
    /**
     * The guid and preferred host are optional, and hosts pass if any single entry is non-blank.
     */
    val isValid: Boolean
        get() = targetPcDeviceId.isNotBlank() && hosts.any { it.isNotBlank() } &&
            httpsPort > 0 && certFingerprint.isNotBlank() && checkCode.isNotBlank() &&
            localDeviceId.isNotBlank()

    /** HttpsUploadManager 的 endpoints 键：目标 PC 设备 ID 加端口，如 "pc1:443"。 */
    val deviceKey: String
        get() = "$targetPcDeviceId:$httpsPort"
}
