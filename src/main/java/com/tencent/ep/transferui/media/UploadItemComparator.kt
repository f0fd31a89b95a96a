/*
 * Orders upload items only by applying the supplied comparator to their media, and ignores their
 * media type.
 */
package com.tencent.ep.transferui.media

internal class UploadItemComparator<T>(
  private val uploadComparator: Comparator<MediaItem>,
) : Comparator<UploadItem> {
  override fun compare(item: UploadItem, item1: UploadItem): Int =
    uploadComparator.compare(item.media, item1.media)
}
