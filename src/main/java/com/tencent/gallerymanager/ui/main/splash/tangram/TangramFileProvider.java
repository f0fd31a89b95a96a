/*
 * Subclasses the AndroidX FileProvider without adding any behaviour of its own.
 */
package com.tencent.gallerymanager.ui.main.splash.tangram;

import androidx.core.content.FileProvider;

public class TangramFileProvider extends FileProvider
{
}
