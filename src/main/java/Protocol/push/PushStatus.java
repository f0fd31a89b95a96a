/*
 * Records one push status entry as a JCE struct of seven optional tags, 0 to 6: message id,
 * receive time, phase, time, result, push id and bid.
 */
package Protocol.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushStatus extends JceStruct {
   public String msgId = "";
   public long recvTime = 0L;
   public int phase = 0;
   public long time = 0L;
   public int result = 0;
   public long pushId = 0L;
   public int bid = 0;

   public JceStruct newInit() {
      PushStatus struct = new PushStatus();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      // When tag 0 is absent msgId becomes null, and writeTo then skips it.
      this.msgId = stream.readString(0, false);
      this.recvTime = stream.read(this.recvTime, 1, false);
      this.phase = stream.read(this.phase, 2, false);
      this.time = stream.read(this.time, 3, false);
      this.result = stream.read(this.result, 4, false);
      this.pushId = stream.read(this.pushId, 5, false);
      this.bid = stream.read(this.bid, 6, false);
   }

   public void writeTo(JceOutputStream stream) {
      if (this.msgId != null) {
         stream.write(this.msgId, 0);
      }

      if (this.recvTime != 0L) {
         stream.write(this.recvTime, 1);
      }

      // Phase is written even when it is zero. The other numeric fields are dropped at 0 and come
      // back as 0 when decoded into a fresh instance.
      stream.write(this.phase, 2);
      if (this.time != 0L) {
         stream.write(this.time, 3);
      }

      if (this.result != 0) {
         stream.write(this.result, 4);
      }

      if (this.pushId != 0L) {
         stream.write(this.pushId, 5);
      }

      if (this.bid != 0) {
         stream.write(this.bid, 6);
      }

   }
}
