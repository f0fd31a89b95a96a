// Stand-in for the Turing device-id SDK's configuration (shrunk name z3): keeps the host's settings, starts nothing.
package com.tencent.turingfd.sdk.qps;

import android.content.Context;

public class z3 {
    private final a config;
    private boolean started;

    private z3(a config) {
        this.config = config;
    }

    public static a b(Context context, q1 privacyChecker) {
        return new a(context, privacyChecker);
    }

    /** Starts the SDK; without an id service only the flag is kept, and only once the user has agreed. */
    public void c() {
        started = config.privacyChecker == null || config.privacyChecker.a();
    }

    public static class a {
        final Context context;
        final q1 privacyChecker;
        int appId;
        String account;
        String channel;
        String version;
        String channelName;
        int buildNo;
        p1 deviceInfo;

        a(Context context, q1 privacyChecker) {
            this.context = context;
            this.privacyChecker = privacyChecker;
        }

        public a e(int appId) {
            this.appId = appId;
            return this;
        }

        public a C(String account) {
            this.account = account;
            return this;
        }

        public a g(String channel) {
            this.channel = channel;
            return this;
        }

        public a i(String version) {
            this.version = version;
            return this;
        }

        public a h(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public a f(int buildNo) {
            this.buildNo = buildNo;
            return this;
        }

        public a A(p1 deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public z3 c() {
            return new z3(this);
        }
    }
}
