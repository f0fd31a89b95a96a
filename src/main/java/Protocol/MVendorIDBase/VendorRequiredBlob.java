/*
 * Uses the same code-plus-buffer layout as VendorBlob, except that the byte buffer at tag 1 is
 * required on read and written unconditionally.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorRequiredBlob extends JceStruct {
   public int code = 0;
   /**
    * Only selects the byte-array read for tag 1.
    */
   static byte[] emptyBytes = new byte[1];
   public byte[] buffer = null;

   static {
      emptyBytes[0] = 0;
   }

   public JceStruct newInit() {
      VendorRequiredBlob struct = new VendorRequiredBlob();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.code = stream.read(this.code, 0, true);
      this.buffer = stream.read(emptyBytes, 1, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.code, 0);
      stream.write(this.buffer, 1);
   }
}
