/*
 * Writes each pair as <plan id>.json in the chameleon directory on a worker thread. It then
 * broadcasts the data-change action, so the registered DataChangeReceiver reloads PlanCache from
 * the written files.
 */
package app.inspector;

import android.content.Intent;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

// 在后台把计划配置写入文件
class CacheSaver implements Runnable {
    /**
     * Raw list of android.util.Pair items: first is the plan id used as file name, second the JSON
     * text cast to String when written.
     */
    final List pairs;


    CacheSaver(PlanCache g, List l) {
        pairs = l;
    }

    @Override
    public void run() {
        File dir = new File(AppContextHolder.context.getFilesDir(), "chameleon");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Iterator iter = pairs.iterator();
        while (iter.hasNext()) {
            Pair pair = (Pair) iter.next();
            File targetFile = new File(dir, pair.first + ".json");
            FileOutputStream fos = null;
            try {
                targetFile.deleteOnExit();
                targetFile.createNewFile();
                // FileOutputStream truncates an existing file, so the new JSON replaces the old
                // contents; getBytes uses the platform default charset.
                fos = new FileOutputStream(targetFile);
                fos.write(((String) pair.second).getBytes());
            } catch (Exception e) {
                // A failed write is only logged, and the loop moves on to the next pair; the
                // broadcast is still sent.
                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // 发送数据变化通知
        AppContextHolder.appContext.sendBroadcast(new Intent("action.chameleon.data.change"));
    }
}
