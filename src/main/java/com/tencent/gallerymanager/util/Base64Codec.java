package com.tencent.gallerymanager.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base64 and small text helpers: report value lists, "k=v;k=v" parameter strings, phone and
 * verification code checks, size text.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** A report value list: the items joined with ';', then Base64-encoded. */
    public static String encode(List<String> values) {
        return encodeList(values);
    }

    public static String encodeList(List<String> values) {
        if (values == null) {
            return "";
        }
        String joined = TextUtils.join(";", values);
        return Base64.encodeToString(joined.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** null for null or malformed input. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** urlSafe selects the '-' '_' alphabet. Malformed input gives "". */
    public static String decodeToString(String text, boolean urlSafe) {
        if (text == null) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(text, urlSafe ? Base64.URL_SAFE | Base64.NO_WRAP : Base64.NO_WRAP);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** "k1=v1;k2=v2" from a map, with the given separators. */
    public static String joinMap(Map<String, String> map, String itemSep, String kvSep) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(itemSep);
            }
            sb.append(e.getKey()).append(kvSep).append(e.getValue());
        }
        return sb.toString();
    }

    /** The reverse of joinMap; items without the key separator are skipped. null for empty text. */
    public static HashMap<String, String> parseParams(String text, String itemSep, String kvSep) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (String item : text.split(java.util.regex.Pattern.quote(itemSep))) {
            int i = item.indexOf(kvSep);
            if (i > 0) {
                map.put(item.substring(0, i), item.substring(i + kvSep.length()));
            }
        }
        return map;
    }

    public static HashMap<String, String> parseKeyValueMap(String text, String itemSep, String kvSep) {
        return parseParams(text, itemSep, kvSep);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isValid(String s) {
        return !TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim());
    }

    public static boolean isNumeric(String s) {
        return !TextUtils.isEmpty(s) && s.matches("\\d+");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isPhoneValid(String phone) {
        return isValidPhone(phone);
    }

    /** A verification code: 4 to 6 digits. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }

    public static boolean isCodeValid(String code) {
        return isValidCode(code);
    }

    /** Same path, or both name one existing file. */
    public static boolean isSameFile(String a, String b) {
        if (TextUtils.equals(a, b)) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        try {
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (Exception e) {
            return false;
        }
    }

    /** e.g. formatSize(1572864, 2) gives "1.50MB". */
    public static String formatSize(long size, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) value + units[0];
        }
        return String.format(Locale.US, "%." + decimals + "f", value) + units[unit];
    }
}
