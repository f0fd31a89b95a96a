/*
 * Adapts Scanner to MediaProvider: it initializes Scanner with the context on construction and
 * returns its snapshot as photos and videos.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import kotlinx.coroutines.runBlocking

internal class DefaultMediaProvider(private val context: Context) : MediaProvider {

    init {
        Scanner.init(context)
    }

    /**
     * Blocks the calling thread until obtainSnapshot returns; photos come first in the pair.
     */
    override fun scanAllMediaFiles(): Pair<List<MediaItem>, List<MediaItem>> = runBlocking {
        Scanner.obtainSnapshot().let { it.photos to it.videos }
    }
}
