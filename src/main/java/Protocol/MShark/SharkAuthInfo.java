/*
 * Carries a registration struct, an account string and two optional ticket strings as one JCE
 * struct with tags 0 to 3. readFrom decodes the tags and writeTo encodes them in the same order.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkAuthInfo extends JceStruct {
   /**
    * Type template that lets the stream decode tag 0 as a CSRegist.
    */
   static CSRegist defaultRegist = new CSRegist();
   public CSRegist regist = null;
   public String account = "";
   public String secondaryTicket = "";
   public String extraTicket = "";

   public JceStruct newInit() {
      return new SharkAuthInfo();
   }

   public void readFrom(JceInputStream stream) {
      this.regist = (CSRegist)stream.read(defaultRegist, 0, true);
      this.account = stream.readString(1, true);
      // Tags 2 and 3 are optional. When either is absent the string comes back null, which is why
      // writeTo checks for null before writing it.
      this.secondaryTicket = stream.readString(2, false);
      this.extraTicket = stream.readString(3, false);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.regist, 0);
      stream.write(this.account, 1);
      if (this.secondaryTicket != null) {
         stream.write(this.secondaryTicket, 2);
      }

      if (this.extraTicket != null) {
         stream.write(this.extraTicket, 3);
      }

   }
}
