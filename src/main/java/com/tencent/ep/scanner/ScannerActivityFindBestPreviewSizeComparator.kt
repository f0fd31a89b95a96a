/*
 * Orders camera preview sizes by pixel area, largest first: 1920x1080 (2073600) sorts before
 * 1280x720 (921600).
 */
package com.tencent.ep.scanner

import android.hardware.Camera
import java.util.Comparator

class ScannerActivityFindBestPreviewSizeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = ((b as Camera.Size).width * b.height).compareTo((a as Camera.Size).width * a.height)
}
