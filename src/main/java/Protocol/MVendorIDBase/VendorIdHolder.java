/*
 * Wraps one vendor identifier string as a JCE struct at tag 0, which is required on read and
 * always written.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorIdHolder extends JceStruct {
   public String vendorId = "";

   /**
    * Supplies the fresh instance the stream fills when this struct is read as a nested field.
    */
   public JceStruct newInit() {
      VendorIdHolder struct = new VendorIdHolder();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.vendorId = stream.readString(0, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.vendorId, 0);
   }
}
