/*
 * Holds the idle landing target for the whole process, and only the setter can write it.
 */
package com.tencent.ep.transferui

import android.os.Bundle

object NotificationLandingConfig {

    @Volatile
    var idleLandingActivity: Class<*>? = null
        private set

    @Volatile
    var idleLandingExtras: Bundle? = null
        private set

    @JvmStatic
    @JvmOverloads
    fun setIdleLandingActivity(activity: Class<*>, extras: Bundle? = null) {
        idleLandingActivity = activity
        // Keeps a copy, so later puts on the caller's Bundle don't show here.
        idleLandingExtras = extras?.let { Bundle(it) }
    }
}
