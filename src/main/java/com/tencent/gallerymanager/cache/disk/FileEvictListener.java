/*
 * Callback interface that receives one File per onEvict call.
 */
package com.tencent.gallerymanager.cache.disk;

import java.io.File;

public interface FileEvictListener {

    void onEvict(File file);
}
