/*
 * Wraps a single token string as a one-field JCE struct at tag 0, which readFrom requires and
 * writeTo always writes.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkToken extends JceStruct {
   public String token = "";

   public JceStruct newInit() {
      return new SharkToken();
   }

   public void readFrom(JceInputStream stream) {
      this.token = stream.readString(0, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.token, 0);
   }
}
