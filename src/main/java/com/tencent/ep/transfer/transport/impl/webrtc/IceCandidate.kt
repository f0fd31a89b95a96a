/*
 * Immutable value holding one ICE candidate: its SDP text, m-line index and optional mid.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

data class IceCandidate(
    val sdp: String,
    val sdpMLineIndex: Int,
    val sdpMid: String?
)
