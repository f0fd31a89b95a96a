/*
 * Describes a story video template across tags 0 to 10. It holds numeric template, music and
 * filter ids, several wording strings, a watermark value, opening and ending style numbers, and a
 * list of wordings. Every tag is optional on read, so a partial struct decodes without error.
 * writeTo always writes the integer fields, but writes each string or list field only when it is
 * non-null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StoryVideoTemplate extends JceStruct {
    /**
     * Prototype list holding one empty string, which tells the reader that tag 7 is a list of
     * strings.
     */
    static ArrayList<String> cache_wordings;
    public int templateId = 0;
    public String videoWording = "";
    public int musicId = 0;
    public int filterId = 0;
    public String openWording = "";
    public String endWording = "";
    public int watermark = 0;
    public ArrayList<String> wordings = null;
    public String wordingFrom = "";
    public int openstyle = 0;
    public int endstyle = 0;

    static {
        cache_wordings = new ArrayList<>();
        cache_wordings.add("");
    }

    public StoryVideoTemplate() {
    }

    public StoryVideoTemplate(int templateId, String videoWording, int musicId, int filterId, String openWording, String endWording, int watermark, ArrayList<String> wordings, String wordingFrom, int openstyle, int endstyle) {
        this.templateId = templateId;
        this.videoWording = videoWording;
        this.musicId = musicId;
        this.filterId = filterId;
        this.openWording = openWording;
        this.endWording = endWording;
        this.watermark = watermark;
        this.wordings = wordings;
        this.wordingFrom = wordingFrom;
        this.openstyle = openstyle;
        this.endstyle = endstyle;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Each integer read passes the current field value as its fallback, so an absent tag
        // leaves that field unchanged, for example 0 on a freshly constructed instance.
        this.templateId = jceInputStream.read(this.templateId, 0, false);
        this.videoWording = jceInputStream.readString(1, false);
        this.musicId = jceInputStream.read(this.musicId, 2, false);
        this.filterId = jceInputStream.read(this.filterId, 3, false);
        this.openWording = jceInputStream.readString(4, false);
        this.endWording = jceInputStream.readString(5, false);
        this.watermark = jceInputStream.read(this.watermark, 6, false);
        this.wordings = (ArrayList) jceInputStream.read(cache_wordings, 7, false);
        this.wordingFrom = jceInputStream.readString(8, false);
        this.openstyle = jceInputStream.read(this.openstyle, 9, false);
        this.endstyle = jceInputStream.read(this.endstyle, 10, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.templateId, 0);
        // String and list fields are skipped when null, which leaves their tags out of the stream,
        // and the matching optional reads accept the gap. Integer tags are always present because
        // primitives cannot be null.
        if (this.videoWording != null) {
            jceOutputStream.write(this.videoWording, 1);
        }
        jceOutputStream.write(this.musicId, 2);
        jceOutputStream.write(this.filterId, 3);
        if (this.openWording != null) {
            jceOutputStream.write(this.openWording, 4);
        }
        if (this.endWording != null) {
            jceOutputStream.write(this.endWording, 5);
        }
        jceOutputStream.write(this.watermark, 6);
        if (this.wordings != null) {
            jceOutputStream.write(this.wordings, 7);
        }
        if (this.wordingFrom != null) {
            jceOutputStream.write(this.wordingFrom, 8);
        }
        jceOutputStream.write(this.openstyle, 9);
        jceOutputStream.write(this.endstyle, 10);
    }
}
