/*
 * Counts the 500-item blocks needed to cover a total, rounding up: 0 gives 0, 1 to 500 give 1, and
 * 1201 gives 3.
 */
package com.tencent.gallerymanager.transmitcore;

public class BlockCounter {
    public static int countBlocks(int total) {
        if (Double.compare(total, 0) == 0) {
            return 0;
        } else if (total <= 500) {
            return 1;
        }

        return (int) Math.ceil((double) total / 500.0);
    }
}
