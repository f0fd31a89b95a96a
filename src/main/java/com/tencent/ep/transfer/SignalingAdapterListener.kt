/*
 * Bridges InternalSignalingListener callbacks to a TransferManager.SignalingAdapter. Each of the
 * four events reads adapter.internalListener at call time and forwards the same arguments to it.
 * When that listener is null, the event is dropped, with nothing queued.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType

/**
 * Only the adapter is held, not its listener, so a later change to internalListener takes effect
 * without rebuilding this object.
 */
internal class SignalingAdapterListener(private val adapter: TransferManager.SignalingAdapter): InternalSignalingListener {
    override fun onConnectionRequest(fromDeviceId: String) {
        adapter.internalListener?.onConnectionRequest(fromDeviceId)
    }

    override fun onConnectionResponse(
        fromDeviceId: String,
        agree: Boolean
    ) {
        adapter.internalListener?.onConnectionResponse(fromDeviceId, agree)
    }

    override fun onIceReceived(
        fromDeviceId: String,
        candidate: IceCandidate
    ) {
        adapter.internalListener?.onIceReceived(fromDeviceId, candidate)
    }

    override fun onSdpReceived(
        fromDeviceId: String,
        sdp: String,
        type: SdpType
    ) {
        adapter.internalListener?.onSdpReceived(fromDeviceId, sdp, type)
    }

}
