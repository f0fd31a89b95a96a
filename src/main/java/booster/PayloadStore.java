package booster;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last encoded response sent for each booster task, by task id (kept for the newest 20 tasks).
 */
final class PayloadStore {
    private static final int MAX = 20;
    private static final PayloadStore INSTANCE = new PayloadStore();

    private final Map<String, String> payloads = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX;
        }
    };

    static PayloadStore getInstance() {
        return INSTANCE;
    }

    synchronized void save(BoostTask task, String encoded) {
        payloads.put(task.tid, encoded);
    }
}
