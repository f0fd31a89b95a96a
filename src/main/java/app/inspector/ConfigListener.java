/*
 * Interface with no methods; ViewInfoManager implements it.
 */
package app.inspector;

public interface ConfigListener {
}
