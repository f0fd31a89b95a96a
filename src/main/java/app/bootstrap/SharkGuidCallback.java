/*
 * Hands the guid from a fetch to the TransportErrorCallback's onError with code 0, or drops it
 * when no callback was given.
 */
package app.bootstrap;

import com.tencent.gallerymanager.net.http.GuidCallback;
import app.service.contract.transport.TransportErrorCallback;

final class SharkGuidCallback implements GuidCallback {
    final TransportErrorCallback errorListener;

    @Override
    public final void onGuid(String guid) {
        if (this.errorListener != null) {
            errorListener.onError(0, guid);
        }
    }

    SharkGuidCallback(TransportErrorCallback errorListener) {
        this.errorListener = errorListener;
    }
}
