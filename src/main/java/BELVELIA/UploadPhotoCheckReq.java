/*
 * Carries a pre-upload check for one photo, named by filename and sha, with account and loginkey
 * strings and optional device, agent and album-token data, and converts it to and from the tagged
 * JCE format. writeTo emits tags 0 to 8 in ascending order and readFrom reads the same tags back,
 * so the two methods must change together. Tags 0 to 3 are required on read and the rest are
 * optional. writeTo leaves out mobileInfo, albumIdToken and agentInfo when they are null, so they
 * are absent on the wire.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPhotoCheckReq extends JceStruct {
    /**
     * The static cache_ objects are prototypes handed to the stream's read calls so it knows which
     * struct or array type to decode for a tag; one set is shared by every instance.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static int cache_fileType = 0;
    static byte[] cache_albumIdToken;
    static AgentInfo cache_agentInfo;
    public String account = "";
    public String loginkey = "";
    public String filename = "";
    public String sha = "";
    public MobileInfo mobileInfo = null;
    public int fileType = 0;
    public int isCheckDelay = 0;
    public byte[] albumIdToken = null;
    public AgentInfo agentInfo = null;

    static {
        // The one-byte array only serves as the byte-array prototype for tag 7.
        byte[] token = new byte[1];
        cache_albumIdToken = token;
        token[0] = 0;
        cache_agentInfo = new AgentInfo();
    }

    public UploadPhotoCheckReq() {
    }

    public UploadPhotoCheckReq(String account, String loginkey, String filename, String sha, MobileInfo mobileInfo, int fileType, int isCheckDelay, byte[] albumIdToken, AgentInfo agentInfo) {
        this.account = account;
        this.loginkey = loginkey;
        this.filename = filename;
        this.sha = sha;
        this.mobileInfo = mobileInfo;
        this.fileType = fileType;
        this.isCheckDelay = isCheckDelay;
        this.albumIdToken = albumIdToken;
        this.agentInfo = agentInfo;
    }

    public void readFrom(JceInputStream stream) {
        this.account = stream.readString(0, true);
        this.loginkey = stream.readString(1, true);
        this.filename = stream.readString(2, true);
        this.sha = stream.readString(3, true);
        this.mobileInfo = (MobileInfo)stream.read(cache_mobileInfo, 4, false);
        // The current field value is passed as the default, so a message without tag 5 or 6 leaves
        // fileType and isCheckDelay as they were (0 on a fresh instance).
        this.fileType = stream.read(this.fileType, 5, false);
        this.isCheckDelay = stream.read(this.isCheckDelay, 6, false);
        this.albumIdToken = stream.read(cache_albumIdToken, 7, false);
        this.agentInfo = (AgentInfo)stream.read(cache_agentInfo, 8, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.account, 0);
        stream.write(this.loginkey, 1);
        stream.write(this.filename, 2);
        stream.write(this.sha, 3);
        if (this.mobileInfo != null) {
            stream.write(this.mobileInfo, 4);
        }

        stream.write(this.fileType, 5);
        stream.write(this.isCheckDelay, 6);
        if (this.albumIdToken != null) {
            stream.write(this.albumIdToken, 7);
        }

        if (this.agentInfo != null) {
            stream.write(this.agentInfo, 8);
        }

    }
}
