// Stand-in for the cloud SDK's upload state (com.tencent.cloud.core.upload.UploadState): the states an upload passes through, with the numbers the app stores.
package com.tencent.cloud.core.upload;

public enum UploadState {
    NOT_UPLOAD(-1),
    WAITING(0),
    UPLOADING(1),
    UPLOADED(2),
    UPLOAD_FAIL(3),
    UPLOAD_PAUSE(4);

    private final int value;

    UploadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
