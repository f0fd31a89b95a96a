// Stand-in for org.webrtc.RtpReceiver (Google WebRTC Android SDK).
package org.webrtc;

public class RtpReceiver {
    protected RtpReceiver() {}
}
