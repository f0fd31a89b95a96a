/*
 * String values for restoreType; FULL is the default when none is given.
 */
package com.tencent.ep.transfer.protocol

/**
 * 恢复类型常量
 */
object RestoreType {
    const val FULL = "full"
    const val SELECTIVE = "selective"
}
