package app.service.contract;

/**
 * Empty marker interface.
 */
public interface Marker {}
