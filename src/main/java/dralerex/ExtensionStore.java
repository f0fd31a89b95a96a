/*
 * Saves each event's extension values in the preference store "e_record", keyed by the event id
 * followed by the extension key. The store is fetched when the singleton is first built, so the
 * storage service must be available by then.
 */
package dralerex;

import Protocol.AuroraClient.EventInfo;

import com.tencent.ep.storage.api.PreferenceStore;
import com.tencent.ep.storage.api.StorageManager;

import app.config.ComponentManager;

public class ExtensionStore {

    private static class Holder {
        private static ExtensionStore instance = new ExtensionStore();
    }

    public static ExtensionStore getInstance() {
        return Holder.instance;
    }

    /**
     * The instance initializer needs the StorageManager service on the first getInstance call.
     */
    private ExtensionStore() {
    }

    PreferenceStore store;

    {
        StorageManager storageManager = ComponentManager.getService(StorageManager.class);
        store = storageManager.getPreferences("e_record");
    }

    public void saveExtensions(EventInfo eventInfo) {
        if (eventInfo.extensions != null && !eventInfo.extensions.isEmpty()) {
            for (String key : eventInfo.extensions.keySet()) {
                // The key joins the id text directly with the extension key; for example event 12
                // with key "ab" gives "12ab", and a later event with the same id and key
                // overwrites it.
                store.putString(("" + eventInfo.eventId) + key, eventInfo.extensions.get(key));
            }
        }
    }
}
