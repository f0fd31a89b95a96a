/*
 * Batch request pairing a ClientInfo at tag 0 with a list of Coordinate structures at tag 1, both
 * required, plus an optional int at tag 2.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchGetAddrByCoordReq extends JceStruct {

    static ClientInfo cache_clientInfo;
    static ArrayList<Coordinate> cache_vecCoord;
    public ClientInfo clientInfo = null;
    public ArrayList<Coordinate> vecCoord = null;
    public int simplifyRuleVer = 0;

    static {
        // The static templates are built once, when the class loads; the list is given one
        // Coordinate so the stream can tell which element type to decode for tag 1.
        cache_clientInfo = new ClientInfo();
        cache_vecCoord = new ArrayList<>();
        cache_vecCoord.add(new Coordinate());
    }

    public BatchGetAddrByCoordReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.clientInfo = (ClientInfo) jceInputStream.read(cache_clientInfo, 0, true);
        this.vecCoord = (ArrayList) jceInputStream.read(cache_vecCoord, 1, true);
        // When tag 2 is absent, simplifyRuleVer keeps its current value; writeTo always emits it,
        // even when it is 0.
        this.simplifyRuleVer = jceInputStream.read(this.simplifyRuleVer, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.clientInfo, 0);
        jceOutputStream.write(this.vecCoord, 1);
        jceOutputStream.write(this.simplifyRuleVer, 2);
    }

    public BatchGetAddrByCoordReq(ClientInfo clientInfo, ArrayList<Coordinate> vecCoord, int simplifyRuleVer) {
        this.clientInfo = clientInfo;
        this.vecCoord = vecCoord;
        this.simplifyRuleVer = simplifyRuleVer;
    }
}
