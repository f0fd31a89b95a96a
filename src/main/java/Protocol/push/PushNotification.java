/*
 * Describes one push notification as a JCE struct of fifteen optional tags, 0 to 14. The fields
 * cover ids, times, title, content, a string map of extras, a daily hour window, a jump type with
 * URL, an expiry, a raw data payload, a command and a silent flag. readFrom keeps a numeric
 * field's current value when its tag is absent, and an absent reference field comes back null.
 * writeTo leaves out any field that is null or still equals its initializer value, except silent,
 * which is always written. Decoding the output into a fresh instance therefore gives the same
 * values back.
 */
package Protocol.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class PushNotification extends JceStruct {
   public String msgId = "";
   public long recvTime = 0L;
   public int bid = 0;
   public long notifyId = 0L;
   public String title = "";
   public String content = "";
   /**
    * One empty-string pair that only tells the decoder that tag 6 maps strings to strings.
    */
   static Map<String, String> __cache_extras = new HashMap();
   public Map<String, String> extras = null;
   public int dayStartHour = 0;
   /**
    * Defaults to 23 rather than 0, and writeTo compares against 23. A dayEndHour of 23 is left
    * out, and decoding into a fresh instance restores 23.
    */
   public int dayEndHour = 23;
   public int jumpType = 0;
   public String url = "";
   public long expiredTime = 0L;
   /**
    * Only selects the byte-array read for tag 12.
    */
   static byte[] __cache_data_tmp = new byte[1];
   public byte[] data = null;
   public int cmd = 0;
   public boolean silent = false;

   static {
      __cache_extras.put("", "");
      __cache_data_tmp[0] = 0;
   }

   public JceStruct newInit() {
      PushNotification struct = new PushNotification();
      return struct;
   }

   public void readFrom(JceInputStream stream) {
      this.msgId = stream.readString(0, false);
      this.recvTime = stream.read(this.recvTime, 1, false);
      this.bid = stream.read(this.bid, 2, false);
      this.notifyId = stream.read(this.notifyId, 3, false);
      this.title = stream.readString(4, false);
      this.content = stream.readString(5, false);
      this.extras = (Map)stream.read(__cache_extras, 6, false);
      this.dayStartHour = stream.read(this.dayStartHour, 7, false);
      this.dayEndHour = stream.read(this.dayEndHour, 8, false);
      this.jumpType = stream.read(this.jumpType, 9, false);
      this.url = stream.readString(10, false);
      this.expiredTime = stream.read(this.expiredTime, 11, false);
      this.data = stream.read(__cache_data_tmp, 12, false);
      this.cmd = stream.read(this.cmd, 13, false);
      this.silent = stream.read(this.silent, 14, false);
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

      if (this.notifyId != 0L) {
         stream.write(this.notifyId, 3);
      }

      if (this.title != null) {
         stream.write(this.title, 4);
      }

      if (this.content != null) {
         stream.write(this.content, 5);
      }

      if (this.extras != null) {
         stream.write((Map)this.extras, 6);
      }

      if (this.dayStartHour != 0) {
         stream.write(this.dayStartHour, 7);
      }

      if (this.dayEndHour != 23) {
         stream.write(this.dayEndHour, 8);
      }

      if (this.jumpType != 0) {
         stream.write(this.jumpType, 9);
      }

      if (this.url != null) {
         stream.write(this.url, 10);
      }

      if (this.expiredTime != 0L) {
         stream.write(this.expiredTime, 11);
      }

      if (this.data != null) {
         stream.write(this.data, 12);
      }

      if (this.cmd != 0) {
         stream.write(this.cmd, 13);
      }

      stream.write(this.silent, 14);
   }
}
