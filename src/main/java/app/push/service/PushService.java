package app.push.service;

/**
 * The push module's service, registered at start-up with ServiceManager (ModuleInitializer) and
 * ComponentManager (PushModuleRegistry). Nothing in the app calls a member of it.
 */
public interface PushService {
}
