/*
 * Wraps a list of stFileInfo records as the single required tag 0 of a JCE struct, so a stream
 * without that list fails to decode.
 */
package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stPublishFile extends JceStruct {
    static ArrayList<stFileInfo> cache_vecFile = new ArrayList<>();
    public ArrayList<stFileInfo> vecFile = null;

    static {
        // The one blank stFileInfo tells the decoder to build stFileInfo elements for tag 0.
        cache_vecFile.add(new stFileInfo());
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.vecFile = (ArrayList) jceInputStream.read(cache_vecFile, 0, true);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.vecFile, 0);
    }

    public stPublishFile(ArrayList<stFileInfo> vecFile) {
        this.vecFile = null;
        this.vecFile = vecFile;
    }

    public stPublishFile() {
        this.vecFile = null;
    }
}
