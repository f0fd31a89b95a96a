// Stand-in for org.webrtc.PeerConnection (Google WebRTC Android SDK); plain stand-in, no real peer connection.
package org.webrtc;

import java.util.List;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    }

    public static class IceServer {
        public final List<String> urls;
        private IceServer(List<String> urls) { this.urls = urls; }
        public static Builder builder(String url) { return new Builder(java.util.Collections.singletonList(url)); }
        public static class Builder {
            private final List<String> urls;
            Builder(List<String> urls) { this.urls = urls; }
            public IceServer createIceServer() { return new IceServer(urls); }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    protected PeerConnection() {}

    public DataChannel createDataChannel(String label, DataChannel.Init init) { return null; }
    public void createOffer(SdpObserver observer, MediaConstraints constraints) { observer.onCreateFailure("no WebRTC"); }
    public void createAnswer(SdpObserver observer, MediaConstraints constraints) { observer.onCreateFailure("no WebRTC"); }
    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) { observer.onSetFailure("no WebRTC"); }
    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) { observer.onSetFailure("no WebRTC"); }
    public boolean addIceCandidate(IceCandidate candidate) { return false; }
    public void close() {}
    public void dispose() {}
}
