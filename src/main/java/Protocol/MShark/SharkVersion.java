/*
 * Wraps a single integer version as a JCE struct at tag 0. readFrom requires the tag and writeTo
 * always writes it, even when it is zero.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkVersion extends JceStruct {
   public int version = 0;

   public JceStruct newInit() {
      return new SharkVersion();
   }

   public void readFrom(JceInputStream stream) {
      this.version = stream.read(this.version, 0, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.version, 0);
   }
}
