/*
 * Records one push event as a JCE struct of ten optional tags, 0 to 9: ids, times, phase, result,
 * source, a raw byte payload and a command. writeTo omits null references and numbers still at
 * zero. It always writes phase at tag 3, so a zero phase still appears in the encoding.
 */
package Protocol.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushPayload extends JceStruct {
   public String msgId = "";
   public long recvTime = 0L;
   public int bid = 0;
   public int phase = 0;
   public long time = 0L;
   public int result = 0;
   public int source = 0;
   /**
    * Only selects the byte-array read for tag 7. When tag 7 is absent, data is left null.
    */
   static byte[] __cache_data_tmp = new byte[1];
   public byte[] data = null;
   public long pushId = 0L;
   public int cmd = 0;

   static {
      __cache_data_tmp[0] = 0;
   }

   public JceStruct newInit() {
      PushPayload struct = new PushPayload();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.msgId = stream.readString(0, false);
      // For an absent numeric tag the stream returns the value passed in. Decoding into a reused
      // instance therefore keeps its earlier values rather than zeroing them.
      this.recvTime = stream.read(this.recvTime, 1, false);
      this.bid = stream.read(this.bid, 2, false);
      this.phase = stream.read(this.phase, 3, false);
      this.time = stream.read(this.time, 4, false);
      this.result = stream.read(this.result, 5, false);
      this.source = stream.read(this.source, 6, false);
      this.data = stream.read(__cache_data_tmp, 7, false);
      this.pushId = stream.read(this.pushId, 8, false);
      this.cmd = stream.read(this.cmd, 9, false);
   }

   public void writeTo(JceOutputStream stream) {
      if (this.msgId != null) {
         stream.write(this.msgId, 0);
      }

      if (this.recvTime != 0L) {
         stream.write(this.recvTime, 1);
      }

      if (this.bid != 0) {
         stream.write(this.bid, 2);
      }

      stream.write(this.phase, 3);
      if (this.time != 0L) {
         stream.write(this.time, 4);
      }

      if (this.result != 0) {
         stream.write(this.result, 5);
      }

      if (this.source != 0) {
         stream.write(this.source, 6);
      }

      if (this.data != null) {
         stream.write(this.data, 7);
      }

      if (this.pushId != 0L) {
         stream.write(this.pushId, 8);
      }

      if (this.cmd != 0) {
         stream.write(this.cmd, 9);
      }

   }
}
