/*
 * Subclasses FileProvider without changes, giving this package its own provider class.
 */
package com.tencent.gallerymanager.performance.catchcrash;

import androidx.core.content.FileProvider;

public class CrashLocalCatcherFileProvider extends FileProvider {}
