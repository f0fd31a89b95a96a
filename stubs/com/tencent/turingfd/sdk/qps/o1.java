// Stand-in for the Turing device-id SDK's query result (shrunk name o1): error code, open-id ticket, OAID.
package com.tencent.turingfd.sdk.qps;

public class o1 {
    private final int errorCode;
    private final String ticket;
    private final String oaid;

    o1(int errorCode, String ticket, String oaid) {
        this.errorCode = errorCode;
        this.ticket = ticket;
        this.oaid = oaid;
    }

    /** 0 when the ids were read. */
    public int b() {
        return errorCode;
    }

    public String c() {
        return ticket;
    }

    public String d() {
        return oaid;
    }
}
