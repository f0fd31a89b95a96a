/*
 * Process-wide static state shared by all Shark instances: the component factory, a lazily created
 * SocketSender and a list of registered sockets. setFactory must run before the first
 * getCachedSender, because the sender is built from the factory on first use. Socket add and
 * remove are synchronized on the class and keep each socket in the list at most once. hasFlag is a
 * bit-mask helper.
 */
package shark.impl;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketRegistry {
    private static List<Socket> sockets = new ArrayList();
    private static com.tencent.tmf.shark.api.ComponentFactory factory = null;
    /**
     * volatile so the double-checked creation in getCachedSender publishes a fully built sender;
     * it is created at most once.
     */
    private static volatile com.tencent.tmf.shark.api.SocketSender cachedSender = null;

    public static com.tencent.tmf.shark.api.SocketSender getCachedSender() {
        if (cachedSender == null) {
            synchronized (SocketRegistry.class) {
                if (cachedSender == null) {
                    cachedSender = factory.createSender();
                }
            }
        }
        return cachedSender;
    }

    public static void setFactory(com.tencent.tmf.shark.api.ComponentFactory factory) {
        SocketRegistry.factory = factory;
    }

    /**
     * Null and duplicate sockets are ignored.
     */
    public static synchronized void addSocket(Socket socket) {
        if (socket != null && !sockets.contains(socket)) {
            sockets.add(socket);
        }
    }

    public static synchronized void removeSocket(Socket socket) {
        if (socket != null && sockets.contains(socket)) {
            sockets.remove(socket);
        }
    }

    /**
     * True only when every bit of flag is set: hasFlag(0x1003, 0x3) is true, hasFlag(0x1, 0x3) is
     * false, and a flag of 0 always gives true.
     */
    public static final boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
