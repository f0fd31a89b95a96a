/*
 * Deletes a list of MediaStore URIs one at a time inside a short-lived Activity, then finishes.
 * launch packs the URIs into an intent extra, and onCreate copies them into pendingUris and starts
 * deleteNextUri. deleteNextUri moves currentIndex forward and pauses when a
 * RecoverableSecurityException supplies a system consent intent. The paused index is carried in
 * the request code, so onActivityResult can recover it, retry on approval, step past it and resume
 * the loop. After each MediaStore delete, deleteLocalFile checks the path read beforehand and
 * removes the file directly if it is still there.
 */
package com.tencent.gallerymanager.transfersdk

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.tencent.ep.transfer.log.TransferLog
import java.io.File

/**
 * Android Q+ 媒体文件删除权限授权 Activity
 *
 * 逐个删除传入的媒体 URI；遇到 RecoverableSecurityException 时
 * 弹出系统授权框，用户授权后在 onActivityResult 中重试删除。
 *
 * 返回逻辑：
 *   - 用户授权了 → 重新删除，Toast 提示结果
 *   - 用户拒绝授权 → 跳过当前 URI
 *   - 无法授权或不可恢复的权限异常 → Toast 提示"本机暂不支持删除操作"，跳过当前 URI
 *   - 所有 URI 处理完毕 → finish()
 */
class MediaDeletePermissionActivity : Activity() {

    companion object {
        private const val TAG = "MediaDeletePerm"
        /**
         * Each consent request uses this base plus the URI's index, so index 2 is sent as 20002.
         * onActivityResult subtracts the base to get 2 back.
         */
        private const val REQ_DELETE_BASE = 20000

        /** 启动本 Activity 的入口方法 */
        fun launch(context: Context, uris: List<Uri>) {
            val intent = Intent(context, MediaDeletePermissionActivity::class.java).apply {
                putParcelableArrayListExtra("uris", ArrayList(uris))
                // Needed because the caller's context may not be an Activity, and starting an
                // Activity from such a context requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Points at the URI being handled. It moves past a URI only once that URI is deleted, skipped,
     * or its consent result has arrived.
     */
    private var currentIndex = 0
    private val pendingUris = arrayListOf<Uri>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android Q 以下不走这个 Activity，直接 finish
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            finish()
            return
        }

        val uris = intent.getParcelableArrayListExtra<Uri>("uris")
        // A missing or empty extra ends the Activity without any deletion.
        if (uris.isNullOrEmpty()) {
            TransferLog.w(TAG, "onCreate: uris 为空，直接退出")
            finish()
            return
        }

        TransferLog.i(TAG, "onCreate: ${uris.size} 个媒体文件需要授权删除, SDK=${Build.VERSION.SDK_INT}")
        pendingUris.clear()
        pendingUris.addAll(uris)
        currentIndex = 0

        deleteNextUri()
    }

    /**
     * 逐个删除 URI。
     *
     * contentResolver.delete() 会抛出：
     *   - RecoverableSecurityException: 需要用户授权，回调 onActivityResult 中重试
     *   - SecurityException: 不可恢复，Toast 提示后跳过
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun deleteNextUri() {
        while (currentIndex < pendingUris.size) {
            val uri = pendingUris[currentIndex]

            // 直接尝试删除
            try {
                // The path is read before the delete, since once the MediaStore row is gone the
                // query has no row to return.
                val filePath = queryFilePath(uri)
                // RecoverableSecurityException is a subclass of SecurityException, so its catch
                // must come before the plain one or consent would never be requested. A zero count
                // is only logged, and the URI still counts as done.
                val deleted = contentResolver.delete(uri, null, null)
                TransferLog.i(TAG, "MediaStore 删除成功: $uri, deleted=$deleted")
                // The Boolean result is not used here; the loop advances either way.
                deleteLocalFile(uri, filePath)
                currentIndex++
            } catch (e: RecoverableSecurityException) {
                // 需要用户授权
                TransferLog.i(TAG, "需要用户授权: $uri")
                try {
                    val userAction = e.userAction
                    val pendingIntent = userAction.actionIntent
                    startIntentSenderForResult(
                        pendingIntent.intentSender,
                        REQ_DELETE_BASE + currentIndex,
                        null, 0, 0, 0
                    )
                    // currentIndex still points at this URI, and the loop resumes only from
                    // onActivityResult.
                    return  // 等待 onActivityResult
                } catch (ex: Exception) {
                    // Any failure while getting or starting the consent intent is treated like an
                    // unrecoverable denial.
                    Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                    TransferLog.w(TAG, "startIntentSender 失败: ${ex.message}")
                    currentIndex++
                }
            } catch (e: SecurityException) {
                // 不可恢复的权限异常 → Toast 后跳过
                Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                TransferLog.w(TAG, "SecurityException: $uri, ${e.message}")
                currentIndex++
            }
        }

        // 所有 URI 处理完毕
        TransferLog.i(TAG, "所有 URI 处理完毕")
        finish()
    }

    /**
     * 删除本地物理文件并验证。
     * 未传入路径时从 ContentResolver 查询；返回文件是否已不存在。
     */
    private fun deleteLocalFile(uri: Uri, filePath: String? = null): Boolean {
        // 如果没提前传路径，用 queryFilePath 兜底
        val path = filePath ?: queryFilePath(uri) ?: run {
            TransferLog.w(TAG, "无法获取文件路径，跳过物理文件删除验证: $uri")
            // A missing path counts as success, so the caller shows success without checking any
            // file.
            return true  // 无法验证但也视为成功，不阻塞流程
        }
        val file = File(path)
        if (!file.exists()) {
            TransferLog.i(TAG, "物理文件已不存在（contentResolver.delete 已删）: $path")
            return true
        }
        // 走到这里说明 contentResolver.delete 没删掉物理文件，尝试 File.delete
        TransferLog.w(TAG, "物理文件仍存在，尝试 File.delete: $path (size=${file.length()})")
        if (!file.delete()) {
            TransferLog.w(TAG, "File.delete 失败: $path")
        }
        // The result rests on whether the file still exists, not on what File.delete returned.
        val deleted = !file.exists()
        if (deleted) {
            TransferLog.i(TAG, "删除成功，文件已不存在: $path")
        } else {
            TransferLog.w(TAG, "删除失败，文件仍存在: $path")
        }
        return deleted
    }

    /**
     * 从 ContentResolver 查询 URI 对应的文件路径（_data 字段），查询失败返回 null。
     */
    private fun queryFilePath(uri: Uri): String? {
        return try {
            // use closes the cursor. A null cursor or an empty result gives null, and only the
            // first column of the first row is read.
            contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "查询文件路径失败: ${e.message}")
            null
        }
    }

