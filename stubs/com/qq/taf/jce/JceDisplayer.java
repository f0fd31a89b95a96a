// Stand-in for the maker's JCE codec (not served): a tagged binary encoding written from its callers.
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Prints struct fields for logs. display writes one "name: value" line per field, indented two
 * spaces a level, with lists, maps and structs opening nested blocks; displaySimple writes the
 * values on one line, separated by "|" while hasNext is true.
 */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        if (value instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) value).display(sb, level + 1);
            close('}');
        } else if (value instanceof Collection || value instanceof Map || isList(value)) {
            Object[] items = items(value);
            sb.append(items.length).append(" [\n");
            for (Object item : items) {
                if (item instanceof Map.Entry) {
                    new JceDisplayer(sb, level + 1).display(((Map.Entry<?, ?>) item).getKey(), null);
                    new JceDisplayer(sb, level + 2).display(((Map.Entry<?, ?>) item).getValue(), null);
                } else {
                    new JceDisplayer(sb, level + 1).display(item, null);
                }
            }
            close(']');
        } else {
            sb.append(simple(value)).append('\n');
        }
        return this;
    }

    public JceDisplayer displaySimple(Object value, boolean hasNext) {
        if (value instanceof JceStruct) {
            sb.append('{');
            ((JceStruct) value).displaySimple(sb, level + 1);
            sb.append('}');
        } else if (value instanceof Collection || value instanceof Map || isList(value)) {
            sb.append('[');
            Object[] items = items(value);
            for (int i = 0; i < items.length; i++) {
                if (items[i] instanceof Map.Entry) {
                    displaySimple(((Map.Entry<?, ?>) items[i]).getKey(), false);
                    sb.append('=');
                    displaySimple(((Map.Entry<?, ?>) items[i]).getValue(), i + 1 < items.length);
                } else {
                    displaySimple(items[i], i + 1 < items.length);
                }
            }
            sb.append(']');
        } else {
            sb.append(simple(value));
        }
        if (hasNext) {
            sb.append('|');
        }
        return this;
    }

    private void close(char c) {
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
        sb.append(c).append('\n');
    }

    private static boolean isList(Object value) {
        return value != null && value.getClass().isArray() && !(value instanceof byte[]);
    }

    private static Object[] items(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).toArray();
        } else if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().toArray();
        }
        Object[] items = new Object[Array.getLength(value)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(value, i);
        }
        return items;
    }

    private static String simple(Object value) {
        return value instanceof byte[] ? HexUtil.bytes2HexStr((byte[]) value) : String.valueOf(value);
    }
}
