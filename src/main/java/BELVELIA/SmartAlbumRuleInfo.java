/*
 * Carries a map from integer keys to SmartAlbumRuleList values as a JCE struct under tag 0.
 * readFrom fails if tag 0 is missing, and writeTo always writes it.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class SmartAlbumRuleInfo extends JceStruct {
    /**
     * Type prototype shared by every instance. Its single entry, key 0 with an empty
     * SmartAlbumRuleList, tells the JCE reader which key and value types to build when it decodes
     * tag 0.
     */
    static Map<Integer, SmartAlbumRuleList> cache_ruleInfoMap;
    public Map<Integer, SmartAlbumRuleList> ruleInfoMap = null;

    static {
        cache_ruleInfoMap = new HashMap();
        cache_ruleInfoMap.put(Integer.valueOf(0), new SmartAlbumRuleList());
    }

    public SmartAlbumRuleInfo() {
        this.ruleInfoMap = null;
    }

    public SmartAlbumRuleInfo(Map<Integer, SmartAlbumRuleList> ruleInfoMap) {
        this.ruleInfoMap = null;
        this.ruleInfoMap = ruleInfoMap;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ruleInfoMap = (Map) jceInputStream.read(cache_ruleInfoMap, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ruleInfoMap, 0);
    }
}
