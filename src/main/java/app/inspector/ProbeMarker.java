/*
 * Marker interface with no methods.
 */
package app.inspector;

public interface ProbeMarker {
}
