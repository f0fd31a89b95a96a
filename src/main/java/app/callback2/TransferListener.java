/*
 * Single callback carrying two ints, a string, a flag and a long per event.
 */
package app.callback2;

public interface TransferListener extends BaseListener {
    void onTransfer(int arg1, int arg2, String arg3, boolean arg4, long arg5);
}
