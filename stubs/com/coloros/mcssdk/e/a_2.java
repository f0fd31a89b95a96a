// Stand-in for the OPPO (ColorOS) push SDK's app message, shipped shrunk name (vendor push, not available here): a plain value holder.
package com.coloros.mcssdk.e;

public class a_2 {
    private final String content;

    public a_2(String content) {
        this.content = content;
    }

    /** content */
    public String a() {
        return content;
    }
}
