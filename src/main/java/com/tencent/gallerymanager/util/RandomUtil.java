package com.tencent.gallerymanager.util;

import java.util.Random;

/**
 * Random numbers in a closed range [min, max].
 */
public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /** min when max is not above it. */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static long randomLong(long min, long max) {
        if (max <= min) {
            return min;
        }
        return min + (long) (RANDOM.nextDouble() * (max - min + 1));
    }

    public static long randomBetween(long min, long max) {
        return randomLong(min, max);
    }
}
