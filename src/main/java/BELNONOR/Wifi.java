/*
 * Describes one pairing of a MAC address string with an int signal value, encoded at tags 0 and 1,
 * and both are required when decoded.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Wifi extends JceStruct {
    /**
     * mac地址
     */
    public String mac = "";

    /**
     * 信号强度
     */
    public int rssi = 0;

    public Wifi() {
    }

    public Wifi(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mac = jceInputStream.readString(0, true);
        // rssi is read with the int overload, using the current value as the fallback, and the
        // required flag makes a missing tag an error.
        this.rssi = jceInputStream.read(this.rssi, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mac, 0);
        jceOutputStream.write(this.rssi, 1);
    }
}
