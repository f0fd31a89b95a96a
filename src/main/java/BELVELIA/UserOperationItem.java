/*
 * Records one user action on a photo. Its sha, position, batch flag, scene, type and time are
 * required tags 0 to 5, and ext, category and photoType are optional tags 6 to 8. writeTo skips
 * ext and category when they are null. toString prints every field in a readable form. readFrom
 * and writeTo must keep the same tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserOperationItem extends JceStruct {
    static int cache_sceneId = 0;
    static int cache_typeId = 0;
    static int cache_photoType = 0;
    public String sha = "";
    public int photoPos = 0;
    public int isBatch = 0;
    public int sceneId = 0;
    public int typeId = 0;
    public int opTime = 0;
    public String ext = "";
    public String category = "";
    public int photoType = 0;

    public UserOperationItem() {
    }

    public UserOperationItem(String sha, int photoPos, int isBatch, int sceneId, int typeId, int opTime, String ext, String category, int photoType) {
        this.sha = sha;
        this.photoPos = photoPos;
        this.isBatch = isBatch;
        this.sceneId = sceneId;
        this.typeId = typeId;
        this.opTime = opTime;
        this.ext = ext;
        this.category = category;
        this.photoType = photoType;
    }

    public String toString() {
        // Strings are wrapped in single quotes and ints are printed bare, so sha "ab" with
        // photoPos 3 starts as UserOperationItem{sha='ab', photoPos=3, ...}.
        return "UserOperationItem{sha='" + this.sha + '\'' + ", photoPos=" + this.photoPos + ", isBatch=" + this.isBatch + ", sceneId=" + this.sceneId + ", typeId=" + this.typeId + ", opTime=" + this.opTime + ", ext='" + this.ext + '\'' + ", category='" + this.category + '\'' + ", photoType=" + this.photoType + '}';
    }

    public void readFrom(JceInputStream stream) {
        this.sha = stream.readString(0, true);
        // Each int passes its current value as the default. For the required tags 1 to 5 that
        // default never applies, because a missing tag fails the read, but photoType at tag 8
        // keeps its value when absent.
        this.photoPos = stream.read(this.photoPos, 1, true);
        this.isBatch = stream.read(this.isBatch, 2, true);
        this.sceneId = stream.read(this.sceneId, 3, true);
        this.typeId = stream.read(this.typeId, 4, true);
        this.opTime = stream.read(this.opTime, 5, true);
        this.ext = stream.readString(6, false);
        this.category = stream.readString(7, false);
        this.photoType = stream.read(this.photoType, 8, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.sha, 0);
        stream.write(this.photoPos, 1);
        stream.write(this.isBatch, 2);
        stream.write(this.sceneId, 3);
        stream.write(this.typeId, 4);
        stream.write(this.opTime, 5);
        // A null ext or category is not written, so readers see tags 6 and 7 as absent rather than
        // as empty strings.
        if (this.ext != null) {
            stream.write(this.ext, 6);
        }

        if (this.category != null) {
            stream.write(this.category, 7);
        }

        stream.write(this.photoType, 8);
    }
}
