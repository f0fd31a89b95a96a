/*
 * Holds the process-wide Application and fronts the service registry. init stores the application
 * and then runs the storage, core and push registries, each of which calls bind to map an
 * interface to an implementation class in the ServiceRegistry singleton. getService asks that
 * registry first and falls back to the app's own ServiceManager.
 */
package app.config;

import android.app.Application;
import android.content.Context;

import app.registry.CoreModuleRegistry;
import app.registry.PushModuleRegistry;
import app.registry.StorageModuleRegistry;
import epfrwcore.ServiceRegistry;

/**
 * 组件管理器：服务注册与获取
 */
public class ComponentManager {

    /**
     * Static and set only by init, so it stays null until init has run.
     */
    private static Application application;

    /**
     * 绑定接口实现类
     */
    public static void bind(Class<?> interfaceClass, Class<?> implementationClass) {
        ServiceRegistry.getInstance().bind(interfaceClass, implementationClass);
    }
    
    /**
     * 获取应用上下文
     */
    public static Context getAppContext() {
        // Throws NullPointerException if called before init, because application is still null.
        return application.getApplicationContext();
    }
    
    /**
     * 获取应用实例
     */
    public static Application getApplication() {
        return application;
    }


    /**
     * 获取服务实例
     */
    public static <T> T getService(Class<T> serviceClass) {
        T service = ServiceRegistry.getInstance().getService(serviceClass);
        // The services the app registers itself (ModuleInitializer) stand in app.service.ServiceManager.
        return service != null ? service : app.service.ServiceManager.getService(serviceClass);
    }
    
    public static void init(Application application, ConfigOptions configOptions) {
        // Stored before the registries run, so any binding step that reads the application already
        // sees it.
        ComponentManager.application = application;
        StorageModuleRegistry.registerStorageServices();
        CoreModuleRegistry.registerCoreServices();
        PushModuleRegistry.registerPushServices();

    }

}
