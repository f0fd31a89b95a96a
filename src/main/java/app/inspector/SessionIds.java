package app.inspector;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 页面会话id：每次进入页面生成一个新的id，退到后台时生成后台id
 */
class SessionIds {

    private static final AtomicInteger seq = new AtomicInteger();

    static String next() {
        return System.currentTimeMillis() + "_" + seq.incrementAndGet();
    }

    static String background() {
        return "_background_" + next();
    }
}
