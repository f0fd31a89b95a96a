/*
 * Posts user-facing completion notifications for backup results, restores and received photos, all
 * on one high-importance channel. Each public entry point returns early when
 * NotifyCompletePreference is off, then switches to the application context and makes sure the
 * channel exists. It then builds a landing Intent and passes title, text and intent to
 * sendNotification. That method wraps the intent in a PendingIntent and posts under one fixed ID,
 * so each new notification replaces the last. Exceptions inside the try blocks are logged and
 * swallowed. The two override fields are set together and can be read back, but only the success
 * title is applied here.
 */
package com.tencent.ep.transferui.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.NotificationLandingConfig
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.info.BackupCompleteActivity
import com.tencent.ep.transferui.info.BackupCompleteResultIntentFactory
import com.tencent.ep.transferui.info.DeviceInfoActivity
import com.tencent.ep.transferui.setting.NotifyCompletePreference

import java.util.Locale

/**
 * 备份完成通知
 */
object BackupCompleteNotifier {

	private const val TAG = "BackupCompleteNotifier"
	/**
	 * The same ID must be used when creating the channel and when building the notification; on
	 * Android O and later, a notification posted to a channel that was never created is not shown.
	 */
	private const val CHANNEL_ID = "transfer_backup_complete"
	private const val CHANNEL_NAME = "备份完成通知"
	/**
	 * Serves as both the notification ID and the PendingIntent request code. Every call therefore
	 * replaces the previous notification. When the target activity matches, FLAG_UPDATE_CURRENT
	 * also replaces the earlier intent's extras.
	 */
	private const val NOTIFICATION_ID = 2002

	/**
	 * Falls back to BackupCompleteActivity when no landing activity is configured. Configured
	 * extras are copied in only when they are non-null.
	 */
	private fun createIdleLandingIntent(context: Context): Intent {
		val activityClass = NotificationLandingConfig.idleLandingActivity
			?: BackupCompleteActivity::class.java
		return Intent(context, activityClass).apply {
			// Assigns flags outright, dropping any flags set earlier on this new Intent.
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
			NotificationLandingConfig.idleLandingExtras?.let { putExtras(it) }
		}
	}

	/**
	 * Volatile so that a value set on one thread is seen by notify on another. The pair is written
	 * without a lock, so a reader may see a new title alongside an old format.
	 */
	@Volatile
	private var sCompleteTitleOverride: String? = null

	@Volatile
	private var sCompleteContentFormatOverride: String? = null

	/**
	 * 设置备份完成通知的标题与正文格式覆盖，传 null 时使用默认文案。
	 */
	@JvmStatic
	fun setCompleteTextOverride(title: String?, contentFormat: String?) {
		// Passing null restores the built-in success title.
		sCompleteTitleOverride = title
		sCompleteContentFormatOverride = contentFormat
	}

	@JvmStatic
	fun getCompleteTitleOverride(): String? = sCompleteTitleOverride

	@JvmStatic
	fun getCompleteContentFormatOverride(): String? = sCompleteContentFormatOverride

	@JvmStatic
	fun notify(
		context: Context,
		deviceId: String?,
		success: Boolean,
		message: String,
		successFiles: Long = 0L,
		failedFiles: Long = 0L
	) {
		// Forwards with no final progress; device name, IP, mode and the other counters take their
		// defaults (null, "backup", zero).
		notify(
			context,
			deviceId,
			success,
			message,
			finalProgress = null,
			successFiles = successFiles,
			failedFiles = failedFiles
		)
	}

