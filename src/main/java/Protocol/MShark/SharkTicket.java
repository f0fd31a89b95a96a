/*
 * Wraps a single ticket string as a one-field JCE struct at tag 0, which readFrom requires and
 * writeTo always writes.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharkTicket extends JceStruct {
   public String ticket = "";

   public JceStruct newInit() {
      return new SharkTicket();
   }

   public void readFrom(JceInputStream stream) {
      this.ticket = stream.readString(0, true);
   }

   public void writeTo(JceOutputStream stream) {
      stream.write(this.ticket, 0);
   }
}
