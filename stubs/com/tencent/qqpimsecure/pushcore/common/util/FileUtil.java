// Stand-in for the push core's cache files (com.tencent.qqpimsecure.pushcore.common.util.FileUtil): one JCE-encoded
// file per cache slot in the app's files folder.
package com.tencent.qqpimsecure.pushcore.common.util;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtil {
    private static File slot(int type) {
        File dir = new File(ObviLixProxy.getApplicationContext().getFilesDir(), "obvilix_cache");
        dir.mkdirs();
        return new File(dir, "cache_" + type);
    }

    /** Fills struct from the slot's file; leaves it unchanged when there is none. */
    public static synchronized boolean readFile(int type, JceStruct struct) {
        File f = slot(type);
        if (!f.isFile()) {
            return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            JceInputStream jin = new JceInputStream(data);
            jin.setServerEncoding("UTF-8");
            struct.readFrom(jin);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized boolean saveCache2File(JceStruct struct, int type) {
        try (FileOutputStream out = new FileOutputStream(slot(type))) {
            out.write(struct.toByteArray("UTF-8"));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized boolean deleteCacheFile(int type) {
        return slot(type).delete();
    }
}
