/*
 * Carries a ret code and an optional string-to-string configuration map at tags 0 and 1. The
 * static map is shared by all instances and is only passed to the read at tag 1.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class SCGetCfgFromConfCenter extends JceStruct {
    static Map<String, String> cache_confMap;


    public int ret = 0;


    public Map<String, String> confMap = null;

    // Prototype entry telling the decoder the map's key and value types
    static {
        cache_confMap = new HashMap<>();
        cache_confMap.put("", "");
    }

    public SCGetCfgFromConfCenter() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, true);
        // The raw cast to Map is unchecked, and the key and value types come from the template.
        this.confMap = (Map) jceInputStream.read(cache_confMap, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        // A null map is left out, so tag 1 is simply absent in the output.
        if (this.confMap != null) {
            jceOutputStream.write(this.confMap, 1);
        }
    }

    public SCGetCfgFromConfCenter(int ret, Map<String, String> confMap) {
        this.ret = ret;
        this.confMap = confMap;
    }
}
