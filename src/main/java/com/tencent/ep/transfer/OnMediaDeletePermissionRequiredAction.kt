/*
 * Wraps a list of media URIs and passes them to onMediaDeletePermissionRequired on the listener it
 * receives.
 */
package com.tencent.ep.transfer

internal class OnMediaDeletePermissionRequiredAction(private val uris: List<android.net.Uri>) :
    (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onMediaDeletePermissionRequired(uris)
    }
}
