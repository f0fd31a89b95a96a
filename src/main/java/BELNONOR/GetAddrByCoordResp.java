/*
 * Reply struct that carries an error type, a Coordinate, an AddressStruct and a long timestamp,
 * all required under JCE tags 0 to 3.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAddrByCoordResp extends JceStruct {
    static int cache_errType;
    static Coordinate cache_coord;
    static AddressStruct cache_addressStruct;
    /**
     * Starts at 1 rather than 0, so a freshly built instance has a nonzero errType until readFrom
     * or the constructor sets it.
     */
    public int errType = 1;
    public Coordinate coord = null;
    public AddressStruct addressStruct = null;
    public long timestamp = 0L;

    public GetAddrByCoordResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.errType = jceInputStream.read(this.errType, 0, true);
        this.coord = (Coordinate)jceInputStream.read(cache_coord, 1, true);
        this.addressStruct = (AddressStruct)jceInputStream.read(cache_addressStruct, 2, true);
        this.timestamp = jceInputStream.read(this.timestamp, 3, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.errType, 0);
        jceOutputStream.write(this.coord, 1);
        jceOutputStream.write(this.addressStruct, 2);
        jceOutputStream.write(this.timestamp, 3);
    }

    public GetAddrByCoordResp(int errType, Coordinate coord, AddressStruct addressStruct, long timestamp) {
        this.errType = errType;
        this.coord = coord;
        this.addressStruct = addressStruct;
        this.timestamp = timestamp;
    }

    static {
        // Static initializers run once when the class is initialized, before any readFrom call.
        // These prototypes are therefore ready even though the block sits at the end of the class.
        cache_coord = new Coordinate();
        cache_addressStruct = new AddressStruct();
    }
}
