/*
 * Holds the media list handed to the detail screen, which reads then empties it.
 */
package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

object CleanupDataHolder {
    var items: List<MediaItem> = emptyList()
}
