/*
 * Callback that hands over a file together with its key and an int load state.
 */
package com.tencent.gallerymanager.filestream;

import java.io.File;

public interface FileReadyListener {
    void onFileReady(File file, String key, int loadState);
}
