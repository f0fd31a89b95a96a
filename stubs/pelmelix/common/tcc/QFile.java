// Stand-in for the SD-card scanner SDK's file record (pelmelix tcc).
package pelmelix.common.tcc;

import java.io.File;

public class QFile {
    public String filePath;
    public long size;
    public long modifyTime;

    public QFile(String filePath) {
        this.filePath = filePath;
    }

    /** Reads size and last-modified time from the file system. */
    public void fillExtraInfo() {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        size = file.length();
        modifyTime = file.lastModified();
    }
}
