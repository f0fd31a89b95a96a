/*
 * Single-method hook, usable as a lambda, that passes a new auth token or null to onResult.
 */
package com.tencent.ep.transferui

fun interface TokenRefresher {
    fun refresh(onResult: (newAuthToken: String?) -> Unit)
}
