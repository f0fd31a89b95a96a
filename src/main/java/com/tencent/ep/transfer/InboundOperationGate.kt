package com.tencent.ep.transfer

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Tracks inbound work on this device (file receive, delete) that must not overlap with a new
 * inbound transfer or an incoming delete.
 */
object InboundOperationGate {
    const val BUSY_SENDING_HINT = "手机正在接收照片，请稍后再试"
    const val BUSY_DELETING_HINT = "手机正在删除照片，请稍后再试"
    const val BUSY_BACKING_UP_HINT = "手机正在备份，请稍后再试"
    const val BUSY_RESTORING_HINT = "手机正在还原，请稍后再试"

    /**
     * These are counters rather than flags, so overlapping operations nest and the gate stays busy
     * until every begin has its end.
     */
    private val sending = AtomicInteger(0)
    private val deleting = AtomicInteger(0)
    private val sendingFrom = AtomicReference<String?>(null)

    @JvmStatic fun isSending(): Boolean = sending.get() > 0
    @JvmStatic fun isDeleting(): Boolean = deleting.get() > 0

    /**
     * Balanced begin/end around one inbound file receive.
     * A non-empty [fromDeviceId] is recorded as the sender for [resetSendFrom].
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun beginSend(fromDeviceId: String = "") {
        // An empty id keeps the previously recorded sender. With overlapping receives, only the
        // latest named sender is kept.
        if (fromDeviceId.isNotEmpty()) {
            sendingFrom.set(fromDeviceId)
        }
        sending.incrementAndGet()
    }

    @JvmStatic
    @Synchronized
    fun endSend() {
        // Extra endSend calls clamp at zero instead of going negative, and reaching zero also
        // forgets the sender.
        if (sending.decrementAndGet() <= 0) {
            sending.set(0)
            sendingFrom.set(null)
        }
    }

    @JvmStatic fun beginDelete() { deleting.incrementAndGet() }
    /**
     * Same clamp for deletes; there is no sender to clear here.
     */
    @JvmStatic fun endDelete() { if (deleting.decrementAndGet() < 0) deleting.set(0) }

    /**
     * Clears the receive gate when [fromDeviceId] is null or matches the recorded sender.
     * Returns whether a receive was in progress; false without clearing on a mismatch.
     */
    @JvmStatic
    fun resetSendFrom(fromDeviceId: String?): Boolean {
        // A null id always clears. A non-null id while no sender is recorded counts as a mismatch
        // and returns false.
        if (fromDeviceId != null && sendingFrom.get() != fromDeviceId) {
            return false
        }
        val wasSending = sending.get() > 0
        // Drops all nested receives at once, so any endSend calls still pending only clamp at
        // zero.
        sending.set(0)
        sendingFrom.set(null)
        return wasSending
    }
}
