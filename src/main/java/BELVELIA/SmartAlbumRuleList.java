/*
 * Holds an ordered list of SmartAlbumRuleItem entries as tag 0 of a JCE struct, and serves as the
 * value type inside SmartAlbumRuleInfo's map. Reading fails if tag 0 is absent.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SmartAlbumRuleList extends JceStruct {
    /**
     * Prototype list whose one empty item tells the reader to decode each element as a
     * SmartAlbumRuleItem.
     */
    static ArrayList<SmartAlbumRuleItem> cache_vList;
    public ArrayList<SmartAlbumRuleItem> vList = null;

    static {
        cache_vList = new ArrayList();
        cache_vList.add(new SmartAlbumRuleItem());
    }

    public SmartAlbumRuleList() {
        this.vList = null;
    }

    public SmartAlbumRuleList(ArrayList<SmartAlbumRuleItem> vList) {
        this.vList = null;
        this.vList = vList;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.vList = (ArrayList) jceInputStream.read(cache_vList, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.vList, 0);
    }
}
