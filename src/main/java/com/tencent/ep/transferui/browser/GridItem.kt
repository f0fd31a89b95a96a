/*
 * Sealed item type for a grid that mixes date header rows with photo cells, each holding a
 * MediaFileItem.
 */
package com.tencent.ep.transferui.browser

internal sealed class GridItem {
    data class DateHeader(val label: String) : GridItem()
    data class Photo(val file: MediaFileItem) : GridItem()
}
