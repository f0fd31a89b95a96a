/*
 * Names five message kinds: set directory, register listener, download, pause and cancel.
 */
package com.tencent.gallerymanager.service.downloadapp.obj;

public enum MessageEnum {
    SET_DIR, REGISTER_LISTENER, DOWNLOAD, PAUSE, CANCEL
}
