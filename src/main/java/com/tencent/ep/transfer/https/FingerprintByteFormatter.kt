package com.tencent.ep.transfer.https

/** Formats one fingerprint byte as two lowercase hex digits. */
internal object FingerprintByteFormatter : (Byte) -> String {
    /**
     * Negative bytes print unsigned, e.g. -1 gives "ff".
     */
    override fun invoke(byte: Byte): String = "%02x".format(byte)
}
