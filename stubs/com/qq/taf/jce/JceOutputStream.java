// Stand-in for the maker's JCE codec (not served): a tagged binary encoding written from its callers.
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Writes fields as (header, body). The header is a varint of (tag << 4 | type); see the TYPE_
 * constants for the bodies. List elements carry tag 0, map keys tag 0 and values tag 1; a nested
 * struct is its fields between an OPEN and a CLOSE header.
 */
public class JceOutputStream {
    static final int TYPE_NUM = 0;    // zigzag varint: boolean, byte, short, int, long
    static final int TYPE_F32 = 1;    // 4 bytes, big-endian float bits
    static final int TYPE_F64 = 2;    // 8 bytes, big-endian double bits
    static final int TYPE_STR = 3;    // varint length, then the bytes in the stream's encoding
    static final int TYPE_BIN = 4;    // varint length, then raw bytes
    static final int TYPE_LIST = 5;   // varint count, then each element at tag 0
    static final int TYPE_MAP = 6;    // varint count, then key at tag 0 and value at tag 1
    static final int TYPE_OPEN = 7;   // a struct's fields follow, up to a CLOSE header
    static final int TYPE_CLOSE = 8;

    private byte[] buf = new byte[128];
    private int len;
    private Charset charset = Charset.forName("UTF-8");

    public JceOutputStream() {
    }

    public void setServerEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, len);
    }

    public void write(boolean v, int tag) {
        write(v ? 1L : 0L, tag);
    }

    public void write(short v, int tag) {
        write((long) v, tag);
    }

    public void write(int v, int tag) {
        write((long) v, tag);
    }

    public void write(long v, int tag) {
        header(tag, TYPE_NUM);
        varint((v << 1) ^ (v >> 63));
    }

    public void write(float v, int tag) {
        header(tag, TYPE_F32);
        fixed(Float.floatToIntBits(v), 4);
    }

    public void write(double v, int tag) {
        header(tag, TYPE_F64);
        fixed(Double.doubleToLongBits(v), 8);
    }

    public void write(String v, int tag) {
        byte[] b = v.getBytes(charset);
        header(tag, TYPE_STR);
        varint(b.length);
        raw(b);
    }

    public void write(byte[] v, int tag) {
        header(tag, TYPE_BIN);
        varint(v.length);
        raw(v);
    }

    /** A null collection is written as an empty list, as the real codec does. */
    public <T> void write(Collection<T> v, int tag) {
        header(tag, TYPE_LIST);
        varint(v == null ? 0 : v.size());
        for (T e : v == null ? Collections.<T>emptyList() : v) {
            write((Object) e, 0);
        }
    }

    public <K, V> void write(Map<K, V> v, int tag) {
        header(tag, TYPE_MAP);
        varint(v.size());
        for (Map.Entry<K, V> e : v.entrySet()) {
            write((Object) e.getKey(), 0);
            write((Object) e.getValue(), 1);
        }
    }

    public void write(JceStruct v, int tag) {
        header(tag, TYPE_OPEN);
        v.writeTo(this);
        header(0, TYPE_CLOSE);
    }

    /** Writes any value the typed overloads take, boxed, or an array (sent as a list). */
    public void write(Object v, int tag) {
        if (v == null) {
            throw new IllegalArgumentException("null value at tag " + tag);
        } else if (v instanceof Boolean) {
            write(((Boolean) v).booleanValue(), tag);
        } else if (v instanceof Float) {
            write(((Float) v).floatValue(), tag);
        } else if (v instanceof Double) {
            write(((Double) v).doubleValue(), tag);
        } else if (v instanceof Number) {
            write(((Number) v).longValue(), tag);
        } else if (v instanceof Character) {
            write((long) (Character) v, tag);
        } else if (v instanceof String) {
            write((String) v, tag);
        } else if (v instanceof byte[]) {
            write((byte[]) v, tag);
        } else if (v instanceof Collection) {
            write((Collection<?>) v, tag);
        } else if (v instanceof Map) {
            write((Map<?, ?>) v, tag);
        } else if (v instanceof JceStruct) {
            write((JceStruct) v, tag);
        } else if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            header(tag, TYPE_LIST);
            varint(n);
            for (int i = 0; i < n; i++) {
                write(Array.get(v, i), 0);
            }
        } else {
            throw new IllegalArgumentException("cannot encode " + v.getClass().getName() + " at tag " + tag);
        }
    }

    private void header(int tag, int type) {
        if (tag < 0) {
            throw new IllegalArgumentException("negative tag " + tag);
        }
        varint(((long) tag << 4) | type);
    }

    private void varint(long v) {
        while ((v & ~0x7FL) != 0) {
            put((byte) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        put((byte) v);
    }

    private void fixed(long v, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            put((byte) (v >>> shift));
        }
    }

    private void raw(byte[] b) {
        ensure(b.length);
        System.arraycopy(b, 0, buf, len, b.length);
        len += b.length;
    }

    private void put(byte b) {
        ensure(1);
        buf[len++] = b;
    }

    private void ensure(int more) {
        if (len + more > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + more));
        }
    }
}
