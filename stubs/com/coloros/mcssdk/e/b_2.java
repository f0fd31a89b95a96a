// Stand-in for the OPPO (ColorOS) push SDK's command message, shipped shrunk name (vendor push, not available here): a plain value holder.
package com.coloros.mcssdk.e;

public class b_2 {
    private final int command;
    private final String content;
    private final int responseCode;

    public b_2(int command, String content, int responseCode) {
        this.command = command;
        this.content = content;
        this.responseCode = responseCode;
    }

    /** command id */
    public int a() {
        return command;
    }

    /** content */
    public String c() {
        return content;
    }

    /** response code */
    public int d() {
        return responseCode;
    }
}
