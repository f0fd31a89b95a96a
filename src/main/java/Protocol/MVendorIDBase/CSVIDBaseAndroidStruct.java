/*
 * Holds a registration struct, three ticket strings and an update-reason integer as a JCE struct
 * with tags 0 to 4, and every tag is optional on read. writeTo skips each reference field that is
 * null, so a tag absent on read stays absent on write. The integer at tag 3 is always written.
 */
package Protocol.MVendorIDBase;

import Protocol.MShark.CSRegist;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSVIDBaseAndroidStruct extends JceStruct {
   /**
    * Type template that lets the stream decode tag 0 as a CSRegist.
    */
   static CSRegist defaultCsRegist = new CSRegist();
   public CSRegist csRegist;
   public String commonTicket;
   public String myTicket;
   public int updatereason;
   static int defaultUpdateReason = 0;
   public String tdid_ticket;

   public CSVIDBaseAndroidStruct() {
      this.csRegist = null;
      this.commonTicket = "";
      this.myTicket = "";
      this.updatereason = 0;
      this.tdid_ticket = "";
   }

   /**
    * Stores the arguments exactly as given. A null argument stays null, and writeTo then leaves
    * out that field's tag.
    */
   public CSVIDBaseAndroidStruct(CSRegist csRegist, String commonTicket, String myTicket, int updatereason, String tdid_ticket) {
      this.csRegist = null;
      this.commonTicket = "";
      this.myTicket = "";
      this.updatereason = 0;
      this.tdid_ticket = "";
      this.csRegist = csRegist;
      this.commonTicket = commonTicket;
      this.myTicket = myTicket;
      this.updatereason = updatereason;
      this.tdid_ticket = tdid_ticket;
   }

   public void readFrom(JceInputStream stream) {
      this.csRegist = (CSRegist)stream.read(defaultCsRegist, 0, false);
      this.commonTicket = stream.readString(1, false);
      this.myTicket = stream.readString(2, false);
      // When tag 3 is absent the stream returns the value passed in, so a reused instance keeps
      // its previous reason.
      this.updatereason = stream.read(this.updatereason, 3, false);
      this.tdid_ticket = stream.readString(4, false);
   }

   public void writeTo(JceOutputStream stream) {
      if (this.csRegist != null) {
         stream.write(this.csRegist, 0);
      }

      if (this.commonTicket != null) {
         stream.write(this.commonTicket, 1);
      }

      if (this.myTicket != null) {
         stream.write(this.myTicket, 2);
      }

      stream.write(this.updatereason, 3);
      if (this.tdid_ticket != null) {
         stream.write(this.tdid_ticket, 4);
      }

   }
}
