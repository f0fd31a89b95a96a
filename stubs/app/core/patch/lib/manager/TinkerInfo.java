// Stand-in for the hot-fix SDK's load result of a patch (its key/value package info); no patch is ever loaded here.
package app.core.patch.lib.manager;

import java.util.HashMap;

public class TinkerInfo {
    private final HashMap<String, String> values = new HashMap<>();

    public String getValue(String key) {
        return values.get(key);
    }
}
