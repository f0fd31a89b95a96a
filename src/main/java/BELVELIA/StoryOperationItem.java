/*
 * Records one story operation in a JCE struct. Tags 0 to 3 hold the integer album id, scene, event
 * type and type id, tag 4 holds a template id string, and tag 5 holds an optional ext string. Tags
 * 0 to 4 are required when read. ext is written only when non-null and may be absent from the
 * stream.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StoryOperationItem extends JceStruct {
    static int cache_scene;
    static int cache_typeId;
    public int albumId = 0;
    public int scene = 0;
    public int eventType = 0;
    public int typeId = 0;
    public String templateId = "";
    public String ext = "";

    public StoryOperationItem() {
    }

    public StoryOperationItem(int albumId, int scene, int eventType, int typeId, String templateId, String ext) {
        this.albumId = albumId;
        this.scene = scene;
        this.eventType = eventType;
        this.typeId = typeId;
        this.templateId = templateId;
        this.ext = ext;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Each integer read passes the field's current value as its fallback, which matters only
        // for optional tags, and all four tags here are required.
        this.albumId = jceInputStream.read(this.albumId, 0, true);
        this.scene = jceInputStream.read(this.scene, 1, true);
        this.eventType = jceInputStream.read(this.eventType, 2, true);
        this.typeId = jceInputStream.read(this.typeId, 3, true);
        this.templateId = jceInputStream.readString(4, true);
        this.ext = jceInputStream.readString(5, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.albumId, 0);
        jceOutputStream.write(this.scene, 1);
        jceOutputStream.write(this.eventType, 2);
        jceOutputStream.write(this.typeId, 3);
        jceOutputStream.write(this.templateId, 4);
        if (this.ext != null) {
            jceOutputStream.write(this.ext, 5);
        }
    }
}
