/*
 * Predicate that is true when a listener's runtime class name equals the given fully qualified
 * name exactly.
 */
package com.tencent.ep.transferui

/**
 * 按类名匹配监听器，用于替换同类的旧监听器
 */
internal class ListenerClassNameMatcher(private val newClassName: String) : Function1<RemoteTransferEventListener, Boolean> {
    override fun invoke(it: RemoteTransferEventListener): Boolean = it.javaClass.name == newClassName
}
