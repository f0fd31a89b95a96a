/*
 * The timeout side of a one-shot race on the shared invoked flag: the first to flip it from false
 * to true calls onDone, so onDone runs at most once.
 */
package com.tencent.ep.transferui

        internal class RefreshPushTokenTimeoutRunnable(
        val invoked: java.util.concurrent.atomic.AtomicBoolean,
        val onDone: () -> Unit,
) : Runnable {
    override fun run() {
            // If the refresh already set invoked, this run does nothing.
            if (invoked.compareAndSet(false, true)) {
                com.tencent.ep.transfer.log.TransferLog.w(
                    "RemoteTransferImpl",
                    "[refreshPushTokenThen] shortToken refresh timeout (2000ms), " +
                        "falling back to cached token",
                )
                onDone()
            }
        }

    }
