/*
 * Carries one required list of GetAddrByCoordResp structures at tag 0; decoding fails when the
 * list is missing.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchGetAddrByCoordResp extends JceStruct {

    static ArrayList<GetAddrByCoordResp> cache_vecGetAddrByCoordResp;
    public ArrayList<GetAddrByCoordResp> vecGetAddrByCoordResp = null;

    static {
        // The one-element template list exists only so the decoder knows the element type;
        // readFrom assigns the decoded list that read returns, not this template.
        cache_vecGetAddrByCoordResp = new ArrayList<>();
        cache_vecGetAddrByCoordResp.add(new GetAddrByCoordResp());
    }

    public BatchGetAddrByCoordResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.vecGetAddrByCoordResp = (ArrayList) jceInputStream.read(cache_vecGetAddrByCoordResp, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.vecGetAddrByCoordResp, 0);
    }

    public BatchGetAddrByCoordResp(ArrayList<GetAddrByCoordResp> vecGetAddrByCoordResp) {
        this.vecGetAddrByCoordResp = vecGetAddrByCoordResp;
    }
}
