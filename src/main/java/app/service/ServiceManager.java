/*
 * A process-wide registry that maps a class name to one service object, guarded by a shared
 * read-write lock. Registration stores an object only when the slot is empty, so the first
 * registration wins. Lookup reads the map under the read lock and, on a miss, asks the provider
 * field if it is non-null.
 */
package app.service;

import app.service.contract.ServiceProvider;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 服务实例管理
 *
 */
public class ServiceManager {
    private static ServiceProvider provider;
    private static HashMap<String, Object> services = new HashMap<>();
    /**
     * The lock is static and package-visible, so every user of this class shares the same lock.
     */
    static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 通过类获取对象实例
     * @param clazz 用于查找对象的类
     * @param <T> 类
     * @return 对象
     */
    public static <T> T getService(Class<T> clazz) {
        String className = clazz.getName();
        lock.readLock().lock();
        Object service = services.get(className);
        lock.readLock().unlock();
        if (service == null && provider != null) {
            // The provider's result is returned but not stored in the map, so the provider is
            // asked again on every miss.
            service = provider.getService(clazz);
        }
        return (T) service;
    }

    /**
     * 存储对象实例
     * @param clazz 用于存储的类
     * @param service 类实例
     * @param <T> 泛型
     */
    public static <T> void registerService(Class<T> clazz, Object service) {
        if (service == null) {
            throw new RuntimeException("serviceImpl == null");
        } else if (!clazz.isInstance(service)) {
            throw new RuntimeException(service.getClass() + " is not Instance " + clazz.getName());
        } else {
            String className = clazz.getName();
            lock.writeLock().lock();
            try {
                // A second registration under the same class name is silently ignored rather than
                // replacing the first.
                if (services.get(className) == null) {
                    services.put(className, service);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

}
