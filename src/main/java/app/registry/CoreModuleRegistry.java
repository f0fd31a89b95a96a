/*
 * Registers the core binding, mapping AppModuleListener to dralerex.ReporterAdapter through
 * ComponentManager.bind.
 */
package app.registry;

import app.config.ComponentManager;
import app.filter.AppModuleListener;

/**
 * 核心模块注册类
 */
public class CoreModuleRegistry {
    public static void registerCoreServices() {
        ComponentManager.bind(AppModuleListener.class, dralerex.ReporterAdapter.class);
        
    }
}
