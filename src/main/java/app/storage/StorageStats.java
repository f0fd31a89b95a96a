/*
 * Fills a SpaceInfo with total and available bytes for the data partition or external storage,
 * each computed as a block count times the block size.
 */
package app.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageStats {
    public static void getInternalSpace(SpaceInfo space) {
        File dataDir = Environment.getDataDirectory();
        readSpace(dataDir, space);
    }

    public static void readSpace(File path, SpaceInfo space){
        try {
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // Multiplied as longs, e.g. 1000 free blocks of 4096 bytes gives 4,096,000. If StatFs
            // throws, the SpaceInfo keeps its previous values.
            space.availableBytes = availCount * blockSize;
            space.totalBytes = blockCount * blockSize;
        } catch (Exception ex) {
            String m = "getSizeInfo err:" + ex.getMessage();
        }
    }

    public static void getExternalSpace(SpaceInfo space) {
        if (FileUtil.isSdCardMounted()) {
            File dataPath = Environment.getExternalStorageDirectory();
            readSpace(dataPath, space);
        } else {
            // Unmounted external storage is reported as zero total and zero free.
            space.availableBytes = 0L;
            space.totalBytes = 0L;
        }
    }

    public static class SpaceInfo {
        public long totalBytes;
        public long availableBytes;
    }
}
