/*
 * Response reporting a result code, used and total amounts as longs, and an optional user profile,
 * at tags 0 to 3. The first three are required, while the profile travels only when it is set.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetStorageInfoResp extends JceStruct {

    static int cache_retcode;
    static UserProfile cache_profile;

    public GetStorageInfoResp() {
        retcode = 0;
        used = 0L;
        total = 0L;
        profile = null;
    }

    public GetStorageInfoResp(int code, long usedBytes, long totalBytes, UserProfile userprofile) {
        retcode = 0;
        used = 0L;
        total = 0L;
        profile = null;
        retcode = code;
        used = usedBytes;
        total = totalBytes;
        profile = userprofile;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retcode = jceinputstream.read(retcode, 0, true);
        used = jceinputstream.read(used, 1, true);
        total = jceinputstream.read(total, 2, true);
        // Tag 3 is optional. When it is absent the stream returns null for profile, which mirrors
        // writeTo skipping the tag for a null profile.
        profile = (UserProfile) jceinputstream.read(cache_profile, 3, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(used, 1);
        jceoutputstream.write(total, 2);
        // Skipping tag 3 keeps a null profile off the wire. A reader of this output then sees the
        // profile as absent and gets null.
        if (profile != null) {
            jceoutputstream.write(profile, 3);
        }
    }

    public int retcode;
    /**
     * used and total are copied as received. Nothing here checks that used stays within total or
     * what unit they count.
     */
    public long used;
    public long total;
    public UserProfile profile;

    static {
        cache_profile = new UserProfile();
    }
}
