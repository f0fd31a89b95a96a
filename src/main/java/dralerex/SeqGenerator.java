/*
 * Hands out increasing sequence numbers that persist across restarts in the preference store
 * "e_seq" under "k_s_i"; the saved value is loaded when the singleton is built.
 */
package dralerex;

import com.tencent.ep.storage.api.PreferenceStore;
import com.tencent.ep.storage.api.StorageManager;

import app.config.ComponentManager;

public class SeqGenerator {

    private static class Holder {
        private static SeqGenerator instance = new SeqGenerator();
    }

    private SeqGenerator() {
    }

    public static SeqGenerator getInstance() {
        return Holder.instance;
    }

    private int seq;

    PreferenceStore store;

    {
        StorageManager storageManager = ComponentManager.getService(StorageManager.class);
        store = storageManager.getPreferences("e_seq");
        seq = store.getInt("k_s_i", 0);
    }

    /**
     * Synchronized so that concurrent callers each get a distinct number and the stored value
     * matches the last one returned.
     */
    public synchronized int nextSeq() {
        // Wraps before overflow: after Integer.MAX_VALUE the next number is 1, so 0 is never
        // returned; for example a saved 5 gives 6.
        if (seq == Integer.MAX_VALUE) {
            seq = 0;
        }
        seq = seq + 1;
        store.putInt("k_s_i", seq);
        return seq;
    }

}
