/*
 * Pairs a required integer code with an optional byte buffer as a two-tag JCE struct. writeTo
 * writes the buffer only when it is non-null.
 */
package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VendorBlob extends JceStruct {
   public int code = 0;
   /**
    * Only selects the byte-array read for tag 1. When tag 1 is absent, buffer is left null.
    */
   static byte[] emptyBytes = new byte[1];
   public byte[] buffer = null;

   static {
      emptyBytes[0] = 0;
   }

   public JceStruct newInit() {
      VendorBlob struct = new VendorBlob();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.code = stream.read(this.code, 0, true);
      this.buffer = stream.read(emptyBytes, 1, false);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.code, 0);
      if (this.buffer != null) {
         stream.write(this.buffer, 1);
      }

   }
}
