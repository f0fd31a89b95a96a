/*
 * Encodes a member's UIN, member type, head image URL and nickname as JCE tags 0 to 3, all
 * required on read and written in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharedMemberInfo extends JceStruct
{

    public SharedMemberInfo()
    {
        UIN = 0L;
        memberType = 0;
        headUrl = "";
        nickName = "";
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        UIN = jceinputstream.read(UIN, 0, true);
        memberType = jceinputstream.read(memberType, 1, true);
        // The strings at tags 2 and 3 are required too, so a record without a nickname fails to
        // decode.
        headUrl = jceinputstream.readString(2, true);
        nickName = jceinputstream.readString(3, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(UIN, 0);
        jceoutputstream.write(memberType, 1);
        jceoutputstream.write(headUrl, 2);
        jceoutputstream.write(nickName, 3);
    }

    /**
     * The arguments replace the empty-string defaults, so passing null leaves null in the field.
     */
    public SharedMemberInfo(long uin, int memberType, String headUrl, String nickName)
    {
        this.UIN = 0L;
        this.memberType = 0;
        this.headUrl = "";
        this.nickName = "";
        this.UIN = uin;
        this.memberType = memberType;
        this.headUrl = headUrl;
        this.nickName = nickName;
    }

    public long UIN;
    public int memberType;
    public String headUrl;
    public String nickName;
    static int cache_memberType;

}
