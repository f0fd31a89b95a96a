// Stand-in for the EP framework core's service registry (epfrwcore): binds an interface to an implementation class, builds one instance on first use.
package epfrwcore;

import java.util.HashMap;

public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final HashMap<Class<?>, Class<?>> bindings = new HashMap<>();
    private final HashMap<Class<?>, Object> instances = new HashMap<>();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void bind(Class<?> interfaceClass, Class<?> implementationClass) {
        bindings.put(interfaceClass, implementationClass);
        instances.remove(interfaceClass);
    }

    /** Null when nothing is bound or the implementation cannot be built. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = instances.get(serviceClass);
        if (service == null) {
            Class<?> impl = bindings.get(serviceClass);
            if (impl == null) {
                return null;
            }
            try {
                java.lang.reflect.Constructor<?> constructor = impl.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (Exception e) {
                return null;
            }
            instances.put(serviceClass, service);
        }
        return (T) service;
    }
}
