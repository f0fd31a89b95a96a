/*
 * Generic one-method callback that passes a single result of type T to its implementer.
 */
package shark.impl;

public interface Callback2<T> {
    void onResult(T t);
}
