/*
 * Pairs a media item with its media type string, and as a data class gets value equality.
 */
package com.tencent.ep.transferui.media

data class UploadItem(
  val media: MediaItem,
  val mediaType: String,
)
