package com.tencent.ep.transfer.transport.impl.webrtc

/**
 * [SignalingClient] listener interface (internal use)
 */
internal interface InternalSignalingListener {

    /**
     * SDP message received (can be of type 'offer' or 'answer')
     */
    fun onSdpReceived(fromDeviceId: String, sdp: String, type: SdpType)

    /**
     * ICE candidate received
     */
    fun onIceReceived(fromDeviceId: String, candidate: IceCandidate)

    /**
     * Connection request received
     * Triggered when another device wants to establish a connection with this device
     */
    fun onConnectionRequest(fromDeviceId: String)

    /**
     * Connection response received
     * Triggered when the other device returns an accept/reject response
     *
     * @param fromDeviceId The ID of the device that sent the response
     * @param agree Whether it accepts the connection request
     */
    fun onConnectionResponse(fromDeviceId: String, agree: Boolean)
}
