/*
 * Wraps an optional list of PushPayload records as a JCE struct at tag 0. A missing tag decodes to
 * null, and a null list is not written.
 */
package Protocol.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PushEventList extends JceStruct {
   /**
    * Holds one PushPayload so the decoder knows the element type of the list.
    */
   static ArrayList<PushPayload> defaultEvents = new ArrayList();
   public ArrayList<PushPayload> events = null;

   static {
      PushPayload element = new PushPayload();
      defaultEvents.add(element);
   }

   public JceStruct newInit() {
      PushEventList struct = new PushEventList();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.events = (ArrayList)stream.read(defaultEvents, 0, false);
   }

   public void writeTo(JceOutputStream stream) {
      if (this.events != null) {
         stream.write(this.events, 0);
      }

   }
}
