/*
 * Registers the push binding, mapping PushService to PushServiceImpl through
 * ComponentManager.bind; ComponentManager.init runs it last.
 */
package app.registry;

import app.config.ComponentManager;
import app.push.service.PushService;
import app.push.service.PushServiceImpl;

/**
 * Push模块
 */
public class PushModuleRegistry {
    public static void registerPushServices() {
        ComponentManager.bind(PushService.class, PushServiceImpl.class);
    }
}
