/*
 * Returns the first 8 characters of an id; shorter ids come back unchanged.
 */
package com.tencent.ep.transferui.main

internal object BindingIdShortener : Function1<String, String> {

    override fun invoke(id: String): String {
        return id.take(8)
    }
}
