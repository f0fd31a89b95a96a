/*
 * Creates daemon threads named https-health-monitor, which do not block JVM exit.
 */
package com.tencent.ep.transferui.media

import java.util.concurrent.ThreadFactory

internal object HealthMonitorThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "https-health-monitor").apply { isDaemon = true }
    }
}
