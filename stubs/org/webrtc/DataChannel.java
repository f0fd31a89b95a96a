// Stand-in for org.webrtc.DataChannel (Google WebRTC Android SDK); plain stand-in.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;
        public Buffer(ByteBuffer data, boolean binary) { this.data = data; this.binary = binary; }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }

    protected DataChannel() {}

    public String label() { return ""; }
    public State state() { return State.CLOSED; }
    public long bufferedAmount() { return 0L; }
    public void registerObserver(Observer observer) {}
    public void unregisterObserver() {}
    public boolean send(Buffer buffer) { return false; }
    public void close() {}
    public void dispose() {}
}