	@JvmStatic
	fun notify(
		context: Context,
		deviceId: String?,
		success: Boolean,
		message: String,
		finalProgress: BackupProgressInfo?,
		deviceName: String? = null,
		deviceIp: String? = null,
		mode: String = "backup",
		hasNewCompleteSnapshot: Boolean = false,
		completeSnapshotFiles: Long = 0L,
		completeSnapshotBytes: Long = 0L,
		successFiles: Long = 0L,
		failedFiles: Long = 0L,
		skippedFiles: Long = 0L,
		damagedFiles: Long = 0L,
		batchTotalFiles: Long = 0L,
		nothingToTransfer: Boolean = false
	) {
		// These two sentinel messages produce no notification. They are checked before the user
		// preference is read.
		if (message == "PAUSED" || message == "SKIPPED") {
			return
		}
		if (!NotifyCompletePreference.isEnabled(context)) {
			TransferLog.d(TAG, "用户已关闭完成后通知，跳过")
			return
		}

		try {
			val appContext = context.applicationContext

			createNotificationChannel(appContext)

			val title = when {
				// Only the success title can be overridden; the failure title is fixed.
				success -> sCompleteTitleOverride ?: "照片备份完成"
				else -> "照片备份失败"
			}
			val contentText = friendlyMessage(appContext, success, message)
			val landingIntent = BackupCompleteResultIntentFactory.createIntent(
				appContext,
				deviceName,
				success,
				message,
				finalProgress,
				deviceId = deviceId,
				deviceIp = deviceIp,
				mode = mode,
				hasNewCompleteSnapshot = hasNewCompleteSnapshot,
				completeSnapshotFiles = completeSnapshotFiles,
				completeSnapshotBytes = completeSnapshotBytes,
				successFiles = successFiles,
				failedFiles = failedFiles,
				skippedFiles = skippedFiles,
				damagedFiles = damagedFiles,
				batchTotalFiles = batchTotalFiles,
				nothingToTransfer = nothingToTransfer
			).apply {
				// addFlags keeps any flags the factory already set, unlike
				// createIdleLandingIntent, which assigns them.
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
			}
			sendNotification(appContext, title, contentText, landingIntent)

			TransferLog.d(
				TAG,
				"已发送备份结果通知: title=$title rawMessage=$message friendlyText=$contentText success=$success"
			)
		} catch (e: Exception) {
			TransferLog.e(TAG, "发送备份结果通知失败: ${e.message}", e)
		}
	}

	/**
	 * 完成通知：标题与正文由调用方给出，仅在成功时发送。
	 */
	@JvmStatic
	fun notify(
		context: Context,
		deviceId: String?,
		success: Boolean,
		title: String,
		message: String
	) {
		// This variant never reports failure; an unsuccessful result is dropped silently without
		// logging.
		if (!success) {
			return
		}
		if (message == "PAUSED" || message == "SKIPPED") {
			return
		}

		if (!NotifyCompletePreference.isEnabled(context)) {
			TransferLog.d(TAG, "用户已关闭完成后通知，跳过")
			return
		}

		try {
			val appContext = context.applicationContext

			createNotificationChannel(appContext)

			val intent = createIdleLandingIntent(appContext)

			sendNotification(appContext, title, message, intent)

			TransferLog.d(TAG, "已发送完成通知: title=$title message=$message")
		} catch (e: Exception) {
			TransferLog.e(TAG, "发送完成通知失败: ${e.message}", e)
		}
	}

	/**
	 * 还原完成通知，点击后落地设备详情页。
	 */
	@JvmStatic
	fun notifyRestoreComplete(context: Context, deviceId: String?, message: String) {
		if (!NotifyCompletePreference.isEnabled(context)) {
			TransferLog.d(TAG, "用户已关闭完成后通知，跳过还原完成通知")
			return
		}
		try {
			val appContext = context.applicationContext
			createNotificationChannel(appContext)
			// The deviceId is passed as the "device_id" extra and may be null.
			val intent = Intent(appContext, DeviceInfoActivity::class.java).apply {
				putExtra("device_id", deviceId)
				flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
			}
			sendNotification(appContext, "照片还原完成", message, intent)
			TransferLog.d(TAG, "已发送还原完成通知(落地设备详情页): message=$message deviceId=$deviceId")
		} catch (e: Exception) {
			TransferLog.e(TAG, "发送还原完成通知失败: ${e.message}", e)
		}
	}

