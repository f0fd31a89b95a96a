/*
 * Wraps a string in double quotes without escaping any quotes already inside it.
 */
package com.tencent.ep.transferui

/**
 * 给字符串加上双引号
 */
internal object SampleQuoter : Function1<String, String> {
    override fun invoke(it: String): String = "\"$it\""
}
