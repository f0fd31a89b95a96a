package com.tencent.ep.transfer.https

/** No-op completion callback used when send completion is reported without a listener. */
internal object SendCompleteNoOp : (Boolean, String?) -> Unit {
    /**
     * Discards the outcome; failures passed here are neither logged nor rethrown.
     */
    override fun invoke(success: Boolean, error: String?) = Unit
}
