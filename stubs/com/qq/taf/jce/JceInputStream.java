// Stand-in for the maker's JCE codec (not served): a tagged binary encoding written from its callers.
package com.qq.taf.jce;

import static com.qq.taf.jce.JceOutputStream.*;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream writes. Each read looks for its tag from the current position,
 * skipping fields with lower tags (unknown to the reader); fields come in ascending tag order. An
 * absent optional field gives the passed default (primitives) or null; an absent required one
 * throws IllegalStateException. Lists, maps, arrays and structs are read after a template whose
 * first element (or entry) shows the element type.
 */
public class JceInputStream {
    private final byte[] buf;
    private int pos;
    private Charset charset = Charset.forName("UTF-8");

    public JceInputStream(byte[] data) {
        buf = data;
    }

    public void setServerEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    public boolean read(boolean d, int tag, boolean required) {
        return read(d ? 1L : 0L, tag, required) != 0;
    }

    public short read(short d, int tag, boolean required) {
        return (short) read((long) d, tag, required);
    }

    public int read(int d, int tag, boolean required) {
        return (int) read((long) d, tag, required);
    }

    public long read(long d, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? d : number(type);
    }

    public float read(float d, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? d : (float) real(type);
    }

    public double read(double d, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? d : real(type);
    }

    public String readString(int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : (String) value("", type);
    }

    public byte[] read(byte[] template, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : (byte[]) value(template, type);
    }

    public <T extends JceStruct> T read(T template, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : (T) value(template, type);
    }

    /** Reads a list, map, array or boxed value shaped like the template. */
    public <T> T read(T template, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : (T) value(template, type);
    }

    /** Moves to the field with this tag and returns its type, or -1 when it is absent. */
    private int find(int tag, boolean required) {
        while (pos < buf.length) {
            int start = pos;
            long h = varint();
            int t = (int) (h >>> 4);
            int type = (int) (h & 15);
            if (type == TYPE_CLOSE || t > tag) {
                pos = start;
                break;
            }
            if (t == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return -1;
    }

    private Object value(Object template, int type) {
        if (template == null) {
            throw new IllegalStateException("no template for a value of type " + type);
        } else if (template instanceof Boolean) {
            return number(type) != 0;
        } else if (template instanceof Byte) {
            return (byte) number(type);
        } else if (template instanceof Short) {
            return (short) number(type);
        } else if (template instanceof Integer) {
            return (int) number(type);
        } else if (template instanceof Long) {
            return number(type);
        } else if (template instanceof Float) {
            return (float) real(type);
        } else if (template instanceof Double) {
            return real(type);
        } else if (template instanceof String) {
            return new String(bytes(type, TYPE_STR), charset);
        } else if (template instanceof byte[]) {
            return bytes(type, TYPE_BIN);
        } else if (template instanceof JceStruct) {
            expect(type, TYPE_OPEN);
            JceStruct s = ((JceStruct) template).newInit();
            s.readFrom(this);
            skip(TYPE_OPEN);
            return s;
        } else if (template instanceof List) {
            List<?> t = (List<?>) template;
            int n = count(type, TYPE_LIST);
            List<Object> list = new ArrayList<>(Math.min(n, 1024));
            for (int i = 0; i < n; i++) {
                list.add(element(t.isEmpty() ? null : t.get(0), 0));
            }
            return list;
        } else if (template instanceof Map) {
            Map.Entry<?, ?> e = ((Map<?, ?>) template).isEmpty() ? null
                    : ((Map<?, ?>) template).entrySet().iterator().next();
            int n = count(type, TYPE_MAP);
            Map<Object, Object> map = new HashMap<>();
            for (int i = 0; i < n; i++) {
                Object k = element(e == null ? null : e.getKey(), 0);
                map.put(k, element(e == null ? null : e.getValue(), 1));
            }
            return map;
        } else if (template.getClass().isArray()) {
            Class<?> c = template.getClass().getComponentType();
            Object sample = c.isPrimitive() ? Array.get(Array.newInstance(c, 1), 0)
                    : Array.getLength(template) > 0 ? Array.get(template, 0) : null;
            int n = count(type, TYPE_LIST);
            Object array = Array.newInstance(c, n);
            for (int i = 0; i < n; i++) {
                Array.set(array, i, element(sample, 0));
            }
            return array;
        }
        throw new IllegalStateException("cannot decode into " + template.getClass().getName());
    }

    private Object element(Object template, int tag) {
        long h = varint();
        if ((h >>> 4) != tag) {
            throw new IllegalStateException("bad element tag " + (h >>> 4));
        }
        return value(template, (int) (h & 15));
    }

    private long number(int type) {
        expect(type, TYPE_NUM);
        long v = varint();
        return (v >>> 1) ^ -(v & 1);
    }

    private double real(int type) {
        if (type == TYPE_F32) {
            return Float.intBitsToFloat((int) fixed(4));
        } else if (type == TYPE_F64) {
            return Double.longBitsToDouble(fixed(8));
        }
        return number(type);
    }

    private byte[] bytes(int type, int wanted) {
        expect(type, wanted);
        int n = (int) varint();
        if (n < 0 || n > buf.length - pos) {
            throw new IllegalStateException("bad length " + n);
        }
        pos += n;
        return Arrays.copyOfRange(buf, pos - n, pos);
    }

    private int count(int type, int wanted) {
        expect(type, wanted);
        long n = varint();
        if (n < 0 || n > buf.length - pos) {
            throw new IllegalStateException("bad count " + n);
        }
        return (int) n;
    }

    private static void expect(int type, int wanted) {
        if (type != wanted) {
            throw new IllegalStateException("type " + type + " found where " + wanted + " was expected");
        }
    }

    /** Skips the body of a field of this type; for OPEN, up to and past its CLOSE. */
    private void skip(int type) {
        switch (type) {
            case TYPE_NUM:
                varint();
                break;
            case TYPE_F32:
                fixed(4);
                break;
            case TYPE_F64:
                fixed(8);
                break;
            case TYPE_STR:
            case TYPE_BIN:
                bytes(type, type);
                break;
            case TYPE_LIST:
            case TYPE_MAP:
                for (int n = count(type, type) * (type == TYPE_MAP ? 2 : 1); n > 0; n--) {
                    skip((int) (varint() & 15));
                }
                break;
            case TYPE_OPEN:
                for (int t = (int) (varint() & 15); t != TYPE_CLOSE; t = (int) (varint() & 15)) {
                    skip(t);
                }
                break;
            default:
                throw new IllegalStateException("unknown type " + type);
        }
    }

    private long varint() {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = next();
            v |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return v;
            }
        }
        throw new IllegalStateException("bad varint");
    }

    private long fixed(int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (next() & 0xFF);
        }
        return v;
    }

    private byte next() {
        if (pos >= buf.length) {
            throw new IllegalStateException("data ends early");
        }
        return buf[pos++];
    }
}
