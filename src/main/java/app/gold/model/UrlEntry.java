/*
 * Pairs a timestamp with a URL; isValid holds only for a positive timestamp and a non-empty URL,
 * so (0, "a") and (5, "") are both invalid.
 */
package app.gold.model;

import android.text.TextUtils;

public class UrlEntry {

    private long timestamp;
    private String url;

    public void clear() {
        // Resetting to -1 and null makes isValid false afterwards.
        timestamp = -1;
        url = null;
    }

    public UrlEntry(long timestamp, String url) {
        this.timestamp = timestamp;
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        return timestamp > 0 && !TextUtils.isEmpty(url);
    }
}
