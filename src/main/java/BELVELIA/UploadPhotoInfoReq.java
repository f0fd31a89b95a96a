/*
 * Describes a batch photo upload in which device info and the list of photos are required and
 * packet modification info, an album token, a share-to-cloud flag and agent info are optional.
 * readFrom and writeTo share tags 0 to 5 in the same order. writeTo omits the nullable optional
 * fields when null so they stay absent on the wire. mobileInfo and uploadPhotoList are written
 * without a null check and are required on read, so both must be set before writeTo.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UploadPhotoInfoReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static ArrayList<PhotoInfo> cache_uploadPhotoList;
    static PacketModInfo cache_pktModInfo;
    static byte[] cache_albumIdToken;
    static AgentInfo cache_agentInfo;
    public MobileInfo mobileInfo = null;
    public ArrayList<PhotoInfo> uploadPhotoList = null;
    public PacketModInfo pktModInfo = null;
    public byte[] albumIdToken = null;
    public boolean isShareCloud = false;
    public AgentInfo agentInfo = null;

    static {
        // A list holding one sample PhotoInfo gives the stream the element type it needs to decode
        // tag 1; an empty list would carry no element to take the type from.
        cache_uploadPhotoList = new ArrayList();
        PhotoInfo info = new PhotoInfo();
        cache_uploadPhotoList.add(info);
        cache_pktModInfo = new PacketModInfo();
        byte[] token = new byte[1];
        cache_albumIdToken = token;
        token[0] = 0;
        cache_agentInfo = new AgentInfo();
    }

    public UploadPhotoInfoReq() {
    }

    public UploadPhotoInfoReq(MobileInfo mobileInfo, ArrayList<PhotoInfo> uploadPhotoList, PacketModInfo pktModInfo, byte[] albumIdToken, boolean isShareCloud, AgentInfo agentInfo) {
        this.mobileInfo = mobileInfo;
        this.uploadPhotoList = uploadPhotoList;
        this.pktModInfo = pktModInfo;
        this.albumIdToken = albumIdToken;
        this.isShareCloud = isShareCloud;
        this.agentInfo = agentInfo;
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo)stream.read(cache_mobileInfo, 0, true);
        this.uploadPhotoList = (ArrayList)stream.read(cache_uploadPhotoList, 1, true);
        this.pktModInfo = (PacketModInfo)stream.read(cache_pktModInfo, 2, false);
        this.albumIdToken = stream.read(cache_albumIdToken, 3, false);
        // isShareCloud is passed as its own default, so a message without tag 4 leaves it false on
        // a new instance.
        this.isShareCloud = stream.read(this.isShareCloud, 4, false);
        this.agentInfo = (AgentInfo)stream.read(cache_agentInfo, 5, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.uploadPhotoList, 1);
        if (this.pktModInfo != null) {
            stream.write(this.pktModInfo, 2);
        }

        if (this.albumIdToken != null) {
            stream.write(this.albumIdToken, 3);
        }

        stream.write(this.isShareCloud, 4);
        if (this.agentInfo != null) {
            stream.write(this.agentInfo, 5);
        }

    }
}
