package com.tencent.gallerymanager.event;

/**
 * Result of a cloud album operation, posted on the EventBus by CloudManager: type 0 an album
 * created, 2 photos uploaded into an album, 4 the album list synced, 11 photos picked for an
 * album. errorCode 0 is success; data is the album, the album list or the picked photos.
 */
public class AlbumOperationEvent {
    /** The error code of an operation that could not reach the server. */
    public static final int ERROR_NETWORK = 1002;

    public int type;
    public int errorCode;
    public Object data;

    public AlbumOperationEvent(int type, int errorCode, Object data) {
        this.type = type;
        this.errorCode = errorCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isNetworkError() {
        return errorCode == ERROR_NETWORK;
    }
}
