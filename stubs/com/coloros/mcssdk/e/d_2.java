// Stand-in for the OPPO (ColorOS) push SDK's pass-through data message, shipped shrunk name (vendor push, not available here): a plain value holder.
package com.coloros.mcssdk.e;

public class d_2 {
    private final String content;

    public d_2(String content) {
        this.content = content;
    }

    /** content */
    public String a() {
        return content;
    }
}
