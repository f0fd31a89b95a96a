/*
 * Supplies the enabled and debug switches that ContextHolder reads.
 */
package app.switches;

/**
 * 开关提供者接口
 *
 */
public interface SwitchProvider {
    boolean isEnabled();
    
    boolean isDebug();
}
