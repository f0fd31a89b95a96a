/*
 * Carries a trigger id, an optional map from integer keys to lists of Value, and a session id as a
 * JCE struct with tags 0 to 2.
 */
package Protocol.URCMD;

import Protocol.GodWill.Value;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CSGetExternalRecommend extends JceStruct {
   public int triggerId = 0;
   /**
    * Template map with one entry. Its Integer key and one-element Value list tell the decoder the
    * key and element types for tag 1, and the decoded map is built fresh.
    */
   static Map<Integer, ArrayList<Value>> cache_clientContext = new HashMap();
   public Map<Integer, ArrayList<Value>> clientContext = null;
   public String sessionId = "";

   static {
      Integer key = Integer.valueOf(0);
      ArrayList values = new ArrayList();
      values.add(new Value());
      cache_clientContext.put(key, values);
   }

   public JceStruct newInit() {
      CSGetExternalRecommend struct = new CSGetExternalRecommend();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.triggerId = stream.read(this.triggerId, 0, true);
      // When tag 1 is absent this yields null, and writeTo then skips the field.
      this.clientContext = (Map)stream.read(cache_clientContext, 1, false);
      this.sessionId = stream.readString(2, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.triggerId, 0);
      if (this.clientContext != null) {
         stream.write((Map)this.clientContext, 1);
      }

      if (this.sessionId != null) {
         stream.write(this.sessionId, 2);
      }

   }
}
