/*
 * Creates daemon threads named https-complete-retry; being daemons, they do not keep the JVM from
 * exiting.
 */
package com.tencent.ep.transfer.https

import java.util.concurrent.ThreadFactory

internal object CompleteRetryThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "https-complete-retry").apply { isDaemon = true }
}
