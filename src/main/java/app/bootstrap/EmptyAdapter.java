/*
 * Marker implementation with no fields or behavior beyond an empty constructor.
 */
package app.bootstrap;

import app.service.contract.Marker;

public final class EmptyAdapter implements Marker {
    public EmptyAdapter() {

    }
}