    /**
     * 处理用户授权结果。
     * 用户点了"允许删除" → 重试删除当前 URI
     * 用户点了"取消" → 跳过当前 URI，继续处理下一个或 finish
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Lower codes belong to other requests and leave the deletion state untouched.
        if (requestCode < REQ_DELETE_BASE) return

        // The index comes from the request code, not from currentIndex, so the result is matched
        // to the URI that asked for consent.
        val index = requestCode - REQ_DELETE_BASE
        if (resultCode == RESULT_OK) {
            // 用户授权了，重试删除
            val uri = pendingUris[index]
            val filePath = queryFilePath(uri)
            TransferLog.i(TAG, "用户授权，重新删除: index=$index, uri=$uri, filePath=$filePath")
            try {
                // If the retry still throws, the URI gets the failure toast and is skipped like
                // the others.
                val deleted = contentResolver.delete(uri, null, null)
                TransferLog.i(TAG, "授权后 MediaStore 删除完成: deleted=$deleted")
                val fileOk = deleteLocalFile(uri, filePath)
                if (fileOk) {
                    TransferLog.i(TAG, "最后确认成功=false")
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                } else {
                    TransferLog.i(TAG, "最后确认失败=false")
                    Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                TransferLog.w(TAG, "授权后删除仍失败: ${e.message}")
                Toast.makeText(this, "本机暂不支持删除操作", Toast.LENGTH_SHORT).show()
            }
        } else {
            TransferLog.w(TAG, "用户拒绝授权: index=$index")
            // 不 Toast，直接跳过继续处理下一个或 finish
        }
        // The Activity moves past this URI whether consent was granted, refused, or the retry
        // failed.
        currentIndex = index + 1
        // This check satisfies the API requirement on deleteNextUri; below Q the Activity has
        // already finished in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deleteNextUri()
        }
    }
}
