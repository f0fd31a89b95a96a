/*
 * Pairs an integer code with a name string as a JCE struct at tags 0 and 1. Both tags are required
 * on read, and writeTo writes both unconditionally in the same tag order.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorNameInfo extends JceStruct {
   public int code = 0;
   public String name = "";

   public JceStruct newInit() {
      VendorNameInfo struct = new VendorNameInfo();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.code = stream.read(this.code, 0, true);
      this.name = stream.readString(1, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.code, 0);
      stream.write(this.name, 1);
   }
}
