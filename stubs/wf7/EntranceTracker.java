// Stand-in for the Wi-Fi SDK's entrance tracker (wf7, shrunk package): keeps the scene the Wi-Fi screen was opened from until it closes.
package wf7;

public class EntranceTracker {
    private static final EntranceTracker sInstance = new EntranceTracker();
    private int entrance;

    public static EntranceTracker getInstance() {
        return sInstance;
    }

    public void setEntrance(int sceneId) {
        entrance = sceneId;
    }

    public int getEntrance() {
        return entrance;
    }

    public void onDestroy() {
        entrance = 0;
    }
}
