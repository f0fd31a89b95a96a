/*
 * Builds a sort key from the media type, "@", and the media's MediaSortPolicy key.
 */
package com.tencent.ep.transferui.media

internal object HeadSortKey : (UploadItem) -> String {
  override fun invoke(item: UploadItem): String =
    item.mediaType + "@" + MediaSortPolicy.sortKeyOf(item.media)
}
