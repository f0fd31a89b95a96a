/*
 * Runnable queued by DumpInfoReceiver. It first has ViewInfoManager write the view path file, then
 * writes the captured page name to /sdcard/pageinfo.
 */
package app.inspector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PageInfoDumpTask implements Runnable {

    PageInfoDumpTask(DumpInfoReceiver r, PageInfo info) {
        receiver = r;
        this.info = info;
    }

    final DumpInfoReceiver receiver;
    final PageInfo info;

    public void run() {
        receiver.owner.dumpXpath();
        FileOutputStream pageinfo = null;
        try {

            File file = new File("/sdcard/pageinfo");
            file.deleteOnExit();
            // createNewFile does nothing when the file already exists. The stream opened next
            // truncates the file, so only the latest page name remains.
            file.createNewFile();
            pageinfo = new FileOutputStream(file);
            // getBytes uses the platform default charset. The receiver checked that the page name
            // is non-null before queuing this task.
            pageinfo.write(info.getPageName().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pageinfo != null) {
                try {
                    pageinfo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
