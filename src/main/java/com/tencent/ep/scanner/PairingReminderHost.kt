package com.tencent.ep.scanner

import android.app.Activity

/**
 * Host-side extension point for the pairing reminder feature: notification
 * access, reminder registration and the "reminder ready" notification are
 * delegated to the host through this interface.
 */
interface PairingReminderHost {
    /**
     * True if the user has granted system-notification access to this app.
     */
    fun isNotificationEnabled(): Boolean

    /**
     * Asks the user for notification access.
     *
     * Callbacks: [onGoToSettings] when the user wants to enable access,
     * [onCancel] when they decline.
     */
    fun promptNotificationAccess(
        activity: Activity,
        onGoToSettings: () -> Unit,
        onCancel: () -> Unit
    )

    /**
     * Register the reminder with the host.
     *
     * [source] is one of [SOURCE_BUTTON] or [SOURCE_BACK].
     *
     * The default implementation ignores [reminderId] and delegates to the
     * two-argument form.
     */
    fun registerReminder(source: Int, reminderId: String, onDone: () -> Unit) {
        // Drops reminderId and passes onDone through unchanged; implementations that need the id
        // must override this three-argument form.
        registerReminder(source, onDone)
    }

    /**
     * Register the reminder triggered from [source]; [onDone] is the
     * completion callback.
     */
    fun registerReminder(source: Int, onDone: () -> Unit)

    /**
     * Show the "reminder ready" notification.
     */
    fun showReminderReady()

    /**
     * Variant taking an [Activity]. The default implementation ignores it and
     * delegates to [showReminderReady].
     */
    fun showReminderReady(activity: Activity) {
        // Drops the activity, so implementations that need an Activity for UI must override this
        // form.
        showReminderReady()
    }

    /**
     * Returns true if the phone is currently connected to a PC. The default
     * implementation returns false.
     */
    fun isPcConnected(): Boolean = false

    /**
     * Values passed as the source argument of registerReminder.
     */
    companion object {
        /** Reminder triggered from the button. */
        const val SOURCE_BUTTON: Int = 1

        /** Reminder triggered when going back. */
        const val SOURCE_BACK: Int = 2
    }
}
