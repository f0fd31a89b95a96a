/*
 * Request carrying a MobileInfo and a list of PhotoInfo entries at required tags 0 and 1, then
 * albumType, eGetType and an AgentInfo at optional tags 2–4. writeTo always writes tags 0–3 and
 * writes tag 4 only when agentInfo is non-null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DelPhotoReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    /**
     * Seeded with one PhotoInfo in the static block, so the reader knows the element type for tag
     * 1.
     */
    static ArrayList<PhotoInfo> cache_photoList = new ArrayList();
    static int cache_albumType = 0;
    static int cache_eGetType = 0;
    static AgentInfo cache_agentInfo = new AgentInfo();
    public MobileInfo mobileInfo = null;
    public ArrayList<PhotoInfo> photoList = null;
    public int albumType = 0;
    public int eGetType = 0;
    public AgentInfo agentInfo = null;

    public DelPhotoReq() {
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
        this.photoList = (ArrayList) stream.read(cache_photoList, 1, true);
        // A missing optional int tag returns the current value, so on a fresh request albumType
        // and eGetType stay 0.
        this.albumType = stream.read(this.albumType, 2, false);
        this.eGetType = stream.read(this.eGetType, 3, false);
        this.agentInfo = (AgentInfo) stream.read(cache_agentInfo, 4, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.photoList, 1);
        stream.write(this.albumType, 2);
        stream.write(this.eGetType, 3);
        if (this.agentInfo != null) {
            stream.write(this.agentInfo, 4);
        }

    }

    public DelPhotoReq(MobileInfo mobileInfo, ArrayList<PhotoInfo> photoList, int albumType, int eGetType, AgentInfo agentInfo) {
        this.mobileInfo = mobileInfo;
        this.photoList = photoList;
        this.albumType = albumType;
        this.eGetType = eGetType;
        this.agentInfo = agentInfo;
    }

    static {
        cache_photoList.add(new PhotoInfo());
    }
}
