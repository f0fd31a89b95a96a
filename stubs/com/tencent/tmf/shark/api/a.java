// Stand-in for the Shark SDK's error-code helper (shipped under the shrunk name "a"): splits a Shark error code into its parts.
package com.tencent.tmf.shark.api;

/**
 * A Shark error code is a transport class (a multiple of -10000, e.g. -220000 no connection,
 * -160000 timeout) plus a small detail code (e.g. -2). a() gives the class, b() the detail.
 */
public final class a {
    private a() {
    }

    /** The transport class: the code with its detail part removed. */
    public static int a(int errorCode) {
        return errorCode / 10000 * 10000;
    }

    /** The detail part of the code. */
    public static int b(int errorCode) {
        return errorCode % 10000;
    }

    /** The code as handed to listeners: any failure is negative, 0 stays 0. */
    public static int e(int errorCode) {
        return errorCode > 0 ? -errorCode : errorCode;
    }
}
