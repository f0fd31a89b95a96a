package com.tencent.ep.transfer.transport.impl.webrtc

import org.json.JSONException

/**
 * Signaling client interface
 */
internal interface SignalingClient {

    /**
     * Get AES encryption key
     */
    fun getAesKey(password: String)

    /**
     * Set the internal listener
     *
     * @param listener Internal signaling listener
     */
    fun setInternalListener(listener: InternalSignalingListener?)

    /**
     * Send SDP message
     *
     * @param targetDeviceId Target device ID
     * @param sdp SDP content
     * @param type SDP type
     */
    fun sendSdp(targetDeviceId: String, sdp: String, type: SdpType)

    /**
     * Send ICE candidate
     *
     * @param targetDeviceId Target device ID
     * @param candidate ICE candidate
     */
    @Throws(JSONException::class)
    fun sendIce(targetDeviceId: String, candidate: IceCandidate)

    /**
     * Send a connection request
     * Used to notify the peer device that a connection needs to be established
     *
     * @param targetDeviceId The target device ID
     */
    fun sendConnectionRequest(targetDeviceId: String)

    /**
     * Send a connection response
     * Used to reply to a connection request (accept/reject)
     *
     * @param targetDeviceId The target device ID
     * @param agree Whether to accept the connection request
     */
    fun sendConnectionResponse(targetDeviceId: String, agree: Boolean)

}
