/*
 * Holds one signing entry: a folder, its sign, and an optional startTime/endTime pair, encoded as
 * JCE tags 0–3. readFrom and writeTo use the same tag numbers, so a written item reads back into
 * the same field values. A static helper walks the three sign lists of a CosSignKeyConfig and
 * formats one line per list and one per item.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Iterator;

public final class CosSignItem extends JceStruct {
    public static final String TAG = "CosSignItem";
    public String folder = "";
    public String sign = "";
    public long startTime = 0L;
    public long endTime = 0L;

    public CosSignItem() {
    }

    // The messages are built but never emitted.
    public static final void logFromCosSignKeyConfig(CosSignKeyConfig config) {
        // Only the three lists are null-checked; config.priPhotoConfig, videoConfig and
        // pubPhotoConfig are dereferenced directly, so each must be non-null.
        if (config != null) {
            ArrayList priPhotoSignList = config.priPhotoConfig.signList;
            ArrayList videoSignList = config.videoConfig.signList;
            ArrayList pubPhotoSignList = config.pubPhotoConfig.signList;
            String message;
            int index;
            Iterator iterator;
            if (priPhotoSignList != null) {
                message = "cosKey.priPhotoConfig.signList 》111， size = " + priPhotoSignList.size();
                // index is reset per list and incremented before use, so the first item of each
                // list is numbered 1 and the third is numbered 3.
                index = 0;

                for (iterator = priPhotoSignList.iterator(); iterator.hasNext(); ) {
                    // The cast assumes every list element is a CosSignItem; any other element type
                    // throws ClassCastException.
                    CosSignItem item = (CosSignItem) iterator.next();
                    ++index;
                    message = "111》（" + index + "）：folder = " + item.folder + ", sign = " + item.sign;
                }
            }

            if (videoSignList != null) {
                message = "cosKey.videoConfig.signList 》222， size = " + videoSignList.size();
                index = 0;

                for (iterator = videoSignList.iterator(); iterator.hasNext(); ) {
                    CosSignItem item = (CosSignItem) iterator.next();
                    ++index;
                    message = "222》（" + index + "）：folder = " + item.folder + ", sign = " + item.sign;
                }
            }

            if (pubPhotoSignList != null) {
                message = "cosKey.pubPhotoConfig.signList 》333， size = " + pubPhotoSignList.size();
                index = 0;

                for (iterator = pubPhotoSignList.iterator(); iterator.hasNext(); ) {
                    CosSignItem item = (CosSignItem) iterator.next();
                    ++index;
                    message = "333》（" + index + "）：folder = " + item.folder + ", sign = " + item.sign;
                }
            }

        }
    }

    public void readFrom(JceInputStream stream) {
        this.folder = stream.readString(0, true);
        this.sign = stream.readString(1, true);
        // Both times are optional: if tag 2 or 3 is absent, read returns the value passed in, so a
        // freshly built item keeps 0.
        this.startTime = stream.read(this.startTime, 2, false);
        this.endTime = stream.read(this.endTime, 3, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.folder, 0);
        stream.write(this.sign, 1);
        // Zero times are left out. Because an absent tag reads back as the current value, writing
        // and then reading an item with startTime 0 into a fresh instance still gives 0.
        if (this.startTime != 0L) {
            stream.write(this.startTime, 2);
        }

        if (this.endTime != 0L) {
            stream.write(this.endTime, 3);
        }

    }

    public CosSignItem(String folder, String sign, long startTime, long endTime) {
        this.folder = folder;
        this.sign = sign;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
