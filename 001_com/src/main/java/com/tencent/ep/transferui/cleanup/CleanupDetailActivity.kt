package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem
import org.json.JSONObject

/**
 * Uri is stored as its string form so the object stays plain JSON.
 */
fun MediaItem.toUriJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("name", name)
        .put("uri", uri.toString())
        .put("size", size)
        .put("modTime", modTime)
        .put("width", width)
        .put("height", height)
        .put("relativePath", relativePath)
        .put("contentId", contentId)
        .put("duration", duration)
}
