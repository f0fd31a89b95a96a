// Stand-in for org.webrtc.MediaStream (Google WebRTC Android SDK).
package org.webrtc;

public class MediaStream {
    protected MediaStream() {}
}
