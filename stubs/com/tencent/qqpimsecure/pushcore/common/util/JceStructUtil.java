// Stand-in for the push core's JCE helper (com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil).
package com.tencent.qqpimsecure.pushcore.common.util;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

public class JceStructUtil {
    public static byte[] jceStructToUTF8ByteArray(JceStruct struct) {
        return struct == null ? null : struct.toByteArray("UTF-8");
    }

    /** Fills struct from data; returns it, or null when data is empty or does not decode. */
    public static JceStruct getJceStruct(byte[] data, JceStruct struct, boolean copy) {
        if (data == null || data.length == 0 || struct == null) {
            return null;
        }
        try {
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            struct.readFrom(in);
            return struct;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The struct's UTF-8 JCE bytes (callers that knew this helper as PushDecoder). */
    public static byte[] encode(JceStruct struct) {
        return jceStructToUTF8ByteArray(struct);
    }

    /** Typed form of getJceStruct: the filled struct, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends JceStruct> T decode(byte[] data, T struct, boolean copy) {
        return (T) getJceStruct(data, struct, copy);
    }
}
