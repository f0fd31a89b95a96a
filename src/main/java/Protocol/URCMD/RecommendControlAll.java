/*
 * Wraps one integer-to-integer map as a JCE struct at tag 0, which is required on read and always
 * written.
 */
package Protocol.URCMD;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class RecommendControlAll extends JceStruct {
   /**
    * The single 0-to-0 entry is only a type sample so keys and values decode as Integer. It does
    * not appear in decoded results.
    */
   static Map<Integer, Integer> cache_controlAll = new HashMap();
   public Map<Integer, Integer> controlAll = null;

   static {
      Integer zero = Integer.valueOf(0);
      cache_controlAll.put(zero, zero);
   }

   public JceStruct newInit() {
      RecommendControlAll struct = new RecommendControlAll();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.controlAll = (Map)stream.read(cache_controlAll, 0, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.controlAll, 0);
   }
}
