/*
 * Carries a Long data value with column and row counts as an immutable value.
 */
package com.tencent.facecluster.bean

data class MatNative(val data: Long, val cols: Int, val rows: Int)
