// Stand-in for the Xiaomi push SDK's message under its shipped shrunk name (vendor push, not available here): a plain value holder.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class t {
    private final String title;
    private final String description;
    private final String content;
    private final Map<String, String> extra;
    private final int notifyId;

    public t(String title, String description, String content, Map<String, String> extra, int notifyId) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = extra;
        this.notifyId = notifyId;
    }

    /** content (pass-through payload) */
    public String c() {
        return content;
    }

    /** description shown in the notification */
    public String d() {
        return description;
    }

    /** extra key/values */
    public Map<String, String> e() {
        return extra;
    }

    /** notification id */
    public int h() {
        return notifyId;
    }

    /** title */
    public String k() {
        return title;
    }

    @Override
    public String toString() {
        return "t{title=" + title + ", description=" + description + ", content=" + content + ", extra=" + extra + ", notifyId=" + notifyId + "}";
    }
}
