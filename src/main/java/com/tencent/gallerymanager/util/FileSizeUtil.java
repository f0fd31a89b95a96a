package com.tencent.gallerymanager.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Byte counts as short text ("1.5 MB"), and storage and memory figures.
 */
public final class FileSizeUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    /** Below 200 MB free the storage counts as low. */
    private static final long LOW_STORAGE = 200L * 1024 * 1024;

    private FileSizeUtil() {
    }

    /** Number and unit apart, e.g. {"1.5", "MB"}; negative sizes count as 0. */
    public static String[] formatParts(long size) {
        return formatParts(size, true);
    }

    private static String[] formatParts(long size, boolean withDecimal) {
        if (size < 0) {
            size = 0;
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number;
        if (unit == 0 || !withDecimal) {
            number = String.valueOf(Math.round(value));
        } else {
            number = String.format(Locale.US, "%.1f", value);
            if (number.endsWith(".0")) {
                number = number.substring(0, number.length() - 2);
            }
        }
        return new String[]{number, UNITS[unit]};
    }

    public static String[] formatSizeParts(long size) {
        return formatParts(size);
    }

    public static String formatSize(long size) {
        return formatSize(size, true);
    }

    /** withDecimal false rounds to a whole number of the unit. */
    public static String formatSize(long size, boolean withDecimal) {
        String[] parts = formatParts(size, withDecimal);
        return parts[0] + parts[1];
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String formatFileSize(long size, boolean withDecimal) {
        return formatSize(size, withDecimal);
    }

    public static String formatSizeWithFlag(long size, boolean withDecimal) {
        return formatSize(size, withDecimal);
    }

    public static String format(long size) {
        return formatSize(size);
    }

    public static double toMegabytes(long size) {
        return size / (1024.0 * 1024.0);
    }

    public static long toMb(long size) {
        return size / (1024L * 1024L);
    }

    /** Heap bytes the app uses now. */
    public static long getUsedMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }

    public static long getAvailableStorage(Context context) {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes();
        } catch (Throwable e) {
            return 0L;
        }
    }

    public static boolean isLowStorage(Context context) {
        return getAvailableStorage(context) < LOW_STORAGE;
    }
}
