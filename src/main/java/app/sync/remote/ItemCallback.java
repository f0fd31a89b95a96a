/*
 * Callback reporting a result code and one loaded PointsEntry.
 */
package app.sync.remote;

import app.quota.PointsEntry;

public interface ItemCallback {
    void onItemLoaded(int resultCode, PointsEntry result);
}
