/*
 * Callback receiving a command result: code, stamp and raw bytes.
 */
package app.sync.remote;

public interface DataCallback {
    void onDataReceived(int cmd, int resultCode, long stamp, byte[] data);
}
