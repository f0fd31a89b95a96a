/*
 * Declares a FileProvider subclass that adds no behavior of its own.
 */
package com.tencent.gallerymanager.provider;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
