/*
 * Storage module registration, run first of the three registries, so its binding exists before the
 * core and push bindings are added.
 */
package app.registry;

import app.config.ComponentManager;
import com.tencent.ep.storage.api.StorageManager;
import com.tencent.ep.storage.api.StorageManagerImpl;

/**
 * 模块注册类
 */
public class StorageModuleRegistry {
    public static void registerStorageServices() {
        // Binds StorageManager to StorageManagerImpl; called from ComponentManager.init.
        ComponentManager.bind(StorageManager.class, StorageManagerImpl.class);
    }
}
