/*
 * Wraps an optional list of PushStatus records as a JCE struct at tag 0. A missing tag decodes to
 * null, and a null list is not written.
 */
package Protocol.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PushRecordList extends JceStruct {
   /**
    * Holds one PushStatus so the decoder knows the element type of the list.
    */
   static ArrayList<PushStatus> defaultRecords = new ArrayList();
   public ArrayList<PushStatus> records = null;

   static {
      PushStatus element = new PushStatus();
      defaultRecords.add(element);
   }

   public JceStruct newInit() {
      PushRecordList struct = new PushRecordList();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.records = (ArrayList)stream.read(defaultRecords, 0, false);
   }

   public void writeTo(JceOutputStream stream) {
      if (this.records != null) {
         stream.write(this.records, 0);
      }

   }
}
