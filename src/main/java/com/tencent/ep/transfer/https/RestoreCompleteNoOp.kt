package com.tencent.ep.transfer.https

/** No-op completion callback used when restore completion is notified without a listener. */
internal object RestoreCompleteNoOp : (Boolean, String?) -> Unit {
    /**
     * Discards the outcome; failures passed here are neither logged nor rethrown.
     */
    override fun invoke(success: Boolean, error: String?) = Unit
}
