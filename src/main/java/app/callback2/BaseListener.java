/*
 * Marker interface with no methods; GoldListener, ProgressListener and TransferListener extend it.
 */
package app.callback2;

public interface BaseListener {
}
