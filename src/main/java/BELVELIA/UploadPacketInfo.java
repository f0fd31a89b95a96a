/*
 * Describes one uploaded packet as a JCE struct embedded at tag 0 of UploadPacketReq. Required
 * tags 0 to 5 hold the account, filename and sha strings, a long packetPos, an int packetSize and
 * an encryptStr byte array. Optional tags 6 and 7 hold an albumIdToken byte array and an
 * AgentInfo. writeTo always writes the six required fields and writes the two optional ones only
 * when they are non-null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPacketInfo extends JceStruct {
    /**
     * The one-byte static arrays act as type prototypes, so the reader picks byte-array decoding
     * for tags 5 and 6. The static AgentInfo does the same for tag 7.
     */
    static byte[] cache_albumIdToken;
    static AgentInfo cache_agentInfo;
    static byte[] cache_encryptStr;
    public String account = "";
    public String filename = "";
    public String sha = "";
    public long packetPos = 0;
    public int packetSize = 0;
    public byte[] encryptStr = null;
    public byte[] albumIdToken = null;
    public AgentInfo agentInfo = null;

    static {
        cache_encryptStr = new byte[1];
        cache_encryptStr[0] = (byte) 0;
        cache_albumIdToken = new byte[1];
        cache_albumIdToken[0] = (byte) 0;
        cache_agentInfo = new AgentInfo();
    }

    public UploadPacketInfo() {
    }

    public UploadPacketInfo(String account, String filename, String sha, long packetPos, int packetSize, byte[] encryptStr, byte[] albumIdToken, AgentInfo agentInfo) {
        this.account = account;
        this.filename = filename;
        this.sha = sha;
        this.packetPos = packetPos;
        this.packetSize = packetSize;
        this.encryptStr = encryptStr;
        this.albumIdToken = albumIdToken;
        this.agentInfo = agentInfo;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.account = jceInputStream.readString(0, true);
        this.filename = jceInputStream.readString(1, true);
        this.sha = jceInputStream.readString(2, true);
        // packetPos is decoded as a long and packetSize as an int. The current field value is
        // passed as the fallback, which has no effect because both tags are required.
        this.packetPos = jceInputStream.read(this.packetPos, 3, true);
        this.packetSize = jceInputStream.read(this.packetSize, 4, true);
        this.encryptStr = jceInputStream.read(cache_encryptStr, 5, true);
        // Tags 6 and 7 are optional, so an older or shorter stream that ends after tag 5 still
        // decodes.
        this.albumIdToken = jceInputStream.read(cache_albumIdToken, 6, false);
        this.agentInfo = (AgentInfo) jceInputStream.read(cache_agentInfo, 7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.account, 0);
        jceOutputStream.write(this.filename, 1);
        jceOutputStream.write(this.sha, 2);
        jceOutputStream.write(this.packetPos, 3);
        jceOutputStream.write(this.packetSize, 4);
        jceOutputStream.write(this.encryptStr, 5);
        if (this.albumIdToken != null) {
            jceOutputStream.write(this.albumIdToken, 6);
        }
        if (this.agentInfo != null) {
            jceOutputStream.write(this.agentInfo, 7);
        }
    }
}
