/*
 * Creates daemon threads named https-health-deadline; being daemons, they do not keep the JVM from
 * exiting.
 */
package com.tencent.ep.transfer.https

import java.util.concurrent.ThreadFactory

internal object HealthDeadlineThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "https-health-deadline").apply { isDaemon = true }
}
