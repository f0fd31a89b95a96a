/*
 * Callback receiving a single string value.
 */
package app.service2;

public interface StringCallback {
    void onString(String value);
}
