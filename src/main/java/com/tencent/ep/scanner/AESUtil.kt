package com.tencent.ep.scanner

import android.util.Base64
import com.tencent.ep.transfer.log.TransferLog
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 配对 token 加密：密钥为 PC GUID（二维码中线下获得）的 SHA-256，AES/CBC/PKCS5Padding，
 * 随机 16 字节 IV 置于密文前，整体 Base64（无换行）。PC 端按同一方案解密。
 */
object AESUtil {

    private const val TAG = "AESUtil"

    /** Returns the Base64 of IV + ciphertext, or null when [plain] or [key] is empty or encryption fails. */
    fun encrypt(plain: String, key: String): String? {
        if (plain.isEmpty() || key.isEmpty()) return null
        return try {
            val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
            val sealed = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
        } catch (e: Exception) {
            TransferLog.e(TAG, "encrypt failed: ${e.message}")
            null
        }
    }
}
