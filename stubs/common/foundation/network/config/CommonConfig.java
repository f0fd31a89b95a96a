// Stand-in for the maker's HTTP library config (common headers and timeouts shared by requests).
package common.foundation.network.config;

import java.util.HashMap;
import java.util.Map;

public class CommonConfig {
    private static final CommonConfig DEFAULT = new CommonConfig();

    public long connectTimeoutMs = 15000L;
    public long readTimeoutMs = 30000L;
    public long writeTimeoutMs = 30000L;
    public final Map<String, String> headers = new HashMap<>();

    public static CommonConfig getDefault() {
        return DEFAULT;
    }

    public static CommonConfig getConfig() {
        return DEFAULT;
    }

    public static Map<String, String> getHeaders() {
        return new HashMap<>(DEFAULT.headers);
    }
}