	/**
	 * 收到照片后发送通知
	 */
	@JvmStatic
	fun notifySendReceived(context: Context, count: Int) {
		if (!NotifyCompletePreference.isEnabled(context)) {
			TransferLog.d(TAG, "用户已关闭完成后通知，跳过收到照片通知")
			return
		}
		try {
			val appContext = context.applicationContext
			createNotificationChannel(appContext)
			sendNotification(
				appContext,
				"已收到 $count 张照片",
				"照片已保存到系统相册",
				createIdleLandingIntent(appContext)
			)
			TransferLog.d(TAG, "已发送收到照片通知: count=$count")
		} catch (e: Exception) {
			TransferLog.e(TAG, "发送收到照片通知失败: ${e.message}", e)
		}
	}

	/**
	 * 成功时原样返回；失败时把原始错误信息映射为用户可读的提示。
	 */
	private fun friendlyMessage(context: Context, success: Boolean, message: String): String {
		if (success) {
			return message
		}
		// Exact, case-sensitive match, checked before lowercasing.
		if (message == "PC_DISK_FULL") {
			return context.getString(R.string.transferui_complete_failed_pc_disk_full_hint)
		}
		// Lowercasing lets English markers match in any case: "Read Timeout" becomes "read
		// timeout" and maps to the network hint. The disconnect group is tested first, so a
		// message containing both "eof" and "timeout" maps to the disconnected hint. The false
		// argument is ignoreCase, which is redundant after lowercasing.
		val raw = message.lowercase(Locale.getDefault())
		return when {
			raw.contains("未连接到", false)
					|| raw.contains("not connected", false)
					|| raw.contains("connection refused", false)
					|| raw.contains("eof", false)
					|| raw.contains("broken pipe", false) ->
				context.getString(R.string.transferui_backup_fail_disconnected)
			raw.contains("timeout", false)
					|| raw.contains("超时", false)
					|| raw.contains("network", false)
					|| raw.contains("unreachable", false)
					|| raw.contains("no route", false) ->
				context.getString(R.string.transferui_backup_fail_network)
			else -> context.getString(R.string.transferui_backup_fail_generic)
		}
	}

	/**
	 * The safe cast yields null if the service is missing or of another type. Callers then skip
	 * channel creation or posting.
	 */
	private fun notificationManager(context: Context): NotificationManager? {
		val svc = context.getSystemService(Context.NOTIFICATION_SERVICE)
		return svc as? NotificationManager
	}

	private fun createNotificationChannel(context: Context) {
		// Channels exist only from API 26. Re-creating an existing channel ID updates its name and
		// description, but the platform keeps the user's importance setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(
				CHANNEL_ID,
				CHANNEL_NAME,
				NotificationManager.IMPORTANCE_HIGH
			).apply {
				description = "备份完成后通知用户"
				setShowBadge(true)
			}
			notificationManager(context)?.createNotificationChannel(channel)
		}
	}

	private fun sendNotification(
		context: Context,
		title: String,
		message: String,
		intent: Intent?
	) {
		// Without a manager, nothing is posted and nothing is logged.
		val mgr = notificationManager(context) ?: return

		val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
			.setContentTitle(title)
			.setContentText(message)
			.setSmallIcon(R.drawable.transferui_ic_cloud)
			.setAutoCancel(true)
			.setPriority(NotificationCompat.PRIORITY_HIGH)

		if (intent != null) {
			// FLAG_IMMUTABLE satisfies the explicit-mutability requirement of newer Android
			// versions. FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
			val pendingIntent = PendingIntent.getActivity(
				context,
				NOTIFICATION_ID,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
			)
			// Tapping the notification launches the intent, and setAutoCancel removes the
			// notification.
			notificationBuilder.setContentIntent(pendingIntent)
		}

		mgr.notify(NOTIFICATION_ID, notificationBuilder.build())
	}
}
