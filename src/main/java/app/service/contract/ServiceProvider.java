/*
 * Fallback lookup that ServiceManager consults for services missing from its own map.
 */
package app.service.contract;

public interface ServiceProvider {
    Object getService(Class cls);
}
