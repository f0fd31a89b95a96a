// Stand-in for org.webrtc.MediaConstraints (Google WebRTC Android SDK).
package org.webrtc;

public class MediaConstraints {
    public MediaConstraints() {}
}
