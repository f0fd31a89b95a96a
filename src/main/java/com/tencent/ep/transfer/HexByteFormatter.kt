/*
 * Formats one byte as two lowercase hex digits; -1 gives "ff".
 */
package com.tencent.ep.transfer

internal object HexByteFormatter : (Byte) -> String {
    override fun invoke(value: Byte): String = "%02x".format(value)
}
