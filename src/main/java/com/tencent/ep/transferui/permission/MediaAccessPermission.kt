package com.tencent.ep.transferui.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat

/**
 * SDK 侧判断相册读写权限状态的工具类。
 * <p>
 * 屏蔽 Android 版本差异：
 * <ul>
 *   <li>Android 13+ (API 33+)：{@code READ_MEDIA_IMAGES} / {@code READ_MEDIA_VIDEO}</li>
 *   <li>Android 12 及以下 (API &lt;= 32)：{@code READ_EXTERNAL_STORAGE}</li>
 * </ul>
 * </p>
 */
object MediaAccessPermission {

    /**
     * 检查是否已具备所有文件管理权限（MANAGE_EXTERNAL_STORAGE）。
     * 仅 Android 11+ 可用。
     */
    @JvmStatic
    fun hasAllFilesAccess(): Boolean {
        // Environment.isExternalStorageManager exists from API 30. Below that, all-files access is
        // reported as absent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Environment.isExternalStorageManager()
            } catch (_: Throwable) {
                false
            }
        } else {
            false
        }
    }

    /**
     * 检查是否具备相册读取权限。
     *
     * @param context 任意 Context
     * @return true 表示已具备读权限（全文件权限或任一所需读权限已授予即视为通过）
     */
    @JvmStatic
    fun hasReadAccess(context: Context): Boolean {
        if (hasAllFilesAccess()) return true
        // Uses any, not all. On API 33+, granting images alone passes even if video is denied.
        return requiredReadPermissions().any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 检查是否具备相册写入权限。
     *
     * @param context 任意 Context
     * @return true 表示已具备写权限
     */
    @JvmStatic
    fun hasWriteAccess(context: Context): Boolean {
        // On API 30+ this returns true without checking any permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 不再检查 WRITE_EXTERNAL_STORAGE，直接视为具备写权限。
            return true
        }
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 当前版本必须请求的读取权限列表。
     */
    @JvmStatic
    fun requiredReadPermissions(): Array<String> {
        // A new array is built on each call, so callers may modify it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}
